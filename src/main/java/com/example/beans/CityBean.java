/*
 * Holds a city's name and region id. Only the id has a getter, so the name can be set but not
 * read.
 */
package com.example.beans;

/**
 * 城市: 名称和区域 id.
 */
public class CityBean {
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
