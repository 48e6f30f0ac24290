/*
 * Shows one shared disconnect dialog whose button calls BaseApplication.exitSys to exit the app,
 * and dismisses it. Both methods are synchronized on the class, so they don't interleave.
 */
package com.zalrevia.ott.util.self;

import android.app.Dialog;
import android.view.View;

import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.base.BaseApplication;
import com.zalrevia.ott.dialog.UtilDialog;

public class UtilDialogNet {
	private static Dialog dialog;

	public synchronized static void show(final BaseActivity con) {
		// The dialog is built once on the first activity passed and reused until dismiss; later
		// calls with another activity show that same dialog.
		if (dialog == null) {
			final BaseApplication app = (BaseApplication) con.getApplication();
			dialog = UtilDialog.createDisconnect(con, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app.exitSys();
				}
			});
		}
		dialog.show();
	}

	public synchronized static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			// Cleared so the next show builds a new dialog on the caller's activity.
			dialog = null;
		}
	}
}
