/*
 * Plays a key-press sound through a lazily created static SoundPool; the first press loads the
 * sample and plays it when loading completes, later presses replay it, and reset releases the pool
 * so the next press reloads.
 */
package com.zalrevia.ott.util.file;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

/**
 * 声音管理
 * 
 */
public class UtilSound {
	private static MediaPlayer	mp;
	private static SoundPool	sp;
	private static int			id	= 0;


	/**
	 * 按键提示音
	 * 
	 * @param context
	 */
	public static void press(Context context) {
		if (sp == null) {
			sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			
			try {
				id = sp.load(context.getAssets().openFd(""), 0);// 按键音
			} catch (IOException e) {
				e.printStackTrace();
			}
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Played from the listener because the sample cannot play before loading
					// finishes.
					sp.play(id, 1, 1, 1000, 1, 1);
				}
				
			});
		}
		else {
			sp.play(id, 1, 1, 1000, 1, 1);
		}
		
	}
	public static void reset(){
		sp.release();
		sp = null;
	}
}
