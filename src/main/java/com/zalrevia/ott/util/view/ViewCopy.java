/*
 * Lays a snapshot of a view over that view: the view's drawing cache is copied into a Bitmap and
 * shown in an ImageView added as an attached-dialog window 40 px larger on every side, with the
 * background resource given to show. A single lazily created instance weakly remembers the last
 * overlay, so each show first removes the previous one and dismiss removes the current one. All
 * instance methods that touch this state are synchronized on that instance.
 */
package com.zalrevia.ott.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrevia.ott.util.log.Logger;

import java.lang.ref.WeakReference;

public class ViewCopy {
	private WindowManager mWindowManager;
	/**
	 * Weak, so this reference alone does not keep a removed overlay alive; starts empty, so
	 * getLastView returns null before the first show.
	 */
	private WeakReference<View> mLastViewRef = new WeakReference<View>(null);
	private int rId;

	private ViewCopy() {
	}

	/**
	 * Taken from the first view's Context and reused for all later views.
	 */
	private synchronized WindowManager getWindowManager(View view) {

		if (mWindowManager == null) {
			mWindowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	private synchronized void showAtWindow(View view) {
		try {

			final WindowManager wm = getWindowManager(view);
			final View last = getLastView();
			if (last != null) {
				try {
					// Failures here, such as a view that is already detached, are ignored so the
					// new overlay can still be shown.
					wm.removeView(last);
				} catch (Exception e) {
				}
			}

			// Cleared before the checks below, so a show that fails or is skipped leaves no
			// reference to the old overlay.
			mLastViewRef = new WeakReference<View>(null);
			if (view != null) {

				int[] location = new int[2];
				view.getLocationInWindow(location);

				final int width = view.getWidth();
				final int height = view.getHeight();

				// A width or height of 0 means the view has not been laid out, so nothing is
				// captured.
				if (width > 0 && height > 0) {

					Logger.i("info-y", location[0] + "," + location[1] + "," + width + "," + height);
					view.setDrawingCacheEnabled(true);
					final Bitmap bm = view.getDrawingCache();
					Bitmap bitmap = null;
					if (bm != null) {
						// Copied because destroyDrawingCache on the next line releases the cache
						// bitmap.
						bitmap = Bitmap.createBitmap(bm);
					}
					view.destroyDrawingCache();

					if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {

						IBinder token = view.getWindowToken();
						// A null token means the view is not attached to a window, and an
						// attached-dialog window cannot be added without one.
						if (token != null) {

							final ImageView iv = new ImageView(view.getContext());
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setFocusable(false);
							iv.setFocusableInTouchMode(false);
							iv.setImageBitmap(bitmap);
							iv.setBackgroundColor(Color.BLACK);

							WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
							layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
							layoutParams.token = token;

							layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
							// The window grows by 80 px and shifts 40 px up and left; a 200x100
							// view at (50, 60) gives a 280x180 window at (10, 20).
							layoutParams.width = width + 80;
							layoutParams.height = height + 80;
							layoutParams.format = PixelFormat.RGBA_8888;
							layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
							layoutParams.x = location[0] - 40;
							layoutParams.y = location[1] - 40;

							Logger.i("info-y", layoutParams.x + "," + layoutParams.y + "," + layoutParams.width + ","
									+ layoutParams.height);
							// Replaces the black background set above with the caller's resource.
							iv.setBackgroundResource(rId);
							wm.addView(iv, layoutParams);

							mLastViewRef = new WeakReference<View>(iv);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View getLastView() {
		return mLastViewRef.get();
	}

	private static ViewCopy getInstance() {
		return InnerInstance.INSTANCE;
	}

	private static class InnerInstance {
		private static final ViewCopy INSTANCE = new ViewCopy();
	}

	/**
	 * rId is stored on the shared instance before showAtWindow reads it for the overlay
	 * background.
	 */
	public static void show(View view, int rId) {
		getInstance().rId = rId;
		getInstance().showAtWindow(view);
	}

	public static void dismiss() {
		getInstance().remove();
	}

	/**
	 * The weak reference is not cleared here; a later show tries to remove the same view again and
	 * ignores the failure.
	 */
	private synchronized void remove() {
		final View lastView = getLastView();
		if (lastView != null) {
			try {
				final WindowManager wm = getWindowManager(lastView);
				wm.removeView(lastView);
			} catch (Exception e) {
			}
		}
	}
}
