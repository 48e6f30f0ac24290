/*
 * Shows short toasts through one shared custom view. init inflates toast_common into a static
 * Toast, and each show call rewrites the text_title TextView before showing it again.
 */
package com.zalrevia.ott.util.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevia.ott.jdegdq.R;

/***
 * @Description:信息显示框的弹出类
 */
public class UtilToast {

	private static View layout;
	private static Toast mToast;

	/**
	 * Each new instance replaces the shared static view and toast, and the instance itself is not
	 * kept. Because layout and mToast are set only here, init must run before show.
	 */
	public UtilToast(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.toast_common, null);
		mToast = new Toast(context);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(layout);
	}
	
	/**
	 * @Description:初始化操作
	 * @param context
	 */
	public static void init(Context context){
		
		// Only the constructor's side effects on the static fields matter here.
		new UtilToast(context);
	}

	/**
	 * @Description:依据文本内容弹出Toast信息
	 * @param str
	 */
	public static void show(String str) {
		
		((TextView) layout.findViewById(R.id.text_title)).setText(str + "");
		mToast.show();
	}
	
	/**
	 * @Description:依据资源ID弹出Toast信息
	 * @param id
	 */
	public static void show(int id) {
		
		((TextView) layout.findViewById(R.id.text_title)).setText(id);
		// setText(int) treats id as a string resource ID, not as a number to display.
		mToast.show();
	}
	
	
	
	/**
	 * @param con
	 * @param str
	 * @Description:空实现，不显示任何信息
	 */
	public static void showToast(Context con, String str) {
	}
}
