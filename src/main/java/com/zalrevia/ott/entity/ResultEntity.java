/*
 * Holds a server reply's res and reason strings. UtilAli fills both from required JSON keys and
 * treats res equal to "1" as success.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;

/**
 * 服务器返回的结果
 */
public class ResultEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String res;
	private String reason;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
