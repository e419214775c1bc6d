/*
 * Serializable bean for one tip, filled and read through plain getters and setters.
 */
package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

/**
 * One tip of the tip list; tipContent is HTML.
 */
public class TipInfo implements Serializable {

	private static final long serialVersionUID = -4843778998254247852L;

	private Long tipId;
	private String tipTitle;
	/**
	 * Markup as received; displaying it is left to the reader of this bean.
	 */
	private String tipContent;
	/**
	 * Boxed, so it is null when unset.
	 */
	private Long views;

	public Long getTipId() {
		return tipId;
	}
	public void setTipId(Long tipId) {
		this.tipId = tipId;
	}
	public String getTipTitle() {
		return tipTitle;
	}
	public void setTipTitle(String tipTitle) {
		this.tipTitle = tipTitle;
	}
	public String getTipContent() {
		return tipContent;
	}
	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}
	public Long getViews() {
		return views;
	}
	public void setViews(Long views) {
		this.views = views;
	}
}
