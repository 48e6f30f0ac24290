/*
 * Serializable holder for a shop item, filled through setters; only the description and the nested
 * item list can be read back. The list holds more CommodityEntity objects, so an item can contain
 * items and form a tree.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商城商品
 */
public class CommodityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String iconUrl;
	private String name;
	/**
	 * 1课程包 2产品
	 */
	private int type;
	private String describe;
	/**
	 * Price and discount are kept as strings, and nothing here parses them.
	 */
	private String price;
	private String discount;
	private ArrayList<CommodityEntity> list;

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public ArrayList<CommodityEntity> getList() {
		return list;
	}

	public void setList(ArrayList<CommodityEntity> list) {
		this.list = list;
	}

}
