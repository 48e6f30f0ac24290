/*
 * Serializable order details for one purchase: name, description, code, type and package id. It
 * also carries three price and discount pairs for the base, m and q options, matching the payType
 * values. UtilAli reads packageId and discount to build the QR-code and verify requests. It reads
 * unitEntity for the order check that does not use the network.
 */
package com.zalrevia.ott.entity;

import com.zalrevia.ott.bean.BeanImage;

import java.io.Serializable;

/**
 * 订购信息
 */
public class PayforEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String description;
	private String code;
	/**
	 * 1课程包 2产品
	 */
	private int type;
	/**
	 * Goes into both the createQrcode and verifyOrder request URLs as the packageId parameter.
	 */
	private String packageId;
	private String price;
	/**
	 * This discount, not price, is what createQrcodeStr sends as the price parameter.
	 */
	private String discount;
	private String mPrice;
	private String mDiscount;
	private String qPrice;
	private String qDiscount;
	/**
	 * 包月m 包季q
	 */
	private String payType;
	/**
	 * UtilAli.verifyOrder treats a null unitEntity as not ordered.
	 */
	private UnitEntity unitEntity;
	private BeanImage bean;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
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

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public UnitEntity getUnitEntity() {
		return unitEntity;
	}

	public void setUnitEntity(UnitEntity unitEntity) {
		this.unitEntity = unitEntity;
	}

	public BeanImage getBean() {
		return bean;
	}

}
