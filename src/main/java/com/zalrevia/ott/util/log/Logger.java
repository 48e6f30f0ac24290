/*
 * Mirrors android.util.Log's tag-and-message methods, but each call first checks the constant
 * isDebug. While it is false, every method does nothing.
 */
package com.zalrevia.ott.util.log;

import android.util.Log;

public class Logger {
	/**
	 * Set to true to forward all calls to android.util.Log; as a compile-time constant, false lets
	 * the guarded calls be compiled out.
	 */
	private final static boolean isDebug=false;
	public static void v(String where, String msg) {
		if (isDebug) {
			Log.v(where, msg);
		}
	}
	
	public static void d(String where, String msg) {
		if (isDebug) {
			Log.d(where, msg);
		}
	}
	
	public static void i(String where, String msg) {
		if (isDebug) {
			Log.i(where, msg);
		}
	}
	
	public static void w(String where, Throwable t) {
		if (isDebug) {
			Log.w(where, t);
		}
	}
	
	public static void w(String where, String msg) {
		if (isDebug) {
			Log.w(where, msg);
		}
	}
	
	public static void w(String where, String msg, Exception e) {
		if (isDebug) {
			Log.w(where, msg, e);
		}
	}
	
	public static void e(String where, Throwable t) {
		if (isDebug) {
			// Log.e has no tag-and-throwable overload, so an empty message is passed.
			Log.e(where, "",t);
		}
	}

	public static void e(String where, String msg) {
		if (isDebug) {
			Log.e(where, msg);
		}
	}
	
}
