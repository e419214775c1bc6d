/*
 * Serializable bean for one gift or recyclable item, filled and read through plain getters and
 * setters. Nothing here checks that the prices, stock or sales figures agree with one another.
 */
package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

/**
 * One gift or recyclable item; desireState "1" when it is on the member's desire list.
 */
public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 3957755849531426081L;

	private Long id;
	private String name;
	private Long creditCost;
	private Long oldCreditCost;
	private String unit;
	/**
	 * Primitive, so it reads false when never set, while the boxed counts beside it read null.
	 */
	private boolean onSale;
	private Long salesVolume;
	private Long storeNum;
	/**
	 * A string code: only "1" has a stated meaning, and any other value, null included, means not
	 * on the list; compare with equals.
	 */
	private String desireState;
	/**
	 * Stored as given; nothing here checks or builds the URL.
	 */
	private String pictureUrl;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getCreditCost() {
		return creditCost;
	}
	public void setCreditCost(Long creditCost) {
		this.creditCost = creditCost;
	}
	public Long getOldCreditCost() {
		return oldCreditCost;
	}
	public void setOldCreditCost(Long oldCreditCost) {
		this.oldCreditCost = oldCreditCost;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public boolean isOnSale() {
		return onSale;
	}
	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}
	public Long getSalesVolume() {
		return salesVolume;
	}
	public void setSalesVolume(Long salesVolume) {
		this.salesVolume = salesVolume;
	}
	public Long getStoreNum() {
		return storeNum;
	}
	public void setStoreNum(Long storeNum) {
		this.storeNum = storeNum;
	}
	public String getDesireState() {
		return desireState;
	}
	public void setDesireState(String desireState) {
		this.desireState = desireState;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
