/*
 * Stands in for the TV box under Robolectric, keeping its own stack of ActivityControllers for the
 * activities the app starts. serve turns what the shadow application recorded (started services
 * and activities, finished activities, newly shown dialogs, a new video SurfaceView) into
 * lifecycle calls, focus and surface callbacks. pump, idle, key and network all end in serve, so
 * screens change only through them. pump keeps the main looper's clock in step with wall-clock
 * time and draws a frame each step so view animations advance.
 */
package com.zalrevia.ott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevia.ott.base.NetService;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.value.ValueStatic;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 宿主(电视盒子)在 Robolectric 下要做的事: 启动桌面上的入口 Activity, 绑定和启动应用要的服务,
 * 启动应用要的 Activity, 让图片和视频能加载, 发送遥控器按键, 开关网络。
 */
public class Host {
	/** 每个视频的长度(毫秒) */
	public static final int VIDEO_MS = 60000;
	/**
	 * Granularity in milliseconds of pump's sleeps and of await's polling.
	 */
	private static final int STEP = 50;

	public final Application app = RuntimeEnvironment.getApplication();
	/** 应用要求启动的外部 Activity(安装器、支付应用等) */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * Controllers of the app's own activities, with the top one last; serve removes entries whose
	 * activity is finishing.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Dialog ViewRootImpls and SurfaceViews serve has already handled, so each gets focus or
	 * surface callbacks only once.
	 */
	private final List<Object> surfaced = new ArrayList<Object>();
	/**
	 * Wall-clock time of the last key; it is 0 before any key, so the first key never waits.
	 */
	private long lastKey = 0;
	private android.graphics.Canvas canvas;

	/**
	 * Leaves touch mode so views take focus as on a D-pad device, then sets up the service,
	 * storage, media and network, so it has to run before launch.
	 */
	public Host() throws Exception {
		// androidx.test 的 monitor 只在运行时的类路径上
		((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
				.getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
		// A real NetService instance is created, and its binder is returned to any bindService
		// call for that component.
		NetService net = Robolectric.buildService(NetService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetService.class),
				net.onBind(null));
		// Registers 100000 total, free and available blocks for imageSave, so space checks on that
		// path find room.
		ShadowStatFs.registerStats(ValueStatic.imageSave, 100000, 100000, 100000);
		// Every data source reports a 60 s duration and a 300 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 300));
		// 视图动画像在设备上一样由绘制推动(见 frame), 结束后离开的 View 才会被移走
		ShadowView.setUseRealViewAnimations(true);
		network(true);
	}

	/** 像桌面一样启动入口 Activity */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		app.startActivity(intent);
		serve();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** 按主页键离开最上面的 Activity, 再从桌面回到它 */
	public void leaveAndReturn() {
		// Throws when the stack is empty; idle then runs what the lifecycle calls posted.
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.pause().stop();
		c.restart().resume();
		idle();
	}

	/** 真实时间过去 ms 毫秒, 主线程的时钟一起前进 */
	public void pump(long ms) {
		long start = System.currentTimeMillis();
		long done = 0;
		// Each step sleeps STEP ms, then advances the main looper by the wall time that really
		// passed since the last advance; pump(120) runs three steps of about 50 ms and so can
		// overrun ms by part of a step.
		while (done < ms) {
			try {
				Thread.sleep(STEP);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			long now = System.currentTimeMillis() - start;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
			done = now;
			// serve picks up whatever the due tasks started, and frame lets animations progress.
			serve();
			frame();
		}
	}

	/** 像设备一样画一帧, 视图动画随时间进行直到结束 */
	private void frame() {
		// Nothing is drawn while the stack is empty; the dialog is drawn after the activity, so it
		// lands on top.
		if (top() != null) {
			if (canvas == null) {
				canvas = new android.graphics.Canvas(
						android.graphics.Bitmap.createBitmap(1280, 720, android.graphics.Bitmap.Config.ARGB_8888));
			}
			draw(top().getWindow().getDecorView(), canvas);
			Dialog d = dialog();
			if (d != null) {
				draw(d.getWindow().getDecorView(), canvas);
			}
		}
	}

	private static void draw(View decor, android.graphics.Canvas canvas) {
		// 视图动画按窗口的绘制时间走, 设备上由 ViewRootImpl 每帧设置
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		// A decor without attachInfo is not attached to a window and is skipped.
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			decor.draw(canvas);
		}
	}

	/** 等到 check 为真, 最多 ms 毫秒 */
	public boolean await(long ms, java.util.function.BooleanSupplier check) {
		long end = System.currentTimeMillis() + ms;
		// The check runs before any pump, so a condition that is already true returns at once
		// without moving the clock; false comes back once ms of wall time have passed.
		while (!check.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pump(STEP);
		}
		return true;
	}

	/** 只执行主线程上已到时的任务, 时钟不动 */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		serve();
	}

	/** 遥控器按一个键(按下再松开) */
	public void key(int keyCode) {
		// 按键间隔: CourseActivity 会忽略 500ms 内的第二个按键
		long wait = lastKey + 550 - System.currentTimeMillis();
		if (wait > 0) {
			pump(wait);
		}
		// Uses the dialog window when a dialog is showing, else the top activity's; with neither,
		// this throws.
		View decor = focusedWindow();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, action, keyCode, 0));
			// Idle runs after both the down and the up, so the down's handlers finish before the
			// up arrives.
			idle();
		}
		lastKey = System.currentTimeMillis();
	}

	/** 盒子的网络断开或恢复 */
	public void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On gives a connected ethernet network; off leaves no active network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The broadcast makes the app's receivers read the state again, and idle delivers it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** 正在显示的对话框, 没有时为 null */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Looks at the newest shown dialog first, skipping any that is no longer showing or whose
		// owning activity is destroyed.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && !ownerDestroyed(shown.get(i).getContext())) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** 对话框的窗口随它所属的 Activity 一起关闭 */
	private static boolean ownerDestroyed(Context c) {
		// Unwraps ContextWrappers until an Activity turns up; a context with no activity
		// underneath gives false.
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity && ((Activity) c).isDestroyed();
	}

	/** 最后一个 Toast 的文字 */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A toast without a custom view carries plain text; otherwise the last text inside its
		// view is taken, judged by each view's own visibility rather than isShown.
		if (t.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		List<String> texts = new ArrayList<String>();
		texts(t.getView(), texts, false);
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	/** view 下所有可见的文字 */
	public static void texts(View v, List<String> out, boolean shownOnly) {
		// With shownOnly, isShown also needs every ancestor to be visible; without it only the
		// view's own visibility counts. Either way, the whole subtree of a hidden view is skipped.
		if (shownOnly ? !v.isShown() : v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out, shownOnly);
			}
		}
	}

	public View focusedWindow() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private void serve() {
		Intent intent;
		// Each started service gets a fresh instance that is built, created and given startCommand
		// with flags 0 and startId 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(classOf(intent).asSubclass(android.app.Service.class), intent).create()
					.startCommand(0, 1);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			// An intent without a component targets another app, so it is recorded in outside and
			// not started.
			if (intent.getComponent() == null) {
				outside.add(intent);
				continue;
			}
			// Follows the lifecycle order of a device: pause the old top, set up and focus the new
			// one, then stop the old top; an old top that is finishing gets neither call.
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null && !below.get().isFinishing()) {
				below.pause();
			}
			ActivityController<? extends Activity> c = Robolectric
					.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup();
			stack.add(c);
			focus(c.get().getWindow().getDecorView());
			if (below != null && !below.get().isFinishing()) {
				below.stop();
			}
		}
		// Walking from the top down keeps the indices valid while removing; the uncovered activity
		// is restarted and resumed only when the removed one was on top.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				c.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
		Dialog d = dialog();
		// 对话框每次显示都是一个新窗口
		if (d != null && !surfaced.contains(d.getWindow().getDecorView().getViewRootImpl())) {
			// Keyed by ViewRootImpl, so a dialog shown again in a new window gets focus again.
			surfaced.add(d.getWindow().getDecorView().getViewRootImpl());
			focus(d.getWindow().getDecorView());
		}
		if (top() != null) {
			// The first time the top activity has sv_videoplay, every callback on its holder gets
			// surfaceCreated, then surfaceChanged at 1280x720 with format 0.
			SurfaceView sv = top().findViewById(R.id.sv_videoplay);
			if (sv != null && !surfaced.contains(sv)) {
				// 视频的 Surface 准备好了
				surfaced.add(sv);
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, 0, 1280, 720);
				}
			}
		}
	}

	/**
	 * Reports window focus gained to the view root of the decor.
	 */
	private static void focus(View decor) {
		((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// Loads the component's class by name, and an unknown class becomes a
			// RuntimeException; callers pass only intents that have a component.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** 屏幕上的内容: Activity、焦点、可见的文字、对话框、最后的 Toast */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("activity: ").append(a == null ? "-" : a.getClass().getSimpleName()).append('\n');
		if (a != null) {
			View f = focusedWindow().findFocus();
			// Focus is named by resource entry or class name, followed by its quoted text when it
			// is a TextView.
			sb.append("focus: ").append(f == null ? "-" : name(f)
					+ (f instanceof TextView ? " \"" + ((TextView) f).getText().toString().trim() + "\"" : ""))
					.append('\n');
			List<String> texts = new ArrayList<String>();
			texts(a.getWindow().getDecorView(), texts, true);
			sb.append("texts: ").append(texts).append('\n');
		}
		Dialog d = dialog();
		if (d != null) {
			List<String> texts = new ArrayList<String>();
			texts(d.getWindow().getDecorView(), texts, true);
			sb.append("dialog: ").append(texts).append('\n');
		}
		sb.append("toast: ").append(toast() == null ? "-" : toast()).append('\n');
		if (!outside.isEmpty()) {
			Intent i = outside.get(outside.size() - 1);
			// Only the newest outside intent is shown, by its action, MIME type and data.
			sb.append("handed to another app: ").append(i.getAction()).append(' ').append(i.getType()).append(' ')
					.append(i.getData()).append('\n');
		}
		return sb.toString();
	}

	/** 截屏(Activity 和其上的对话框)存为 PNG */
	public void screenshot(java.io.File file) throws java.io.IOException {
		View decor = top().getWindow().getDecorView();
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bm);
		draw(decor, canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// Centres the dialog: a 600x400 dialog over a 1280x720 decor is shifted by (340, 160).
			canvas.translate((bm.getWidth() - dv.getWidth()) / 2, (bm.getHeight() - dv.getHeight()) / 2);
			draw(dv, canvas);
		}
		file.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * App resource ids carry package byte 0x7f, as in 0x7f0a0012 >>> 24 = 0x7f; NO_ID (-1) gives
	 * 0xff and falls back to the class name.
	 */
	private static String name(View v) {
		// 代码里生成的 id 不在资源表中
		return (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId())
				: v.getClass().getSimpleName();
	}
}
