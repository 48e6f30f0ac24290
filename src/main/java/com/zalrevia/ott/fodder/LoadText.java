/*
 * Draws a text label followed by a dot suffix that cycles through one, two and three dots. The
 * constructor places the text relative to the canvas center, scaled by proportion, and sets up the
 * paint; draw is meant to be called once per frame and throws after recycle.
 */
package com.zalrevia.ott.fodder;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 加载 字符串
 */
public class LoadText {
	private boolean isRecycle = true;

	private int x;
	private int y;

	private Paint paint = null;
	private int i = 0;
	private int count = 0;

	private static final int SPEED = 10;

	/* 待绘制的字符串 */
	private String text;
	private String currentText;

	public LoadText(int width, int height, String text, float proportion) {
		init(width, height, text, proportion);
	}

	public synchronized void draw(Canvas canvas) {
		if (isRecycle) {
			throw new RuntimeException("未初始化");
		}
		count++;
		// The suffix advances every SPEED (10) calls; between changes the last text is redrawn,
		// and before the first change the plain text shows with no dots.
		if (count == SPEED) {

			if (i == 0) {
				currentText = text + ".";
				i++;
			} else if (i == 1) {
				currentText = text + "..";
				i++;
			} else if (i == 2) {
				currentText = text + "...";
				i = 0;
			}
			count = 0;
		}
		canvas.drawText(currentText, x, y, paint);
	}

	/**
	 * 回收内存
	 */
	public synchronized void recycle() {
		if (isRecycle) {
			return;
		}
		// Only the text is dropped; isRecycle then stops any further draws.
		text = null;
		isRecycle = true;
	}

	private void init(int width, int height, String text, float proportion) {
		this.text = text;
		this.currentText = text;
		// Offsets from the center scale with proportion: a 1920x1080 canvas at 1.0 gives x 1190
		// and baseline y 890.
		this.x = (int) ((width >> 1) + 230 * proportion);
		this.y = (int) ((height >> 1) + 350 * proportion);

		paint = new Paint();
		paint.setARGB(255, 79, 170, 212);
		paint.setTextSize(70 * proportion);

		isRecycle = false;
	}

}
