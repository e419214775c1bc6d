/*
 * Serializable value holder for one row of a credit ranking, pairing a member's identity and
 * display details with a credit total and a rank position; it has no logic of its own, and each
 * field is read and written through a plain getter and setter pair.
 */
package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

public class CreditRankItem implements Serializable{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -6621780261211237041L;

	/**
	 * The Long fields can be null when unset, whereas beatNum below is a primitive int and reads
	 * as 0.
	 */
	private Long itemId;
	private Long rank;
	private String memberId;
	private String memberName;
	private String houseNum;
	private String image;
	private Long credit;
	private int beatNum;
	private String sex;
	
	public Long getItemId() {
		return itemId;
	}
	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}
	public Long getRank() {
		return rank;
	}
	public void setRank(Long rank) {
		this.rank = rank;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getHouseNum() {
		return houseNum;
	}
	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public Long getCredit() {
		return credit;
	}
	public void setCredit(Long credit) {
		this.credit = credit;
	}
	public int getBeatNum() {
		return beatNum;
	}
	public void setBeatNum(int beatNum) {
		this.beatNum = beatNum;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
}
