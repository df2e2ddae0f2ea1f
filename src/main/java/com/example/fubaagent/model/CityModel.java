/*
 * Holds a city's name and a list of its districts. getDistrictList returns that list itself, so
 * callers add to it directly.
 */
package com.example.fubaagent.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 市: 名称和下属的区/县.
 */
public class CityModel {
	private String name;
	private List<DistrictModel> districtList = new ArrayList<DistrictModel>();

	public CityModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}
}
