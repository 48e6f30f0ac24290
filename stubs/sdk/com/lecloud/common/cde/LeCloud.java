package com.lecloud.common.cde;

import android.content.Context;

/**
 * 替身: 乐视云的CDE引擎(LeCloud)。此处拿不到乐视云的SDK,引擎不重建;
 * 这里只记住是否已初始化。
 */
public class LeCloud {
	private static boolean inited = false;

	public static void init(Context context) {
		inited = true;
	}

	public static void destory() {
		inited = false;
	}
}
