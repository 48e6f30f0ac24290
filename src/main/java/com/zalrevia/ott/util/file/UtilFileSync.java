/*
 * Guards image files against concurrent use through one synchronized method and a static table of
 * locked paths shared by all callers, so lock, unlock and check calls never interleave.
 */
package com.zalrevia.ott.util.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

/**
 * 文件操作的一些处理，如检测，锁定等，防止文件重复操作和异常操作
 * 
 *         避免本地文件资源冲突。 应用在本地对文件进行操作时候，为了避免在文件被使用过程中由于不同线程操作导致文件被删除等未知的异常情况
 *         对文件对象进行操作
 */
public class UtilFileSync {
	private static Hashtable<String, String> tableImg = new Hashtable<String, String>();

	/**
	 * 锁定文件，防止异步访问
	 * 
	 * @param path
	 * @param type
	 *            (1/2/3) 1锁定文件:当添加成功，返回1，当该值已经存在，返回2<br>
	 *            2解定文件：返回0<br>
	 *            3检测文件正确性：当文件未被锁定，并且能解码出图片时返回1，否则返回0<br>
	 * @return
	 */
	public static synchronized int lockFile(String path, int type) {
		int re = 0;
		switch (type) {
		case 1:// 锁定文件
			if (!tableImg.containsKey(path)) {
				tableImg.put(path, path);
				re = 1;
			} else {
				re = 2;
			}
			break;
		case 2:// 解定文件
			tableImg.remove(path);
			break;
		case 3:// 检测文件正确性
			if (!tableImg.containsKey(path)) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes heavily downsampled, so the check proves the file decodes without
				// loading it at full size.
				opts.inSampleSize = 100;
				Bitmap bmpTest = BitmapFactory.decodeFile(path, opts);
				if (bmpTest != null) {
					bmpTest.recycle();
					re = 1;
				} 
			}
			
			break;
		}

		// Unknown type values, unlocking, and a locked or undecodable path in a check all give 0.
		return re;
	}
}
