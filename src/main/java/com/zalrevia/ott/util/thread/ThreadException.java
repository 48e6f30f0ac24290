/*
 * Logs every uncaught throwable through Logger.e and ignores the thread it came from.
 */
package com.zalrevia.ott.util.thread;

import com.zalrevia.ott.util.log.Logger;

public class ThreadException implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e("info-global-Exception", ex);
	}
}
