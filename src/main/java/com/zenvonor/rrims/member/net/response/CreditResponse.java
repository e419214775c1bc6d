/*
 * Read-only credit summary holding current and historical totals plus two weekly lists,
 * weekCredits and weekDates, all null until filled.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class CreditResponse extends BaseResponse {
    private static final long serialVersionUID = -98492876060924929L;
    private Long currentCredit;
    private Long historyCredit;
    private ArrayList<Long> weekCredits;
    private ArrayList<Long> weekDates;
}
