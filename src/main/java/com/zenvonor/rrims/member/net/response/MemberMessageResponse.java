/*
 * Read-only page of member messages; rows starts as an empty list while total is left at the int
 * default of 0.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.beans.MemberMessage;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class MemberMessageResponse extends BaseResponse {

    private static final long serialVersionUID = -7541461256616310204L;
    private List<MemberMessage> rows = new ArrayList<MemberMessage>();
    private int total;
}
