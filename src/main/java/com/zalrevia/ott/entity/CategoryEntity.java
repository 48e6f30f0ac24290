/*
 * Serializable data holder for a category: id, code, name, number and its list of UnitEntity
 * packages. It exposes only setters, so values are written one field at a time.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 栏目
 */
public class CategoryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	private String number;
	private ArrayList<UnitEntity> unitList;

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setUnitList(ArrayList<UnitEntity> unitList) {
		this.unitList = unitList;
	}

}
