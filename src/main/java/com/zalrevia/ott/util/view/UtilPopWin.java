/*
 * Shows short text messages drawn as outlined text: two TextViews are stacked in a FrameLayout,
 * the first painted bold with fill-and-stroke in one color and the second painted plainly on top
 * in another, so the string gets a colored border. The public show and showAt pass that frame to a
 * Toast, and showAt places it by fractions of the screen size. The private show queues a Work on a
 * single-thread executor, which posts message 1 so showPop adds a full-screen overlay with a
 * rising, fading text, waits 1700 ms, then posts message 2 so dismissPop removes it. showPopWindow
 * does the same with a PopupWindow that dismisses itself when its animation ends. The views,
 * animation and layout parameters are static, built on first use and reused by later calls.
 */
package com.zalrevia.ott.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.thread.UtilSleep;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description:弹出信息显示框工具类
 * 
 */
public class UtilPopWin {

	/**
	 * frame holds the two text layers; outerFrame is the full-screen root that showPop adds to the
	 * WindowManager, so the inner frame can be placed by its margins.
	 */
	private static FrameLayout frame, outerFrame;
	private static TextView outlineText, fillText;
	private static FrameLayout.LayoutParams frameParams;
	private static WindowManager.LayoutParams layoutParams;
	private static AnimationSet animSet;
	private static Handler handler;
	private static ExecutorService executor;
	/**
	 * In milliseconds: the upward move runs 1500, the fade runs 1000 (duration - 500), and Work
	 * waits 1700 (duration + 200) before removing the overlay.
	 */
	private static final int duration = 1500;
	private static PopupWindow popup;

	/**
	 * 在屏幕的原始位置显示文字，左上角为原点，x,y表示百分比
	 */
	public static void showAt(Context con, String str,float x,float y) {
		// Built once with the first caller's Context and text size 32; later calls only replace
		// the text.
		if (frame == null) {
			frame = new FrameLayout(con);
			fillText = new TextView(con);
			fillText.setGravity(Gravity.CENTER);
			fillText.setTextColor(Color.parseColor(con
					.getString(R.color.pop_text2)));
			fillText.setTextSize(32);

			outlineText = new TextView(con);
			outlineText.setGravity(Gravity.CENTER);
			outlineText.setTextColor(Color.parseColor(con
					.getString(R.color.pop_text1)));
			outlineText.setTextSize(32);

			// A stroke of width 3 with FILL_AND_STROKE thickens the glyphs, so this layer shows as
			// a border around the thinner fillText glyphs.
			final TextPaint paint = outlineText.getPaint();
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);

			// Order matters: views added later draw on top, so the thick outline must go in before
			// the fill.
			frame.addView(outlineText);
			frame.addView(fillText);
		}

		outlineText.setText(str);
		fillText.setText(str);
		
		Toast toast = new Toast(con);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(frame);
		DisplayMetrics dm=con.getResources().getDisplayMetrics();
		
		// Fractions become pixel offsets from the top-left corner, truncated by the cast; on a
		// 1920x1080 screen, x = 0.5 and y = 0.25 give an offset of 960, 270.
		int xPixel = (int) (dm.widthPixels * x);
		int yPixel = (int) (dm.heightPixels * y);
		toast.setGravity(Gravity.LEFT | Gravity.TOP , xPixel, yPixel);
		toast.show();
	}

	
	/**
	 * 以默认位置显示提示文字
	 */
	public static void show(Context con, String str) {
		// Same construction as in showAt; whichever method runs first builds the shared frame.
		if (frame == null) {
			frame = new FrameLayout(con);
			fillText = new TextView(con);
			fillText.setGravity(Gravity.CENTER);
			fillText.setTextColor(Color.parseColor(con
					.getString(R.color.pop_text2)));
			fillText.setTextSize(32);

			outlineText = new TextView(con);
			outlineText.setGravity(Gravity.CENTER);
			outlineText.setTextColor(Color.parseColor(con
					.getString(R.color.pop_text1)));
			outlineText.setTextSize(32);

			final TextPaint paint = outlineText.getPaint();
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);

			frame.addView(outlineText);
			frame.addView(fillText);
		}

		outlineText.setText(str);
		fillText.setText(str);

		Toast toast = new Toast(con);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(frame);
		toast.show();
	}

	

	/**
	 * The executor has one thread, and each Work occupies it for about 2000 ms, so requests made
	 * close together are shown one after another instead of overlapping.
	 */
	private static void show(Context con, String str, View v, int x, int y) {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					final Work work = (Work) msg.obj;
					switch (msg.what) {
					case 1:

						// The view is held weakly; if it has been collected by the time message 1
						// arrives, nothing is shown, but message 2 still arrives later.
						if (work.wr.get() != null) {
							try {
								showPop(work.con, work.str,
										work.wr.get(), work.x, work.y);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					// Exceptions from removal are printed and swallowed so they never propagate
					// out of handleMessage.
					case 2:
						try {
							dismissPop(work.con);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				};
			};
		}

		if (executor == null) {
			executor = Executors.newFixedThreadPool(1);
		}
		executor.execute(new Work(con, str, v, x, y));

	}

	/**
	 * Carries one request from the caller to the handler; run executes on the executor thread and
	 * only sends messages and sleeps.
	 */
	private static final class Work implements Runnable {
		Context con;
		String str;
		WeakReference<View> wr;
		int x, y;

		public Work(Context con, String str, View v, int x, int y) {
			// Keeps the application Context, so a queued Work does not keep the caller's Context
			// alive.
			this.con = con.getApplicationContext();
			this.str = str;
			this.x = x;
			this.y = y;
			wr = new WeakReference<View>(v);
		}

		@Override
		public void run() {
			Message.obtain(handler, 1, this)
					.sendToTarget();
			// One cycle costs 1700 + 300 = 2000 ms; the trailing 300 ms spaces the removal from
			// the next request's show.
			UtilSleep.sleep(duration + 200);
			Message.obtain(handler, 2, this)
					.sendToTarget();
			UtilSleep.sleep(300);
		}
	}
	
	private static void showPop(Context con, String str, View v, int x, int y) {
		WindowManager manager = (WindowManager) con.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Checks outerFrame rather than frame, so the first call here replaces any frame and text
		// views built by show with new ones at size 26.
		if (outerFrame == null) {
			outerFrame = new FrameLayout(con);
			frame = new FrameLayout(con);
			fillText = new TextView(con);
			fillText.setGravity(Gravity.CENTER);
			fillText.setTextColor(Color.parseColor(con
					.getString(R.color.pop_text2)));
			fillText.setTextSize(26);

			outlineText = new TextView(con);
			outlineText.setGravity(Gravity.CENTER);
			outlineText.setTextColor(Color.parseColor(con
					.getString(R.color.pop_text1)));
			outlineText.setTextSize(26);

			final TextPaint paint = outlineText.getPaint();
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);

			frame.addView(outlineText);
			frame.addView(fillText);

			frameParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			outerFrame.addView(frame);

			layoutParams = new WindowManager.LayoutParams();
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			// The window token comes from the view passed on the first call, and layoutParams
			// keeps it for every later overlay.
			layoutParams.token = v.getWindowToken();

			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.format = PixelFormat.RGBA_8888;
			// With these flags the overlay takes no focus and no touches, so input still reaches
			// the window underneath.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

			animSet = new AnimationSet(true);
			animSet.setInterpolator(new LinearInterpolator());

			final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			// Moves the text up by twice its own height over 1500 ms while it fades out over the
			// first 1000 ms; fill-after keeps it at the end state until removal.
			final TranslateAnimation moveAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, -2.0f);
			alphaAnim.setDuration(duration - 500);
			moveAnim.setDuration(duration);
			alphaAnim.setFillAfter(true);
			moveAnim.setFillAfter(true);

			animSet.addAnimation(alphaAnim);
			animSet.addAnimation(moveAnim);
			animSet.setFillAfter(true);
			frame.setFocusable(false);
			outerFrame.setFocusable(false);
		}

		outlineText.setText(str);
		fillText.setText(str);

		// Margins place the text inside the full-screen outerFrame, in pixels from the top-left
		// corner.
		frameParams.topMargin = y;
		frameParams.leftMargin = x;
		frame.setLayoutParams(frameParams);

		// The same outerFrame is added on every call, so it must be removed by dismissPop before
		// the next showPop; the single-thread Work sequence keeps that order.
		manager.addView(outerFrame, layoutParams);
		frame.startAnimation(animSet);
	}
	
	private static void dismissPop(Context con) {
		if (outerFrame != null) {
			// Reset so the next startAnimation begins from full opacity and the original position.
			animSet.reset();
			WindowManager manager = (WindowManager) con
					.getSystemService(Context.WINDOW_SERVICE);
			manager.removeView(outerFrame);
		}
	}
	
	
	
	
	private static void showPopWindow(Context con, String str, View v, int x,
			int y) {
		// The application Context is captured for the animation listener below, so the listener
		// does not keep the caller's Context alive.
		final Context context = con.getApplicationContext();
		if (frame == null) {
			frame = new FrameLayout(con);
			fillText = new TextView(con);
			fillText.setGravity(Gravity.CENTER);
			fillText.setTextColor(Color.parseColor(con
					.getString(R.color.pop_text2)));
			fillText.setTextSize(26);

			outlineText = new TextView(con);
			outlineText.setGravity(Gravity.CENTER);
			outlineText.setTextColor(Color.parseColor(con
					.getString(R.color.pop_text1)));
			outlineText.setTextSize(26);

			final TextPaint paint = outlineText.getPaint();
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);

			frame.addView(outlineText);
			frame.addView(fillText);

			animSet = new AnimationSet(true);
			animSet.setInterpolator(new LinearInterpolator());

			final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			final TranslateAnimation moveAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, -2.0f);
			alphaAnim.setDuration(duration - 500);
			moveAnim.setDuration(duration);
			alphaAnim.setFillAfter(true);
			moveAnim.setFillAfter(true);

			animSet.addAnimation(alphaAnim);
			animSet.addAnimation(moveAnim);

			// The end callback dismisses the popup as soon as the animation finishes, so this path
			// needs no timed second message.
			animSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					dismissPopWindow(context);
				}
			});

			frame.setFocusable(false);

			popup = new PopupWindow(frame, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			popup.setFocusable(false);
			popup.setBackgroundDrawable(new BitmapDrawable());
		}

		outlineText.setText(str);
		fillText.setText(str);

		// The anchor view supplies the window that the popup attaches to; x and y are pixel
		// offsets from its top-left.
		popup.showAtLocation(v, Gravity.LEFT | Gravity.TOP,x, y);
		frame.startAnimation(animSet);
	}
	
	private static void dismissPopWindow(Context con) {
		if (popup != null) {
			// Cancelled and then reset so that a later showPopWindow starts the animation from the
			// beginning.
			animSet.cancel();
			animSet.reset();
			WindowManager manager = (WindowManager) con
					.getSystemService(Context.WINDOW_SERVICE);
			popup.dismiss();
		}
	}
}
