/*
 * Serializable record of one video lesson: ids, name, free-trial flag, two video references, watch
 * time, its parent package, its place in the course and a played flag. setIconUrl does not store
 * the URL itself. Instead it builds a BeanImage whose local path is derived from that URL. getBean
 * returns that image, or null until setIconUrl has run.
 */
package com.zalrevia.ott.entity;

import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.string.UtilFileName;

import java.io.Serializable;

/**
 * 单个视频课程
 */
public class CourseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	/**
	 * "1"为免费试看
	 */
	private String isFree;
	private String videoUrl;
	/**
	 * 乐视云视频id
	 */
	private String videoUrlLd;
	private String watchTime;
	/**
	 * Links back to the UnitEntity that owns this lesson. The field is not transient, so
	 * serializing a course also serializes the parent package and its subject lists.
	 */
	private UnitEntity parent;
	/**
	 * 所在课程的index
	 */
	private int index;
	/**
	 * 在课程中的位置
	 */
	private int position;
	private boolean isPlayed = false;

	/**
	 * Replaced with a new BeanImage on every setIconUrl call.
	 */
	private BeanImage bean;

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
		bean = new BeanImage();
		bean.setImgUrl(iconUrl);
		// setImgUrl must come first because the file name is computed from the bean's URL. The
		// path is ValueStatic.imageSave plus the MD5 of the URL, so imageSave must already be set.
		// A null iconUrl ends in a RuntimeException thrown from MD5Security.md5.
		bean.setLocalPath(UtilFileName.getImgFileName(bean));
		bean.setDefaultDrawAbleID(R.drawable.img_default);
	}

	public BeanImage getBean() {
		return bean;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoUrlLd() {
		return videoUrlLd;
	}

	public void setVideoUrlLd(String videoUrlLd) {
		this.videoUrlLd = videoUrlLd;
	}

	public void setWatchTime(String watchTime) {
		this.watchTime = watchTime;
	}

	public UnitEntity getParent() {
		return parent;
	}

	public void setParent(UnitEntity parent) {
		this.parent = parent;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isPlayed() {
		return isPlayed;
	}

	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}

}
