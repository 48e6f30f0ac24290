package com.umeng.message;

import android.content.Context;

/**
 * 替身: 友盟推送SDK(PushAgent)。此处拿不到友盟的SDK,推送服务也不重建;
 * 这里只记住推送是否开启。
 */
public class PushAgent {
	private static PushAgent instance;
	private boolean enabled = false;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}
}
