/*
 * Holds a merchant category's name with its main and sub type ids. The ids have getters and
 * setters, while the name can only be set.
 */
package com.example.beans;

/**
 * 商户分类: 名称、大类 id 和小类 id.
 */
public class ClassifyBean {
	private String typeName;
	private int mainId;
	private int typeId;

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getMainId() {
		return mainId;
	}

	public void setMainId(int mainId) {
		this.mainId = mainId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
