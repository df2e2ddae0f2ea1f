/*
 * Holds a district's name and region id. Only the id can be read back.
 */
package com.example.beans;

/**
 * 区县: 名称和区域 id.
 */
public class AreaBean {
	private String name;
	private int rid;

	public void setName(String name) {
		this.name = name;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}
}
