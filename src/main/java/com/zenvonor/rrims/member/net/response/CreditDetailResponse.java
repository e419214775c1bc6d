/*
 * Read-only response describing one credit change with the amount changed, the balance left,
 * cause, time and type, plus related names and member id. Amounts are boxed Longs and stay null
 * until filled.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import lombok.Getter;

@Getter
public class CreditDetailResponse extends BaseResponse {

    private static final long serialVersionUID = -2659599322051940246L;
    private String comName;
    private String creditName;
    private Long changeCredit;
    private Long surplusCredit;
    private String memberId;
    private String cause;
    private String createTime;
    private String detailType;
}
