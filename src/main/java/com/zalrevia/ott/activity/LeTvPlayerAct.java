/*
 * Plays one video from the extras of the launching intent and, when the screen stops, reports how
 * far playback got for the course. onCreate sets the title, builds the controller and starts
 * playback. onStop reads the controller's position and queues a watch-record request through
 * MainThread.addTask. onDestroy stops the controller.
 */
package com.zalrevia.ott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.braroto.sdk.play.control.PlayController;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.thread.MainThread;
import com.zalrevia.ott.value.UtilgetValue;

/**
 * 乐视云播放
 */
public class LeTvPlayerAct extends BaseActivity {
	private PlayController controller;
	private String courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer_act);
		Intent intent = getIntent();
		// courseId is kept in a field because onStop needs it later to build the watch-record URL.
		courseId = intent.getStringExtra("COURSEID");
		((TextView) findViewById(R.id.full_title)).setText(intent.getStringExtra("VIDEONAME"));
		controller = new PlayController(this);
		controller.play(intent.getStringExtra("VIDEOID"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 观看记录
		final String position = String.valueOf(controller.getCurrentPosition());
		MainThread.addTask(new Runnable() {
			@Override
			public void run() {
				UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(8, courseId, position, "0"),
						"info-LeTvPlayer-onstop", 3, 2000);
			}
		});
	}

	@Override
	protected void onDestroy() {
		controller.stop();
		super.onDestroy();
	}

	/**
	 * Connection changes are ignored on this screen.
	 */
	@Override
	public void hasConnect() {
	}

	@Override
	public void disConnect() {
	}
}
