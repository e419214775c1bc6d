/*
 * Request bean naming one promotion by id, Lombok setters only.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

@Setter
public class PromotionDetailRequest extends BaseRequest {
    private static final long serialVersionUID = -1526585726547956843L;
    private Long activityId;
}
