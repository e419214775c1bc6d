package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

/**
 * One entry of the sort popup: the sort id sent to the server (see Constants) and its label.
 */
public class SortType implements Serializable {

	private static final long serialVersionUID = 7181438553083159407L;

	/**
	 * Boxed, so compare it with equals.
	 */
	private Long id;
	private String sortType;

	/**
	 * The id is what goes to the server, and the label is only shown to the member.
	 */
	public SortType(Long id, String sortType) {
		this.id = id;
		this.sortType = sortType;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getSortType() {
		return sortType;
	}
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
