/*
 * Serializable holder for one subject inside a package: id, code, name and the ordered list of
 * CourseEntity lessons it contains. UnitEntity holds a list of these, so the hierarchy runs
 * package, subject, lesson.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程包下的课程(二级科目)
 */
public class SubtitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	private ArrayList<CourseEntity> list;

	public void setId(String id) {
		this.id = id;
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

	public ArrayList<CourseEntity> getList() {
		return list;
	}

	public void setList(ArrayList<CourseEntity> list) {
		this.list = list;
	}

}
