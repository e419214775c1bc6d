/*
 * Serializable bean for one credit-history row, filled field by field through setters and read
 * back through getters, with no checks.
 */
package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

/**
 * One row of the member's credit history.
 */
public class CreditDetailsItem implements Serializable {

	private static final long serialVersionUID = 3159529967352142158L;

	private String detailType;
	private String creditName;
	/**
	 * Boxed, so it is null when unset, and unboxing it into a long then throws.
	 */
	private Long changeCredit;
	/**
	 * Also boxed, with the same null case as changeCredit.
	 */
	private Long surplusCredit;
	private String comName;
	private String cause;
	/**
	 * Kept as the text received; nothing here parses it.
	 */
	private String createTime;

	public String getDetailType() {
		return detailType;
	}
	public void setDetailType(String detailType) {
		this.detailType = detailType;
	}
	public String getCreditName() {
		return creditName;
	}
	public void setCreditName(String creditName) {
		this.creditName = creditName;
	}
	public Long getChangeCredit() {
		return changeCredit;
	}
	public void setChangeCredit(Long changeCredit) {
		this.changeCredit = changeCredit;
	}
	public Long getSurplusCredit() {
		return surplusCredit;
	}
	public void setSurplusCredit(Long surplusCredit) {
		this.surplusCredit = surplusCredit;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getCause() {
		return cause;
	}
	public void setCause(String cause) {
		this.cause = cause;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
