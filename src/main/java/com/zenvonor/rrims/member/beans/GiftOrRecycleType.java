package com.zenvonor.rrims.member.beans;

import java.io.Serializable;

/**
 * A gift or recycle category; id -1 stands for all.
 */
public class GiftOrRecycleType implements Serializable {

	private static final long serialVersionUID = 3954189565625607653L;

	/**
	 * Boxed; compare ids with equals, since null is possible.
	 */
	private Long id;
	private String name;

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
}
