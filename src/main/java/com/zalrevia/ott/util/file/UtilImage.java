/*
 * Decodes a local image file into a Bitmap, retrying with a larger sample size after each failed
 * attempt. Because the decode options are shared static state, decoding is synchronized so that
 * only one runs at a time.
 */
package com.zalrevia.ott.util.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalrevia.ott.util.log.Logger;

import java.io.File;

public class UtilImage {
	/**
	 * This object is rebuilt by initOption before every decode attempt.
	 */
	private static BitmapFactory.Options	options = null;

	private static void initOption(int sampleSize) {
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inPurgeable = true;

	}



	// options 是共用的, 一次只解码一个
	public static synchronized Bitmap getFileBitmap(String imageName) {
		Bitmap bitmap = null;
		
		if (TextUtils.isEmpty(imageName)) {
			bitmap = null;
		}
		else {
			File file = new File(imageName);
			
			
			// Decoding only happens when the file exists and UtilFileSync.lockFile(imageName, 3)
			// returns 1.
			if (file.exists() && UtilFileSync.lockFile(imageName, 3) == 1) {
				// 逐步增大采样率重试解码
				for (int i = 1; i < 10; i++) {
					try {
						initOption(i);
						bitmap = BitmapFactory.decodeFile(file.getPath(),options);
						if (bitmap != null) { // 判断是否图片损坏
							break;
						} else {
							file.delete();
						}
					} catch (OutOfMemoryError e) {
						Logger.e("info-Utilimage", e);
					}
				}

			}
		}
		return bitmap;
	}
	




}
