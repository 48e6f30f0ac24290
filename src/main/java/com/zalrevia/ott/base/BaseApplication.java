/*
 * Keeps a list of live BaseActivity instances so the app can finish them all at once. It also
 * checks whether another package's activity tops the running tasks. addActivity and removeActivity
 * keep the list in step with activities, and exitSys drains it; all three lock on the application.
 */
package com.zalrevia.ott.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.zalrevia.ott.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
	private ArrayList<BaseActivity> acts = new ArrayList<BaseActivity>();

	boolean isExitApp = false;
	boolean isFristActivity = true;

	public synchronized void exitSys() {
		Logger.i("info-exitSys", "退出应用！执行！");
		isExitApp = true;
		isFristActivity = true;
		// Each activity is removed before finish is called, so an exception from finish is logged
		// and the loop still moves on to the next one.
		while (acts.size() > 0) {
			try {
				BaseActivity temp = acts.remove(0);
				temp.finish();
			} catch (Exception e) {
				Logger.e("info-exitSys", e);
			}
		}
	}

	public synchronized void addActivity(BaseActivity activity) {
		acts.add(activity);
		Logger.i("info-Activity", "当前开启的Activity:" + acts.size());
	}

	public synchronized void removeActivity(BaseActivity activity) {
		acts.remove(activity);
		Logger.i("info-Activity", "当前开启的Activity:" + acts.size());
		// Emptying the list resets isFristActivity to true, the same reset exitSys performs.
		if (acts.isEmpty()) {
			isFristActivity = true;
		}
	}

	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched. The result is true only when its top activity
		// belongs to another package; an empty task list gives false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
