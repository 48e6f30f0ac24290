/*
 * Asks the server to award points for an action code on a single worker thread and shows its reply
 * as a popup. The first integralAction call creates the one-thread pool and a Handler; each call
 * records its Context and queues a Work. That Work fetches and parses the reply and posts to the
 * Handler, which shows the popup on the latest recorded Context. The Handler binds to the first
 * caller's Looper, so that call must come from a Looper thread.
 */
package com.zalrevia.ott.util.self;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrevia.ott.entity.AddIntegralEntity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.view.UtilPopWin;
import com.zalrevia.ott.value.UtilgetValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UtilIntegral {

	private static Handler handler;
	private static Context context;// 最近一次调用的界面, 弹窗显示在它上面
	private static ExecutorService pool;

	/**
	 * Null until the first integralAction call.
	 */
	public static ExecutorService getPool() {
		return pool;
	}

	public static void integralAction(final Context con, String code) {
		context = con;
		// This single check also guards creation of the pool, so both are made once.
		if (handler == null) {
			pool = Executors.newFixedThreadPool(1);
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// Sent by Work when the phone-binding code's reply needs no message of its
					// own.
					case 103: {
						UtilPopWin.show(context, "绑定成功!");
					}
						break;

					// Work sends what 1 with the text to show in obj.
					default:
						UtilPopWin.showAt(context, (String) msg.obj, 0.6335f,
								0.1184f);
						break;
					}
				};
			};
		}

		pool.execute(new Work(code));
	}

	private final static class Work implements Runnable {
		private String code;

		public Work(String code) {
			this.code = code;
		}

		@Override
		public void run() {
			String quest = UtilgetValue.getQuestStr(13, code);
			String result = UtilNet.getResponseFromUrlByGET(quest,
					"info-UtilIntegral-addIntegral", 2, 1000);
			try {
				AddIntegralEntity entity = UtilJson.parseAddIntegral(result);
				// A reply's own text takes priority over the per-code handling below.
				if (entity.isShow()) {
					Message.obtain(handler, 1, entity.getShowStr()).sendToTarget();
				} else {
					if (AddIntegralEntity.CODE_BIND_PHONE.equals(code)) {
						Message.obtain(handler, 103).sendToTarget();
					} else if (AddIntegralEntity.CODE_PAYFOR.equals(code)) {

					} else if (AddIntegralEntity.CODE_LOGIN.equals(code)) {

					}
				}
			} catch (Exception e) {
				// Any exception from parsing or posting is only logged, so no popup appears.
				Logger.e("info-UtilIntegral-Json", e);
			}

		}

	}

}
