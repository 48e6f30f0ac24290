/*
 * Started service that downloads the package described by UtilJson.getUpdate() into
 * ValueStatic.fileSavePath and tracks it in ApkUpdateBDAO. onCreate starts a worker that replaces
 * the version's record with a fresh state-0 one and calls downloadApk with the handler. The
 * handler logs progress and, on completion, sets the record to state 1, which WelcomeActivity
 * checks on the next launch, then stops the service. A "stop" broadcast also stops it.
 */
package com.zalrevia.ott.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalrevia.ott.entity.UpdataEntity;
import com.zalrevia.ott.entity.UpdateDBEntity;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.ApkUpdateBDAO;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.DownloadApk;
import com.zalrevia.ott.value.ValueStatic;

import java.io.File;

public class DownloadService extends Service {

	private Handler handler;
	private UpdataEntity up;
	private UpdateDBEntity entity;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable, so it runs only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("info-downloadService", "后台下载服务启动!");

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 678: // 下载进度
					// Logs arg1 over arg2 as a percentage; the double cast avoids integer
					// division, so 512 of 2048 logs 25.0%.
					Logger.i("info-download-progress", (double) msg.arg1 * 100
							/ msg.arg2 + "%");

					break;
				case 5543: // 下载完成
					Logger.i("info-download-progress", "下载完毕");
					ApkUpdateBDAO db = ApkUpdateBDAO
							.getInstance(DownloadService.this);
					// entity is set by the worker before the download starts, so it is present
					// when completion arrives.
					entity.setState(1);
					db.update(entity);
					stopSelf();
					break;
				}
			}
		};

		new DownloadApk() {
			public void run() {
				super.run();
				up = UtilJson.getUpdate();
				String version = up.getVersion();
				ApkUpdateBDAO db = ApkUpdateBDAO.getInstance(DownloadService.this);
				entity = db.query(version);
				// An existing record for this version has its file deleted and is replaced, so
				// every download starts from a new state-0 record.
				if (entity == null) {
					int id = db.add(version, up.getApkName());
					entity = new UpdateDBEntity(id, version,up.getApkName(),0);
				}else{
					File file = new File(ValueStatic.fileSavePath,entity.getPath());
					file.delete();
					db.delete(entity.get_id());
					int id = db.add(version, up.getApkName());
					entity = new UpdateDBEntity(id, version,up.getApkName(),0);
				}
				
				// The target is built by concatenation, so fileSavePath must end with a separator
				// to match the File(fileSavePath, name) lookups used elsewhere.
				downloadApk(up.getApkUrl(), ValueStatic.fileSavePath + up.getApkName(),
						handler,false);
			}
		}.start();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		IntentFilter filter = new IntentFilter();
		filter.addAction("stop");
		// Registered when a start arrives; onDestroy unregisters it.
		registerReceiver(mBroadcastReceiver, new IntentFilter(filter));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		Logger.i("info-downloadService", "后台下载服务结束!");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null || action.equals(""))
				return;
			if (action.equals("stop")) {
				stopSelf();
			}
		}
	};
}
