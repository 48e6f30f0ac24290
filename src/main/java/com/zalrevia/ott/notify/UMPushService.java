/*
 * Enables the Umeng PushAgent when the service is created. onBind returns null, so clients can
 * start this service but not bind to it.
 */
package com.zalrevia.ott.notify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.message.PushAgent;

/**
 * 友盟推送服务
 */
public class UMPushService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		PushAgent.getInstance(this).enable();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
