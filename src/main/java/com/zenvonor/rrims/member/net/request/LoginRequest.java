package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

/**
 * Login: the member id and the MD5 hex of the password.
 */
@Setter
public class LoginRequest extends BaseRequest {
    private static final long serialVersionUID = -6519919884455712201L;
    private String memberId;
    /**
     * Set the MD5Util.encode hex here, not the typed text.
     */
    private String password;
}
