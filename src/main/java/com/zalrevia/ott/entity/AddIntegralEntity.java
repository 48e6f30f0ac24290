/*
 * Serializable result of a points award: code names the triggering event (login, payment or phone
 * binding constants), and the counts give the points before the award, the change and the total,
 * with text to show. isShow has no setter; it is set whenever the change is set.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;

public class AddIntegralEntity implements Serializable {
	/**
	 * 登录送分
	 */
	public static final String CODE_LOGIN = "100";
	/**
	 * 付费送分
	 */
	public static final String CODE_PAYFOR = "101";
	/**
	 * 绑定手机 送分
	 */
	public static final String CODE_BIND_PHONE = "103";

	private String uid;
	private boolean isShow;
	private String showStr;
	private String createDate;
	private String code;
	/**
	 * 增加的积分
	 */
	private int integralChange;
	/**
	 * 总积分
	 */
	private int integralTotal;
	/**
	 * 没增加前的总积分
	 */
	private int integralBefore;

	public int getIntegralBefore() {
		return integralBefore;
	}

	public void setIntegralBefore(int integralBefore) {
		this.integralBefore = integralBefore;
	}

	public String getShowStr() {
		return showStr;
	}

	public void setShowStr(String showStr) {
		this.showStr = showStr;
	}

	public boolean isShow() {
		return isShow;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getIntegralChange() {
		return integralChange;
	}

	public void setIntegralChange(int integralChange) {
		this.integralChange = integralChange;
		// Only a positive change marks the award for display: setIntegralChange(5) sets isShow
		// true, while 0 or -3 sets it false.
		if (integralChange > 0) {
			isShow = true;
		} else {
			isShow = false;
		}
	}

	public int getIntegralTotal() {
		return integralTotal;
	}

	public void setIntegralTotal(int integralTotal) {
		this.integralTotal = integralTotal;
	}

}
