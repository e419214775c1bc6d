/*
 * Request bean with Lombok setters only; Gson, as JSONHelper uses it, writes the fields under
 * these names.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

/**
 * dealType 1 all, 2 income, 3 spending; times as yyyy-MM-dd.
 */
@Setter
public class CreditDetailsRequest extends BaseRequest {
    private static final long serialVersionUID = -5456013060973123049L;
    private int dealType;
    private int page;
    private int rows;
    private String startTime;
    private String endTime;
}
