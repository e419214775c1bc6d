/*
 * Serializable holder for one saved search string, read and written only through its getter and
 * setter.
 */
package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

/**
 * One saved search text.
 */
public class SearchData implements Serializable {

	private static final long serialVersionUID = -2533780886104133412L;

	private String content;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
