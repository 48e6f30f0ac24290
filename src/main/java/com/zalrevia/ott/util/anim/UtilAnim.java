/*
 * Starts or stops the frame animation set as an ImageView's background; each method reads the
 * background and acts only when it is an AnimationDrawable.
 */
package com.zalrevia.ott.util.anim;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 动画处理
 */
public class UtilAnim {

	public static void startAnim(ImageView img){
		Drawable dra = img.getBackground();
		// A null or non-animated background is left alone.
		if (dra != null && dra instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) dra;
			anim.start();
		}
	}

	public static void stopAnim(ImageView img){
		Drawable dra = img.getBackground();
		if (dra != null && dra instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) dra;
			anim.stop();
		}
	}

}
