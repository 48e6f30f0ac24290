/*
 * Serializable course package with its price fields, order status and the list of SubtitleEntity
 * subjects beneath it. All prices are kept as strings. isFree is the only place that parses one.
 * getIsOrder turns the raw status string into a boolean.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程包
 */
public class UnitEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	private String iconUrl;
	private String rec_word;
	/**
	 * 价格(分)
	 */
	private String price;
	/**
	 * isFree reads this value, so it must be a plain decimal integer string.
	 */
	private String discount;
	private String mPrice;
	private String mDiscount;
	private String qPrice;
	private String qDiscount;
	/**
	 * 订购状态 "1"为已订购
	 */
	private String isOrder;
	private ArrayList<SubtitleEntity> subtitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getRec_word() {
		return rec_word;
	}

	public void setRec_word(String rec_word) {
		this.rec_word = rec_word;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getmPrice() {
		return mPrice;
	}

	public void setmPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getmDiscount() {
		return mDiscount;
	}

	public void setmDiscount(String mDiscount) {
		this.mDiscount = mDiscount;
	}

	public String getqPrice() {
		return qPrice;
	}

	public void setqPrice(String qPrice) {
		this.qPrice = qPrice;
	}

	public String getqDiscount() {
		return qDiscount;
	}

	public void setqDiscount(String qDiscount) {
		this.qDiscount = qDiscount;
	}

	public boolean getIsOrder() {
		// Calling equals on the literal avoids a null check, so an unset status reads as false.
		// Any other value, such as "0" or "true", also gives false.
		return "1".equals(isOrder);
	}

	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
	}

	/**
	 * 优惠价为0时免费
	 */
	public boolean isFree() {
		// "0" gives true and "500" gives false. null, "" or "0.00" throw NumberFormatException and
		// fall to false, so an unparseable discount never makes a package free.
		try {
			return Integer.parseInt(discount) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	public ArrayList<SubtitleEntity> getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(ArrayList<SubtitleEntity> subtitle) {
		this.subtitle = subtitle;
	}

}
