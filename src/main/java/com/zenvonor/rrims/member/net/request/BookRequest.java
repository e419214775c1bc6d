/*
 * Serializable request for making a booking, carrying a description, address, contact person,
 * start and end time, phone and memo; Lombok generates setters only.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

@Setter
public class BookRequest extends BaseRequest {

    private static final long serialVersionUID = 6943123370253401071L;
    private String describe;//请求者输入的描述
    private String address;
    private String contactPerson;//用户自己输入的联系人
    private String beginTime;//预约开始时间
    private String tel;//用户手机号或者固话号
    private String memo;
    private String endTime;


}
