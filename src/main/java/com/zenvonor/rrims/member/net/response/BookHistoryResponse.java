/*
 * Read-only page of booking history items. Because rows starts as an empty list and total as 0, an
 * instance with nothing assigned is an empty page rather than null.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.beans.BookHistoryItem;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class BookHistoryResponse extends BaseResponse {
    private static final long serialVersionUID = 8446369874997191969L;
    private List<BookHistoryItem> rows = new ArrayList<BookHistoryItem>();
    private int total = 0;
}
