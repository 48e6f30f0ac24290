/*
 * Plays a course video full screen with a MediaPlayer drawing into a SurfaceView, and shows a
 * control bar driven by remote keys. Playback starts only once the surface has reported a size
 * (svOk) and the player is prepared (mpOk); play, pause and seeking all check both flags. A
 * background thread ticks once a second while the bar is visible, posting progress updates and
 * hiding the bar after timeMax ticks, then waits on lock until showcBar or onDestroy wakes it.
 * When a video completes, the next course in the play queue is loaded into a fresh player, and the
 * playback position is reported over the network on stop and on finish unless the activity was
 * opened from the watch record.
 */
package com.zalrevia.ott.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.dialog.UtilDialog;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.PackCourseAndPayfor;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.file.UtilMac;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.string.UtilDate;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.thread.MainThread;
import com.zalrevia.ott.util.thread.UtilSleep;
import com.zalrevia.ott.util.view.UtilToast;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.view.LoadSurfaceView;

import java.util.ArrayList;

/**
 * The activity also serves as the surface callback, the click listener for the play button and the
 * dismiss listener for the exit dialog.
 */
@SuppressLint("NewApi")
public class VideoplayActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener, DialogInterface.OnDismissListener {
	// 下方控制工具栏
	private LinearLayout cBar;
	private FrameLayout loading;
	/**
	 * Shows the buffering percentage delivered by onBufferingUpdate.
	 */
	private TextView pb_num;
	private SurfaceView sv;
	private SeekBar seek;
	private TextView tv_progress;
	private Dialog dialog;
	private TextView tv_total;
	/**
	 * Spinner shown while buffering or seeking; it is hidden at buffering end or on seek
	 * completion.
	 */
	private FrameLayout pb;
	/**
	 * Large overlay icon that is visible only while paused.
	 */
	private ImageView iv_play;
	private ImageView iv_btn_play;
	// 当它们都成功了，我们才开始播放视频
	private boolean svOk = false;
	/**
	 * Set in onPrepared and cleared whenever the player is rebuilt or prepared again, so play()
	 * refuses to start until preparation finishes.
	 */
	private boolean mpOk = false;

	private Handler handler;
	private MediaPlayer mp;
	/**
	 * Also decides whether the ticker thread sleeps for a second or blocks on lock.
	 */
	private boolean isShowcBar = true;
	private boolean isRun = true;
	/**
	 * True until the current course first plays; while it is false, initPlayer attaches the
	 * display itself, because surfaceChanged will not fire again.
	 */
	private boolean isFrist = true;
	/**
	 * Blocks seeking after a video completes and is reset in onPrepared.
	 */
	private boolean isFinish = false;

	private Object lock = new Object();
	// 用来隐藏工具栏
	private int time = 0;
	private static final int timeMax = 7;

	private static final int HIDE_CBAR = 0;
	/**
	 * Position in milliseconds saved in onPause, used to resume after onStop and included in
	 * reports.
	 */
	public int currentSeek = 0;
	/**
	 * 0 by default, -1 if onPause could not read the position, and 1 after completion; it is sent
	 * with each report.
	 */
	public int type = 0;
	private static final int UPDATE_PROGRESS = 1;
	private static final int FIT_SCREEN = 2;
	private LoadSurfaceView loadSurface;

	private CourseEntity ce;
	private PackCourseAndPayfor pcap;

	/**
	 * Read from the intent; when true, no position reports are sent and completion simply finishes
	 * the activity.
	 */
	private boolean isWatchRecord = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		isUnifyProgressing = true;
		init();
		initThread();
	}

	@Override
	public void hasConnect() {
	}

	@Override
	public void disConnect() {
	}

	private void initThread() {
		// Built on the main thread, so messages run on the UI thread; the ticker thread posts
		// messages instead of touching views directly.
		handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HIDE_CBAR:
					isShowcBar = false;
					cBar.setVisibility(View.INVISIBLE);
					break;
				case UPDATE_PROGRESS:
					// 覆盖100%的坑
					if (mp.getCurrentPosition() >= seek.getMax()) {
						seek.setProgress(seek.getMax());
						tv_progress.setText(UtilDate
								.dateFormat(seek.getMax()));
					} else {
						seek.setProgress(mp.getCurrentPosition());
						tv_progress.setText(UtilDate.dateFormat(mp
								.getCurrentPosition()));
					}

					break;
				case FIT_SCREEN:
					try {
						// Re-attaching the holder makes the player draw into the current surface;
						// a failure is only logged.
						mp.setDisplay(sv.getHolder());
						Logger.i("info-videoActivity-scaling-video", "拉伸！！！");
					} catch (Exception e) {
						Logger.e("info-videoActivity-scaling-video", e);
					}
					break;
				}

			}
		};

		new BaseThread() {
			@Override
			public void run() {
				super.run();
				while (isRun) {
					if (isShowcBar) {
						// Counting only starts once both flags are set, so the bar stays visible
						// while loading.
						if (svOk && mpOk) {
							time++;// 增加时间

							if (mp.isPlaying()) {
								Message.obtain(handler, UPDATE_PROGRESS)
										.sendToTarget();
							}
							if (time >= timeMax) {
								time = 0;
								Message.obtain(handler, HIDE_CBAR)
										.sendToTarget();
							}
						}
						UtilSleep.sleep(1000);
					} else {
						// 阻塞
						synchronized (lock) {
							try {
								lock.wait();
							} catch (InterruptedException e) {
								// 忽略
							}
						}
					}
				}
				Logger.i("info-progress", "获取进度线程关闭！");
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key-down resets the hide timer. Back hides a visible bar or otherwise opens the exit
		// dialog. Other keys only reveal a hidden bar. With the bar visible and playback ready,
		// left and right seek five seconds. Only Back and the handled arrows return true.
		boolean flag = false;
		if (event.getAction() != KeyEvent.ACTION_UP) {
			time = 0;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isShowcBar) {
					Message.obtain(handler, HIDE_CBAR).sendToTarget();
				} else {
					showDialog();
				}
				flag = true;
			} else if (!isShowcBar) {
				showcBar();
			} else if (mpOk && svOk) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					changeProgress(-5000);
					flag = true;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					changeProgress(5000);
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	// 显示Dialog
	private void showDialog() {
		// Created lazily once and reused; the video pauses while it is shown, and dismissing it
		// resumes play through onDismiss.
		if (dialog == null) {
			dialog = UtilDialog.createVideo(this, new View.OnClickListener() {
				public void onClick(View arg0) {
					switch (arg0.getId()) {

					case R.id.bt_yes_dialog:// 确定退出
						// 关闭对话框再退出, 不再因它消失而继续播放
						dialog.setOnDismissListener(null);
						dialog.dismiss();
						finish();
						break;
					case R.id.bt_no_dialog:// 取消退出
						dialog.dismiss();
						break;
					}
				}
			});
			dialog.setOnDismissListener(this);
		}
		pause();
		dialog.show();
	}

	// 每一次消失之后继续播放视频
	public void onDismiss(DialogInterface arg0) {
		play();
	}

	// 改变进度
	private void changeProgress(int number) {
		// The target is clamped to [0, duration]. For example, at 3000 ms a -5000 seek gives
		// -2000, which becomes 0. The spinner stays visible until onSeekComplete hides it.
		if (!isFinish) {
			if (svOk && mpOk) {
				int progress = mp.getCurrentPosition() + number;
				if (progress < 0) {
					progress = 0;
				} else if (progress > seek.getMax()) {
					progress = seek.getMax();
				}
				mp.seekTo(progress);
				pb.setVisibility(View.VISIBLE);
				Message.obtain(handler, UPDATE_PROGRESS).sendToTarget();
			}
		}
	}

	private void showcBar() {
		// 唤醒线程
		isShowcBar = true;
		cBar.setVisibility(View.VISIBLE);
		iv_btn_play.requestFocus();
		synchronized (lock) {
			lock.notify();
		}
	}

	private void init() {
		// 初始化
		currentSeek = 0;
		type = 0;
		iv_play = (ImageView) findViewById(R.id.iv_play_big_videoplay);
		// With a play queue, its head is removed and played; otherwise the single course is used.
		// On an empty queue remove(0) throws, the activity finishes and mp stays null, which
		// onStop checks for.
		pcap = ((MyApp) getApplication()).getPlayQueue();
		if (pcap == null) {
			ce = ((MyApp) getApplication()).getCourse();
		} else {
			try {
				Logger.i("info-Videoplay-连续播放","连续个数:"+pcap.getCourseList().size());
				ce = pcap.getCourseList().remove(0);
			} catch (Exception e) {
				Logger.e("info-Videoplay-连续播放",e);
				finish();// 播放队列是空的, 没有可播放的课程
				return;
			}
		}
		Intent intent = getIntent();
		isWatchRecord = intent.getBooleanExtra("is_watch_record", false);
		UtilCount.onEvent(this, "5", ce.getCode());
		pb = (FrameLayout) findViewById(R.id.fl_progress_videoplay);
		pb_num = (TextView) findViewById(R.id.tv_progress_video_play);
		tv_progress = (TextView) findViewById(R.id.tv_current_progress);
		tv_total = (TextView) findViewById(R.id.tv_total_progress);
		sv = (SurfaceView) findViewById(R.id.sv_videoplay);
		iv_btn_play = (ImageView) findViewById(R.id.img_play_videoplay);
		loading = (FrameLayout) findViewById(R.id.fl_loading_videoplay);
		loadSurface = (LoadSurfaceView) findViewById(R.id.loadSurfaceView1);
		int width = UtilMac.getScreenInfo(this).getScreenWidth();
		loadSurface.setsWidth(width);
		loading.setVisibility(View.VISIBLE);

		seek = (SeekBar) findViewById(R.id.sb_progress_videoplay);
		cBar = (LinearLayout) findViewById(R.id.ll_contolBar);
		// surfaceChanged sets svOk and attaches the display, which completes one half of the start
		// condition.
		sv.getHolder().addCallback(this);
		sv.getHolder().setKeepScreenOn(true);
		sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		iv_btn_play.setOnClickListener(this);
		try {
			// If the URL is rejected, the error is only logged, the player never prepares and the
			// loading view stays up.
			initPlayer();
		} catch (Exception e) {
			Logger.e("info-MediaPlay", e);
		}
	}

	/**
	 * 初始化播放器
	 * 
	 * @throws Exception
	 *             当传入Url错误的时候，会抛出异常
	 */
	private void initPlayer() throws Exception {
		mpOk = false;
		if (mp != null) {
			// 释放上一个播放器
			clearMediaPlayerListener();
			mp.setDisplay(null);
			mp.reset();
			mp.release();
		}
		mp = new MediaPlayer();
		setMediaPlayerListener();
		mp.setDataSource(ce.getVideoUrl());
		mp.prepareAsync();
		if (!isFrist) {

			try {
				mp.setDisplay(sv.getHolder());
				mp.setScreenOnWhilePlaying(true);
			} catch (Exception e) {
				Logger.e("info-videoPlay-fullsreen-setting", "无法拉伸视频");
				Logger.e("info-videoPlay-fullsreen-setting", e);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mp == null) {// 播放队列是空的, 播放器没有初始化
			return;
		}
		// stop() leaves the player needing prepareAsync again; isOnStop tells onResume to do that
		// and tells onPrepared to seek back to currentSeek.
		mp.stop();
        if(!isWatchRecord){
		Runnable task = new Runnable() {
			@Override
			public void run() {
				UtilNet.getResponseFromUrlByGET(
						UtilgetValue.getQuestStr(8, ce.getId(),
								String.valueOf(currentSeek),
								String.valueOf(type)), "info-Videoplay-onstop",
						3, 2000);

			}
		};
		MainThread.addTask(task);
        }
		isOnStop = true;
	}

	private boolean isOnStop = false;
	@Override
	protected void onDestroy() {
		// The flag is cleared before notify so the woken ticker sees it and exits.
		isRun = false;
		synchronized (lock) {
			lock.notify();
		}
		clearMediaPlayerListener();
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	private MyListener listener = null;

	// 设置播放器监听
	private void setMediaPlayerListener() {
		// One MyListener instance is shared by every player this activity creates.
		if (listener == null) {
			listener = new MyListener();
		}
		mp.setOnSeekCompleteListener(listener);
		mp.setOnInfoListener(listener);
		mp.setOnPreparedListener(listener);
		mp.setOnErrorListener(listener);
		mp.setOnCompletionListener(listener);
		mp.setOnBufferingUpdateListener(listener);
	}

	/**
	 * 清除播放器监听
	 */
	private void clearMediaPlayerListener() {
		if (mp != null) {
			mp.setOnSeekCompleteListener(null);
			mp.setOnInfoListener(null);
			mp.setOnPreparedListener(null);
			mp.setOnErrorListener(null);
			mp.setOnCompletionListener(null);
			mp.setOnBufferingUpdateListener(null);
		}
	}

	public void onClick(View v) {
		// Ignored until ready; toggles playback and restarts the hide timer.
		if (svOk && mpOk) {
			time = 0;
			if (mp.isPlaying()) {
				pause();
			} else {
				play();
			}
		}
	}

	public void goOrder() {

	}

	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	@SuppressLint("NewApi")
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		mp.setDisplay(arg0);
		svOk = true;
		play();
	}

	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mpOk is cleared here, so the play() call below returns false until onPrepared runs.
		if (isOnStop) {
			// onStop 停止了播放器, 回来时重新准备, 准备好后从离开的位置继续
			mpOk = false;
			mp.prepareAsync();
		}
		play();
	}

	/**
	 * Returns true only when it actually started playback. The first start hides the loading views
	 * and marks the course played, which onCompletion requires.
	 */
	private boolean play() {
		if (svOk && mpOk) {
			if (isFrist) {
				loadSurface.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				isFrist = false;
				ce.setPlayed(true);
			}
			if (!mp.isPlaying()) {
				mp.start();
				iv_play.setVisibility(View.INVISIBLE);
				iv_btn_play.setImageResource(R.drawable.pause);
				return true;
			}
		}
		return false;
	}

	// 记录当前播放位置并暂停
	@Override
	protected void onPause() {
		super.onPause();

		// The position is read before pausing; if reading it throws, type becomes -1 for the
		// report.
		if (mp != null) {
			try {
				currentSeek = mp.getCurrentPosition();
			} catch (Exception e) {
				type = -1;
			}
		}

		pause();
	}

	/**
	 * Returns true only if it paused a playing player.
	 */
	private boolean pause() {
		if (svOk && mpOk) {
			if (mp.isPlaying()) {
				mp.pause();
				iv_btn_play.setImageResource(R.drawable.play);
				iv_play.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return false;
	}

	private final class MyListener implements MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

		/**
		 * Completion is ignored when more than 4 s remain (duration 600000, position 590000 gives
		 * 10000 > 4000) or when the course never started.
		 */
		public void onCompletion(MediaPlayer mp) {
			Logger.i("info-MediaPlayer", "onCompletion触发了");
			// 监听播放完成
			if (isOnStop) {
				// After onStop, a completion only releases this stopped player.
				mp.release();
			}else{
			if (mp.getDuration() - mp.getCurrentPosition() > 4000) {
				Logger.i("info-videoActivity-onCompletion", "onCompletion被拦截!");
			} else {
				if (!ce.isPlayed()) {
					Logger.i("info-videoActivity-onCompletion", "onCompletion被拦截!!");
				} else {
					isFinish = true;
					type = 1;
					if (isWatchRecord) {
						finish();
					}else{
					if (pcap != null) {
						ArrayList<CourseEntity> courseList = pcap.getCourseList();
						if (courseList.size() > 0
								&& !isWatchRecord) {
							// The finished course is reported with the id captured here. Remaining
							// courses are then tried in order: the first one initPlayer accepts
							// returns early, and each failure shows a toast and is skipped.
							final String finishedId = ce.getId();// 下面 ce 换成下一个课程
							Runnable task = new Runnable() {
								@Override
								public void run() {
									UtilNet.getResponseFromUrlByGET(
											UtilgetValue.getQuestStr(8,
													finishedId,
													String.valueOf(currentSeek),
													String.valueOf(type)),
											"info-Videoplay-onstop", 3, 2000);
								}
							};
							MainThread.addTask(task);
						}
						if(!courseList.isEmpty()){

							while (courseList.size() > 0) {
								ce = courseList.remove(0);
								try {
									loading.setVisibility(View.VISIBLE);
									loadSurface.setVisibility(View.VISIBLE);
									initPlayer();
									// Set after initPlayer, which saw false and attached the
									// display; play() will hide the loading views again for the
									// new course.
									isFrist = true;
									Logger.i("info-MediaPlayer", "剩余视频个数"+courseList.size());
									return;
								} catch (Exception e) {
									Logger.e(
											"info-MediaPlayer",e);
									UtilToast.showToast(
											VideoplayActivity.this, "抱歉!无法加载视频");
								}
							}
							
							goOrder();
						
						}else{
							goOrder();
						
						}
					}
					
					// Reached when there is no queue or no next course loaded; it reports the
					// course currently in ce.
					if (!isWatchRecord) {
						Runnable task = new Runnable() {
							@Override
							public void run() {
								UtilNet.getResponseFromUrlByGET(
										UtilgetValue.getQuestStr(8, ce.getId(),
												String.valueOf(currentSeek),
												String.valueOf(type)),
										"info-Videoplay-onstop", 3, 2000);
							}
						};
						MainThread.addTask(task);
					}
					}
				}
			}
			}
		}

		/**
		 * Returning false makes MediaPlayer call onCompletion, which applies the checks above.
		 */
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}

		/**
		 * Reads the duration from the activity's current player to size the seek bar and total
		 * label. After a stop, it seeks back to the saved position before playing.
		 */
		public void onPrepared(MediaPlayer mp) {
			Logger.i("info-MediaPlayer", "onPrepared触发了");
			mpOk = true;
			isFinish = false;
			tv_total.setText(UtilDate.dateFormat(VideoplayActivity.this.mp.getDuration()));
			seek.setMax(VideoplayActivity.this.mp.getDuration());
			if (isOnStop) {
				isOnStop = false;
				VideoplayActivity.this.mp.seekTo(currentSeek);
			}
			play();
		}

		/**
		 * Shows the spinner for the duration of a buffering stall; returning false leaves the
		 * event unconsumed.
		 */
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				pb.setVisibility(View.VISIBLE);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				pb.setVisibility(View.INVISIBLE);
				break;
			}
			return false;
		}

		// 当前拖动进度结束
		public void onSeekComplete(MediaPlayer mp) {
			pb.setVisibility(View.INVISIBLE);

		}

		// 更新缓冲
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The percent from MediaPlayer is shown as-is with a percent sign.
			pb_num.setText(percent + "%");
		}

	}
}
