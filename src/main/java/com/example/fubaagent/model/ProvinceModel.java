/*
 * Holds a province's name and its cities. getCityList hands out the list itself, which callers
 * fill.
 */
package com.example.fubaagent.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省: 名称和下属的市.
 */
public class ProvinceModel {
	private String name;
	private List<CityModel> cityList = new ArrayList<CityModel>();

	public ProvinceModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}
}
