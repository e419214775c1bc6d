/*
 * Request bean for feedback text and a phone number, Lombok setters only.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

@Setter
public class FeedbackRequest extends BaseRequest {
    private static final long serialVersionUID = -1144355668297509073L;
    private String content;
    private String tel;
}
