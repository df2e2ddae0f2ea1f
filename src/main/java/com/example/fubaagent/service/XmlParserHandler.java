/*
 * SAX handler that builds a province, city and district tree as elements open. Each province
 * element starts a new ProvinceModel, each city is added to the latest province, and each district
 * is added to the latest city. The tree grows in the list that getDataList returns, and closing
 * tags and text are ignored.
 */
package com.example.fubaagent.service;

import com.example.fubaagent.model.CityModel;
import com.example.fubaagent.model.DistrictModel;
import com.example.fubaagent.model.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析省市区 xml (assets/province_data.xml):
 * &lt;province name&gt; holds &lt;city name&gt;, which holds &lt;district name zipcode/&gt;.
 */
public class XmlParserHandler extends DefaultHandler {
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel province;
	private CityModel city;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("province".equals(qName)) {
			province = new ProvinceModel(attributes.getValue("name"));
			provinceList.add(province);
		} else if ("city".equals(qName)) {
			city = new CityModel(attributes.getValue("name"));
			// Relies on nesting: a city element must come after a province element has opened.
			province.getCityList().add(city);
		} else if ("district".equals(qName)) {
			city.getDistrictList().add(new DistrictModel(attributes.getValue("name"), attributes.getValue("zipcode")));
		}
	}
}
