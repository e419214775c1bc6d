/*
 * Request bean with Lombok setters only; each field is written as JSON under its own name,
 * OKPassword included.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

/**
 * The passwords travel as MD5 hex.
 */
@Setter
public class UpdatePasswordRequest extends BaseRequest {
    private static final long serialVersionUID = 6385235240227333234L;
    private String memberId;
    private String oldPassword;
    private String newPassword;
    private String OKPassword;
}
