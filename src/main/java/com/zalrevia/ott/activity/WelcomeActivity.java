/*
 * Splash screen that shows a stored or bundled background image, then checks for an update on a
 * worker thread. Depending on the result, it either offers to install an already downloaded and
 * MD5-checked package or goes on to load home data. Home loading fetches and parses the start
 * request, starts loading the welcome image, waits four seconds and opens CourseActivity; on
 * failure it shows a toast and finishes. Worker threads post numbered messages to Handlers created
 * on the main thread, and those Handlers do all the dialog, view and navigation work.
 */
package com.zalrevia.ott.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lecloud.common.cde.LeCloud;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.base.DownloadService;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.dialog.UtilDialog;
import com.zalrevia.ott.entity.UpdateDBEntity;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.notify.UMPushService;
import com.zalrevia.ott.util.file.UtilImage;
import com.zalrevia.ott.util.file.UtilMac;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.file.UtilPackage;
import com.zalrevia.ott.util.file.UtilSharedPreferences;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.ApkUpdateBDAO;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.self.UtilUpdate;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.util.string.UtilFileName;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.util.thread.UtilSleep;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

import java.io.File;
import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Welcome image descriptor built when home data arrives; onDestroy hands it to
	 * removeSetImageView so a late download result no longer targets img. It stays null if no icon
	 * URL was parsed.
	 */
	protected BeanImage bean;
	private ImageView img;
	/**
	 * When true, onKeyDown swallows the Back key; while false, Back gets default handling.
	 */
	private boolean isShowPb = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Makes the base class's network observer show or dismiss the shared network dialog
		// instead of calling the empty hasConnect/disConnect. Binding happens in onStart, after
		// this runs.
		isUnifyProgressing = true;
		initView();

		checkUpdate();

		// Failures starting the push service or initialising LeCloud are only logged, so the
		// splash still proceeds.
		try {
			// 友盟推送
			Intent it = new Intent(this, UMPushService.class);
			startService(it);
			LeCloud.init(this.getApplicationContext());
		} catch (Exception e) {
			Logger.e("info-welcome-umPush", e);
		}

	}

	private void checkUpdate() {
		// Message 1 means a verified package is ready to install; message 2 means continue to
		// loadHome.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					View.OnClickListener bo = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							// Yes: look up the record for the advertised version again, install
							// from its path, and finish the splash so home is not loaded. The
							// dialog travels in the button's tag and is dropped after dismissing.
							case R.id.bt_yes_dialog:
								ApkUpdateBDAO db = ApkUpdateBDAO
										.getInstance(WelcomeActivity.this);
								UpdateDBEntity entity = db.query(UtilJson
										.getUpdate().getVersion());
								UtilPackage.installApk(WelcomeActivity.this,
										entity.getPath(),
										ValueStatic.fileSavePath);
								((Dialog) v.getTag()).dismiss();
								v.setTag(null);
								finish();
								break;
							// No: start up normally and leave the downloaded package in place.
							case R.id.bt_no_dialog:
								loadHome();
								((Dialog) v.getTag()).dismiss();
								v.setTag(null);
								break;

							}
						}
					};
					UtilDialog.createNotiDownload(WelcomeActivity.this,
							bo, "发现新版本，已经为您下载完毕，直接安装即可!").show();
					break;
				case 2:
					loadHome();
					break;
				}
			}
		};

		new BaseThread() {
			public void run() {
				super.run();
				// Results 1 and 2 take the same update path; 0 clears stored packages; any other
				// value only continues to home.
				int i = UtilUpdate.update(WelcomeActivity.this);
				if (i == 2 || i == 1) {
					ApkUpdateBDAO db = ApkUpdateBDAO
							.getInstance(WelcomeActivity.this);
					UpdateDBEntity entity = db.query(UtilJson.getUpdate()
							.getVersion());
					// DownloadService sets state 1 when a download completes, so a missing record
					// or any other state means no finished file: continue start-up and (re)start
					// the background download.
					if (entity == null || entity.getState() != 1) {
						Message.obtain(handler, 2).sendToTarget();
						startService(new Intent(WelcomeActivity.this, 
								DownloadService.class));
					} else {
						File file = new File(ValueStatic.fileSavePath,
								entity.getPath());
						// The record says finished but the file is gone, so download again.
						if (!file.exists()) {
							Message.obtain(handler, 2).sendToTarget();
							startService(new Intent(WelcomeActivity.this, 
									DownloadService.class));
						} else {
							String md5 = MD5Security.check(file);
							// 检查md5
							Logger.i("info-update-md5", md5 + "___"
									+ UtilJson.getUpdate().getFileMd5());
							// Only a file whose MD5 equals the update info's fileMd5 is offered;
							// on a mismatch, DownloadService deletes the old file and record and
							// downloads afresh.
							if (md5.equals(UtilJson.getUpdate().getFileMd5())) {
								Message.obtain(handler, 1).sendToTarget();
							} else {
								Message.obtain(handler, 2).sendToTarget();
								startService(new Intent(WelcomeActivity.this, 
										DownloadService.class));
							}
						}
					}
				} else if (i == 0) {
					// With no update pending, each recorded package file is deleted in its own try
					// so one failure does not stop the rest, then every record is removed.
					Message.obtain(handler, 2).sendToTarget();

					ApkUpdateBDAO db = ApkUpdateBDAO
							.getInstance(WelcomeActivity.this);
					ArrayList<UpdateDBEntity> list = db.findAll();
					for (UpdateDBEntity u : list) {
						try {
							File file = new File(ValueStatic.fileSavePath,
									u.getPath());
							file.delete();
						} catch (Exception e) {
							Logger.e("info-welcome-delete", e);
						}
					}
					db.deleteAll();

				} else {
					Message.obtain(handler, 2).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Detach img from any pending welcome-image download before the base class clears its map.
		this.removeSetImageView(bean, img);
		super.onDestroy();
	}

	private void initView() {

		img = (ImageView) findViewById(R.id.bg_welcome);
		TextView tv = (TextView) this.findViewById(R.id.tv_version_welcome);
		tv.setText("V" + ValueStatic.V_version);

		try {
			// The path is stored by downloadsucceedCallback on an earlier run; if it is missing or
			// the file can't be decoded, the bundled drawable is shown, and any exception is only
			// logged.
			String path = UtilSharedPreferences.getString(this, "welcomeImage");
			Bitmap bm = UtilImage.getFileBitmap(path);
			if (bm == null) {
				img.setImageResource(R.drawable.hy);
			} else {
				img.setImageBitmap(bm);
			}
		} catch (Exception e) {
			Logger.e("info-welcome", e);
		}

		UtilMac.CleanScreenInfo();
		Logger.i("info-dpi",
				UtilMac.getScreenInfo(this).getScreenWidth() + "x"
						+ UtilMac.getScreenInfo(this).getScreenHeight());
	}

	/**
	 * Left empty because isUnifyProgressing is true, so the base observer never calls these.
	 */
	@Override
	public void hasConnect() {

	}

	@Override
	public void disConnect() {
	}

	@Override
	protected void downloadsucceedCallback(BeanImage bean) {
		// Called by the base handler for both an existing local file and a finished download,
		// because bean has its callback flag set; initView shows the saved path on the next
		// launch.
		UtilSharedPreferences.put(this, "welcomeImage", bean.getLocalPath());
	}

	@Override
	protected void downloadFailCallback(BeanImage bean) {
	}

	private void loadHome() {

		// 11 starts loading the welcome image, 22 opens the course screen, and 33 reports a failed
		// request or parse.
		Handler h = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 11:
					if (!TextUtils.isEmpty(UtilJson.welcome_iconUrl)) {
						
						// The callback flag makes the base report success here; the local path
						// from UtilFileName lets setBitmap use an already saved file instead of
						// downloading.
						bean = new BeanImage();
						bean.setCallBack(true);
						bean.setImgUrl(UtilJson.welcome_iconUrl);
						String localPath = UtilFileName.getImgFileName(bean);
						bean.setLocalPath(localPath);
						setBitmap(img, bean);
					}

					break;

				case 22:// 成功
					if (isFinishing()) {// 等待时用户已按返回键离开
						break;
					}
					Intent intent = new Intent(WelcomeActivity.this,
							CourseActivity.class);
					startActivity(intent);
					finish();
					break;
				case 33:
					Toast.makeText( WelcomeActivity.this,
							"无法连接服务器!请检查网络!", Toast.LENGTH_LONG).show();
					// On failure the splash closes and nothing else opens.
					finish();
					break;

				}
			}
		};

		new ThreadDownload() {
			public void run() {
				super.run();

				String url = UtilgetValue.getQuestStr(0);
				String result = UtilNet.getResponseFromUrlByGET(url,
						"info-main-request", 5, 5000);

				// Any exception in this block, from parsing or the later steps, sends message 33
				// instead of 22.
				try {
					UtilJson.parseHome(result);
					
					// Sent before the uid is read, so the image load starts on the main thread
					// while this thread continues.
					Message.obtain(h, 11).sendToTarget();
					ValueStatic.V_uid = UtilJson.user.getUid();

					// 记录启动次数
					UtilCount.onEvent(WelcomeActivity.this, "1",
							"ott_launch_count");
					UtilSharedPreferences.put(WelcomeActivity.this, "uid=",
							ValueStatic.V_uid);
					// Holds the splash for 4000 ms after the data arrives before switching
					// screens.
					UtilSleep.sleep(4000);
					Message.obtain(h, 22).sendToTarget();
				} catch (Exception e) {Logger.e("info-home", e);
					Message.obtain(h, 33).sendToTarget();
				}

			}
		}.start();
	}

	/*
	 * 处理返回键的逻辑判断
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while isShowPb is true; every other case uses the default
		// handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowPb) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		} else
			return super.onKeyDown(keyCode, event);
	}
}
