/*
 * Runs tasks on one shared five-thread pool, created on first submit. Image downloads are first
 * checked against tableThread, so each URL is queued at most once while its entry remains; nothing
 * here removes entries.
 */
package com.zalrevia.ott.util.thread;

import com.zalrevia.ott.bean.BeanImage;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainThread {
	public static Hashtable<String, String> tableThread = new Hashtable<String, String>();// 存放已提交下载的图片地址及对应的线程类名
	private static ExecutorService mExecutorService = null;

	private static void initExecutorService() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(5);
		}
	}

	private static void runThread(Runnable runnable) {
		initExecutorService();
		mExecutorService.execute(runnable);
	}

	public static void addTask(Runnable runnable) {
		initExecutorService();
		mExecutorService.execute(runnable);
	}

	/**
	 * Static synchronization makes the check-then-put atomic among downloadImg callers, so two
	 * racing calls for one URL start one download.
	 */
	public synchronized static void downloadImg(BeanImage beanImage) {
		if (beanImage != null && beanImage.getImgUrl() != null
		    && !tableThread.containsKey(beanImage.getImgUrl())) {
			tableThread.put(beanImage.getImgUrl(),
			    ThreadDownloadImg.class.getName());
			runThread(new ThreadDownloadImg(beanImage));
		}
	}

}
