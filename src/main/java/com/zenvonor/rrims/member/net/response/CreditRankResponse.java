/*
 * Credit ranking page with getters and setters whose rows and footer both start as empty lists, so
 * neither is null on a new instance.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.beans.CreditRankItem;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CreditRankResponse extends BaseResponse {
    private static final long serialVersionUID = -2470746251652475773L;
    private int total;
    private List<CreditRankItem> rows = new ArrayList<CreditRankItem>();
    /**
     * footer uses the same item type as rows but is kept as a separate list.
     */
    private List<CreditRankItem> footer = new ArrayList<CreditRankItem>();

    public CreditRankResponse() {
    }

    /**
     * These constructors only forward the result code, message and optional error type to
     * BaseResponse, leaving both lists empty.
     */
    public CreditRankResponse(int resultCode, String msg) {
        super(resultCode, msg);
    }

    public CreditRankResponse(int resultCode, String errorType, String msg) {
        super(resultCode, errorType, msg);
    }

}
