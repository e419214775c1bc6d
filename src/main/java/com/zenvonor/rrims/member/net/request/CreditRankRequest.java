/*
 * Request bean with Lombok setters only; its fields are written as JSON under these names.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

/**
 * dealType 1 current, 2 all-time, 3 last week.
 */
@Setter
public class CreditRankRequest extends BaseRequest {
    private static final long serialVersionUID = -395821888403068734L;
    private int dealType;
    private String startTime;
    private String endTime;
}
