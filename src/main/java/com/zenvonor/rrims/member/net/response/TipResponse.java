/*
 * Paged list of tips with getters, setters and constructors that forward status values to
 * BaseResponse. rows has no initializer and stays null until set.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.beans.TipInfo;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TipResponse extends BaseResponse {
    private static final long serialVersionUID = -4376657346307384881L;
    private int total;
    private List<TipInfo> rows;
    public TipResponse() {
    }

    public TipResponse(int resultCode, String msg) {
        super(resultCode, msg);
    }

    public TipResponse(int resultCode, String errorType, String msg) {
        super(resultCode, errorType, msg);
    }
}
