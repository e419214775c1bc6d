/*
 * Read-only page of goods where rows defaults to an empty list and total to 0.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.beans.GoodsInfo;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class GiftOrRecycleResponse extends BaseResponse {
    private static final long serialVersionUID = 2526229900152452807L;
    private List<GoodsInfo> rows = new ArrayList<GoodsInfo>();
    private int total = 0;
}
