/*
 * Serializable description of one image to load: the remote URL, the local file it is saved to, a
 * fallback drawable id, a Handler to notify, and flags for callback done, temporary file and
 * removal. Each member is a plain field with a getter and setter, so callers fill it in and other
 * code reads it back.
 */
package com.zalrevia.ott.bean;

import android.os.Handler;

import java.io.Serializable;

public class BeanImage implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 网络url地址
	 */
	private String imgUrl;
	/**
	 * 本地保存地址
	 */
	private String localPath;
	/**
	 * 用于获取数据后的回调
	 */
	private Handler mHandler;
	/**
	 * 是否已执行
	 */
	private boolean isCallBack = false;
	/**
	 * 加载临时文件
	 */
	private boolean isTemp = false;
	public boolean isTemp() {
		return isTemp;
	}
	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}
	/**
	 * 是否已删除
	 */
	private boolean isRemove = false;
	public boolean isRemove() {
		return isRemove;
	}
	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}
	/**
	 * 图片简单类别标致
	 */
	private Object tag;
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	/**
	 * 默认图片ID
	 */
	private Integer defaultDrawAbleID;
	
	public boolean isCallBack() {
		return isCallBack;
	}
	public void setCallBack(boolean isCallBack) {
		this.isCallBack = isCallBack;
	}
	public Handler getmHandler() {
		return mHandler;
	}
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public Integer getDefaultDrawAbleID() {
		return defaultDrawAbleID;
	}
	public void setDefaultDrawAbleID(Integer defaultDrawAbleID) {
		this.defaultDrawAbleID = defaultDrawAbleID;
	}
	@Override
	public String toString() {
		// Returns only the local path, so logging or concatenating this object shows where the
		// image is stored rather than its URL, and null when no path has been set.
		return localPath;
	}
	
}
