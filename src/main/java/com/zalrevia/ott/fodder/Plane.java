/*
 * Draws one propeller bitmap that bobs around the center of the canvas. init scales the bitmap and
 * centers it; each draw paints at the current position, steps by SPEEDX and SPEEDY and reverses an
 * axis once it drifts more than 50 pixels from the center. draw throws after recycle.
 */
package com.zalrevia.ott.fodder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 飞机螺旋桨
 */
public class Plane {
	/** 当前位置 */
	private int x;
	private int y;
	/**
	 * 初始位置（位于中央）
	 */
	private int initX;
	private int initY;

	/**
	 * Public and static, so the speeds and their reversals are shared by every Plane; with SPEEDX
	 * 0 the bitmap only moves vertically.
	 */
	public static int SPEEDX = 0;
	public static int SPEEDY = 1;

	private Bitmap bp;

	private boolean isRecycle = true;

	public Plane(int width, int height, Resources res, int id, float proportion) {
		init(width, height, res, id, proportion);
	}

	/**
	 * 根据中心点计算
	 * 
	 * @param canvas
	 */
	public synchronized void draw(Canvas canvas) {
		if (isRecycle) {
			throw new RuntimeException("未初始化");
		}

		canvas.drawBitmap(bp, x, y, null);

		x += SPEEDX;
		y += SPEEDY;

		int dX = x - initX;

		if (dX > 50 || dX < -50) {
			SPEEDX = -SPEEDX;
		}

		int dY = y - initY;

		// The check runs after moving: with SPEEDY 1, y reaches initY + 51 before the sign flips,
		// so painted positions span about -51 to 51.
		if (dY > 50 || dY < -50) {
			SPEEDY = -SPEEDY;
		}
	}

	/**
	 * 回收内存
	 */
	public synchronized void recycle() {
		if (isRecycle) {
			return;
		}
		// bp keeps pointing at the recycled bitmap, so isRecycle is what keeps draw from using it.
		bp.recycle();
		isRecycle = true;
	}

	private void init(int width, int height, Resources res, int id,
			float proportion) {
		Bitmap decodeResource = BitmapFactory.decodeResource(res, id);
		if (proportion != 1) {
			bp = resizeImage(decodeResource, proportion);
		} else {
			bp = decodeResource;
		}

		// Centers the bitmap by taking half the canvas minus half the bitmap: a 1920 canvas with a
		// 400-wide bitmap gives initX 760.
		initX = (width >> 1) - (bp.getWidth() >> 1);
		initY = (height >> 1) - (bp.getHeight() >> 1);

		x = initX;
		y = initY;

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

		bitmap.recycle();
		return resizedBitmap;
	}
}
