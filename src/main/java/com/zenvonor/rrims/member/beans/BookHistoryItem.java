/*
 * Serializable bean holding one booking order as the server describes it. Each field has its own
 * getter and setter, none of which checks or converts the value.
 */
package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

/**
 * One booking order; state "0" waiting, "1" handled, "2" cancelled.
 */
public class BookHistoryItem implements Serializable {

	/**
	 * Fixed so serialized copies stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 5488570776625633278L;

	/**
	 * Boxed, so it reads null when the source leaves it out.
	 */
	private Long id;
	private String describe;
	private String address;
	private String contactPerson;
	/**
	 * Begin and end times are kept as the strings received; nothing parses them or checks their
	 * order.
	 */
	private String beginTime;
	private String tel;
	private String memo;
	private String endTime;
	/**
	 * Compared as a string code, so use equals rather than a number.
	 */
	private String state;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getContactPerson() {
		return contactPerson;
	}
	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
