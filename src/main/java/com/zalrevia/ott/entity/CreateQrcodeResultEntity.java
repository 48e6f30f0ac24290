/*
 * Serializable result of a QR code request holding a uid, a package id, a failure reason and the
 * QR code URL. Setting the URL also builds an image bean so the code can be downloaded and shown.
 */
package com.zalrevia.ott.entity;

import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.util.string.UtilFileName;

import java.io.Serializable;

/**
 * 生成二维码实体类
 */
public class CreateQrcodeResultEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private BeanImage bean;

	public BeanImage getBean() {
		return bean;
	}

	public void setBean(BeanImage bean) {
		this.bean = bean;
	}

	/*
	 * 二维码URL
	 */
	private String qrcodeUrl;
	/*
	 * 用户识别码
	 */
	private String uid;
	/*
	 * 电视机套餐ID
	 */
	private String packageId;
	/**
	 * 不成功原因
	 */
	private String failReaon;

	/**
	 * Private, so other classes reach the URL only through the bean's image URL.
	 */
	private String getQrcodeUrl() {
		return qrcodeUrl;
	}

	public void setQrcodeUrl(String qrcodeUrl) {
		this.qrcodeUrl = qrcodeUrl;
		// Each new URL replaces the bean, and the temp flag is set before the bean is passed to
		// getImgFileName so the flag is already present when the name is derived.
		bean = new BeanImage();
		bean.setImgUrl(qrcodeUrl);
		bean.setTemp(true);
		bean.setLocalPath(UtilFileName.getImgFileName(bean));
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getFailReaon() {
		return failReaon;
	}

	public void setFailReaon(String failReaon) {
		this.failReaon = failReaon;
	}

	@Override
	public String toString() {
		// Prints the URL and the other fields but not the bean.
		return "CreateQrcodeResultEntity [qrcodeUrl=" + qrcodeUrl + ", uid="
				+ uid + ", packageId=" + packageId + ", failReaon=" + failReaon
				+ "]";
	}

}
