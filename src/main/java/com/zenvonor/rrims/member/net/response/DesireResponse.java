/*
 * Response carrying a list of desires with getters and setters; the list has no initializer, so it
 * stays null until set.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.beans.DesireInfo;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DesireResponse extends BaseResponse {
    private static final long serialVersionUID = 6819608160732981586L;
    private List<DesireInfo> desires;

    public DesireResponse() {
    }

    /**
     * Forwards the result code and message, and in the next form an error type, to BaseResponse.
     */
    public DesireResponse(int resultCode, String msg) {
        super(resultCode, msg);
    }

    public DesireResponse(int resultCode, String errorType, String msg) {
        super(resultCode, errorType, msg);
    }

}
