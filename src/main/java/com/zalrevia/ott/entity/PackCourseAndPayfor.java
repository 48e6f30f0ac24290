/*
 * Serializable bundle that carries a course list together with its payment information as one
 * object.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 打包 课程和付费信息
 * 
 */
public class PackCourseAndPayfor implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Both fields start null until set, and neither getter nor setter copies, so the caller and
	 * this object share the same list.
	 */
	private ArrayList<CourseEntity> courseList;
	private PayforEntity payfor;

	public ArrayList<CourseEntity> getCourseList() {
		return courseList;
	}

	public void setCourseList(ArrayList<CourseEntity> courseList) {
		this.courseList = courseList;
	}

	public PayforEntity getPayfor() {
		return payfor;
	}

	public void setPayfor(PayforEntity payfor) {
		this.payfor = payfor;
	}

}
