/*
 * Maps an image URL to its cache path, the image directory plus the URL's MD5, so one URL always
 * gives one file.
 */
package com.zalrevia.ott.util.string;

import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.value.ValueStatic;

public class UtilFileName {

	/**
	 * 图片的本地路径: 图片目录下以url的md5命名
	 */
	public static String getImgFileName(BeanImage bean) {
		return ValueStatic.imageSave + MD5Security.md5(bean.getImgUrl());
	}
}
