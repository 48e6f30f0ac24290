package com.umeng.analytics;

import android.content.Context;

/**
 * 替身: 友盟统计SDK(MobclickAgent)。此处拿不到友盟的SDK,统计服务也不重建;
 * 这里只记下最后一次的事件,不向外发送任何数据。
 */
public class MobclickAgent {
	private static String lastEvent;

	/**
	 * Empty in this stub, while Umeng's SDK records the start of a session here.
	 */
	public static void onResume(Context context) {
	}

	public static void onResume(Context context, String appkey, String channel) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		lastEvent = eventId;
	}
}
