/*
 * Request carrying only a member id, filled through the Lombok-generated setter.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

@Setter
public class CreditRequest extends BaseRequest {
    private static final long serialVersionUID = -5304480475913895902L;
    private String memberId;
}
