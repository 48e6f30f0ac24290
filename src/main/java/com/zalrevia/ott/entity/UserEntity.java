/*
 * Serializable user profile filled field by field through setters; uid is the only value with a
 * getter. visitCount, loginIntegral and integralRanking are ints, while every other field,
 * integral included, is a string.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String userCode;
	private String integral;
	private String phone;
	private String achievement;
	private int visitCount;
	private String flag;
	private int loginIntegral;
	private int integralRanking;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setLoginIntegral(int loginIntegral) {
		this.loginIntegral = loginIntegral;
	}

	public void setIntegralRanking(int integralRanking) {
		this.integralRanking = integralRanking;
	}

}
