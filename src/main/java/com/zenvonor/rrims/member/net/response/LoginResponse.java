/*
 * Login reply that adds no fields of its own, so only the status code, message and error type
 * inherited from BaseResponse carry the outcome.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.net.response.base.BaseResponse;

public class LoginResponse extends BaseResponse {
    private static final long serialVersionUID = -7070115336210103976L;


    public LoginResponse(int resultCode, String msg) {
        super(resultCode, msg);
    }

    public LoginResponse(int resultCode, String errorType, String msg) {
        super(resultCode, errorType, msg);
    }

    public LoginResponse() {
        super();
    }
}
