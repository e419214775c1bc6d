/*
 * Paged list of credit detail items with Lombok getters and setters; rows has no initializer and
 * is null until assigned.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.beans.CreditDetailsItem;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CreditDetailsResponse extends BaseResponse {
    private static final long serialVersionUID = -3196860038115951170L;
    private int total;
    private List<CreditDetailsItem> rows;
    public CreditDetailsResponse() {
    }

    /**
     * The status constructors let a caller build a reply directly from a result code and message,
     * and optionally an error type, passing them up to BaseResponse.
     */
    public CreditDetailsResponse(int resultCode, String msg) {
        super(resultCode, msg);
    }

    public CreditDetailsResponse(int resultCode, String errorType, String msg) {
        super(resultCode, errorType, msg);
    }
}
