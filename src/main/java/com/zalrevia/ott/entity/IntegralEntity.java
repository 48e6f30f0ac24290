/*
 * Serializable bean of four string values; all four have setters, only uid has a getter, and no
 * value is parsed or checked here.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;

/**
 * 积分榜中的一项
 */
public class IntegralEntity implements Serializable {
	/**
	 * Keeps serialized instances compatible with each other while it stays 1.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;
	private String phone;
	private String mac;
	private String integral;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

}
