package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import lombok.Getter;

/**
 * One promotion; the home banner reads only activityId and activityPic. state "0" not started,
 * "1" going, "2" over; activityDetail is HTML.
 */
@Getter
public class PromotionDetailResponse extends BaseResponse {
    private static final long serialVersionUID = 3266026681493697856L;
    /**
     * Gson fills the fields by reflection, so getters alone are enough. Boxed fields are null when
     * absent.
     */
    private Long activityId;
    private String activityPic;
    private String activityName;
    private String state;
    private String startTime;
    private String endTime;
    private String activityDetail;
}
