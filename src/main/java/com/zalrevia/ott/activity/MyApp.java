/*
 * Application object that, on start, fills the shared ValueStatic fields with the app version, the
 * files directory path and an image cache path under the cache directory, each ending in "/". It
 * also holds the current play queue, course and order info, so screens can share them through the
 * application instance.
 */
package com.zalrevia.ott.activity;

import com.zalrevia.ott.base.BaseApplication;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.PackCourseAndPayfor;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.file.UtilPackage;
import com.zalrevia.ott.value.ValueStatic;

public class MyApp extends BaseApplication {
	// 播放队列
	private PackCourseAndPayfor playQueue;
	private CourseEntity course;
	// 订购信息
	private PayforEntity payfor;

	@Override
	public void onCreate() {
		super.onCreate();
		ValueStatic.V_version = UtilPackage.getVersion(this);
		ValueStatic.fileSavePath = getFilesDir().getAbsolutePath() + "/";
		// imageSave is the directory that UtilFileName puts in front of image names, so it must be
		// set before any CourseEntity.setIconUrl call.
		ValueStatic.imageSave = getCacheDir().getAbsolutePath() + "/image/";
	}

	public PackCourseAndPayfor getPlayQueue() {
		return playQueue;
	}

	public void setPlayQueue(PackCourseAndPayfor playQueue) {
		this.playQueue = playQueue;
	}

	public CourseEntity getCourse() {
		return course;
	}

	public PayforEntity getPayfor() {
		return payfor;
	}

	public void setPayfor(PayforEntity payfor) {
		this.payfor = payfor;
	}
}
