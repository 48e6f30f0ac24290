/*
 * Serializable holder for an update's version, description, type, download URL and file MD5, all
 * kept as strings; getApkName derives the file name from the URL.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;

/**
 * 更新信息
 */
public class UpdataEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version;
	private String describe;
	/**
	 * 1非强制更新 2强制更新
	 */
	private String type;
	private String apkUrl;
	private String fileMd5;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	/**
	 * apk的文件名(url的最后一段)
	 */
	public String getApkName() {
		// Takes the text after the last '/', so ".../files/app.apk" gives "app.apk"; with no '/'
		// lastIndexOf is -1 and the whole URL comes back, and a null apkUrl throws.
		return apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
	}

}
