/*
 * Serializable bean holding the logged-in member's profile and session as received. Getters and
 * setters pass values through unchanged; ImageHelper reads sex and image to choose the face
 * picture.
 */
package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

/**
 * The logged-in member as the server sends it at login; sex is "0" man, "1" woman.
 */
public class Member implements Serializable {

	private static final long serialVersionUID = 564240806236475375L;

	private String memberId;
	/**
	 * Boxed, so it is null when unset, and unboxing it then throws.
	 */
	private Long credit;
	/**
	 * Kept alongside the profile; nothing here clears or renews it.
	 */
	private String sessionId;
	private String name;
	/**
	 * ImageHelper.getFaceImageView compares it with Constants.SEX_FEMALE and uses the man's
	 * default picture for any other value, null included.
	 */
	private String sex;
	private String tel;
	private String email;
	private String memberCard;
	private String houseNum;
	private String address;
	private String companyName;
	private String barCode;
	/**
	 * ImageHelper appends it to the face image URL; null or blank there means the default picture
	 * is shown.
	 */
	private String image;

	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public Long getCredit() {
		return credit;
	}
	public void setCredit(Long credit) {
		this.credit = credit;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMemberCard() {
		return memberCard;
	}
	public void setMemberCard(String memberCard) {
		this.memberCard = memberCard;
	}
	public String getHouseNum() {
		return houseNum;
	}
	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
