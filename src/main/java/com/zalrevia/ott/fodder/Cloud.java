/*
 * Draws a strip of cloud bitmaps scrolling left along the bottom of a canvas, with all state
 * static and shared. init decodes and optionally scales one bitmap and lays out enough copies to
 * cover the width; draw paints them, shifts each by SPEED and wraps the leftmost copy to the right
 * end; recycle frees the bitmap. draw throws before init or after recycle, and all three methods
 * synchronize on the class.
 */
package com.zalrevia.ott.fodder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.LinkedList;

public class Cloud {
	/**
	 * 动画移动速度
	 */
	public static int SPEED = -2;
	/**
	 * 边界
	 */
	private static int width = 0;
	private static int height = 0;

	private static Bitmap bp = null;

	private static LinkedList<Cloud> list = null;

	private static boolean isRecycle = true;

	/**
	 * x轴坐标
	 */
	private int x;
	/**
	 * y轴坐标
	 */
	private int y;

	private Cloud() {
	}

	private Cloud(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 绘画
	 */
	public synchronized static void draw(Canvas canvas) {
		if (isRecycle) {
			throw new RuntimeException("未初始化");
		}

		for (Cloud c : list) {
			canvas.drawBitmap(bp, c.x, c.y, null);
			c.x += SPEED;
		}

		/* 如果第一个 已经超出一个 */
		if (list.getFirst().x <= -width) {
			list.getFirst().x = list.getLast().x + width;
			list.addLast(list.removeFirst());
		}
	}

	/**
	 * 回收内存 ,当消毁画板时调用
	 */
	public synchronized static void recycle() {
		if (isRecycle) {
			return;
		}
		// Frees native bitmap memory; isRecycle then makes draw throw until init runs again.
		bp.recycle();
		bp = null;
		list.clear();
		list = null;
		isRecycle = true;
	}

	/**
	 * 初始化
	 * 
	 * @param width
	 *            画板宽度
	 * @param height
	 *            画板高度
	 * @param res
	 *            资源
	 * @param id
	 *            资源文件id
	 * @param proportion
	 *            伸缩比例
	 */
	public synchronized static void init(int width, int height, Resources res,
			int id, float proportion) {

		Bitmap decodeResource = BitmapFactory.decodeResource(res, id);
		// When scaling, the decoded bitmap is recycled and replaced by the scaled copy; with
		// proportion 1 the decoded bitmap is used as is.
		if (proportion != 1) {
			bp = resizeImage(decodeResource, proportion);
		} else {
			bp = decodeResource;
		}

		Cloud.width = bp.getWidth();
		Cloud.height = bp.getHeight();

		int w = bp.getWidth();
		// Clouds sit flush with the bottom edge: canvas height minus bitmap height.
		int y = height - bp.getHeight();
		list = new LinkedList<Cloud>();

		/* 铺满画板宽度所需的数量，多出两个用于循环 */
		int count = (width / w) + 2;
		for (int i = 0; i < count; i++) {
			list.addLast(new Cloud(i * w, y));
		}
		isRecycle = false;
	}

	/**
	 * 图片伸缩
	 * 
	 * @param w
	 *            目标宽度
	 * @param h
	 *            目标高度
	 */
	@SuppressWarnings("unused")
	private static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();

		int newWidth = w;
		int newHeight = h;

		// Separate scale factors for each axis stretch the bitmap to exactly w by h, even when
		// that changes its aspect ratio.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);

		bitmap.recycle();
		return resizedBitmap;
	}

	/**
	 * 伸缩比例
	 * 
	 * @param proportion
	 *            伸缩比例
	 */
	private static Bitmap resizeImage(Bitmap bitmap, float proportion) {
		Matrix matrix = new Matrix();
		matrix.postScale(proportion, proportion);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		// The source is recycled after copying, so callers must use only the returned bitmap.
		bitmap.recycle();
		return resizedBitmap;
	}

}
