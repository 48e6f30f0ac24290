package com.braroto.sdk.play.control;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

/**
 * 替身: 乐视云播放器(braroto PlayController)。播放器是渲染器,这里不重建;
 * 它记住正在播放的视频和播放位置,开始播放时像原来一样经由Handler a交给主线程。
 */
public class PlayController {
	private final a handler;
	private String videoId;
	private int position = 0;
	// 开始播放的时刻,-1为未播放
	private long startTime = -1;

	public PlayController(Context context) {
		handler = new a(this);
	}

	public void play(String videoId) {
		Message.obtain(handler, 1, videoId).sendToTarget();
	}

	static void access$3000(PlayController controller, Object obj) {
		controller.videoId = (String) obj;
		controller.position = 0;
		controller.startTime = SystemClock.uptimeMillis();
	}

	public String getVideoId() {
		return videoId;
	}

	public int getCurrentPosition() {
		if (startTime < 0) {
			return position;
		}
		return position + (int) (SystemClock.uptimeMillis() - startTime);
	}

	public void stop() {
		position = getCurrentPosition();
		startTime = -1;
	}
}
