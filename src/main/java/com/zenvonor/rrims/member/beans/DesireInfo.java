/*
 * Serializable holder for one gift on a member's wish list, combining the gift's catalogue details
 * (name, picture, count, rule, unit, state) with the member's credit and flags about change and
 * sale; it only stores values through getters and setters and performs no checks.
 */
package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

public class DesireInfo implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -985002840121993962L;

	/**
	 * giftId and desireId are separate Long ids, so one gift can appear under a distinct wish-list
	 * id; either may be null until set.
	 */
	private Long giftId;
	private Long desireId;
	private String giftName;
	private String giftPic;
	private Long giftNum;
	private Long giftRule;
	private Long memberCredit;	// 会员积分
	private String giftUnit;
	private String state;
	/**
	 * As a primitive int this reads as 0 when never set, unlike the nullable Long fields around
	 * it.
	 */
	private int changeType;	// 礼品是否变动
	/**
	 * Stored next to giftRule so a previous rule value can travel with the current one; nothing in
	 * this class compares the two.
	 */
	private Long oldGiftRule;
	/**
	 * The only field with an initializer; a boolean would default to false anyway, so an unset
	 * entry reads as not on sale.
	 */
	private boolean onSale = false;
	public Long getGiftId() {
		return giftId;
	}
	public void setGiftId(Long giftId) {
		this.giftId = giftId;
	}
	public Long getDesireId() {
		return desireId;
	}
	public void setDesireId(Long desireId) {
		this.desireId = desireId;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getGiftPic() {
		return giftPic;
	}
	public void setGiftPic(String giftPic) {
		this.giftPic = giftPic;
	}
	public Long getGiftNum() {
		return giftNum;
	}
	public void setGiftNum(Long giftNum) {
		this.giftNum = giftNum;
	}
	public Long getGiftRule() {
		return giftRule;
	}
	public void setGiftRule(Long giftRule) {
		this.giftRule = giftRule;
	}
	public Long getMemberCredit() {
		return memberCredit;
	}
	public void setMemberCredit(Long memberCredit) {
		this.memberCredit = memberCredit;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public int getChangeType() {
		return changeType;
	}
	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}
	public Long getOldGiftRule() {
		return oldGiftRule;
	}
	public void setOldGiftRule(Long oldGiftRule) {
		this.oldGiftRule = oldGiftRule;
	}
	public boolean isOnSale() {
		return onSale;
	}
	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}
	public String getGiftUnit() {
		return giftUnit;
	}
	public void setGiftUnit(String giftUnit) {
		this.giftUnit = giftUnit;
	}

}
