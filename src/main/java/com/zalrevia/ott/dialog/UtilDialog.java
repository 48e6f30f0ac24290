/*
 * Static factories that each inflate a dialog layout, wire its buttons to a listener and wrap the
 * view in a Dialog using the shared dialog style. None of them call show(), so the caller must
 * show the returned Dialog. Where a factory stores the Dialog in button tags, a click handler can
 * reach and dismiss it from the clicked View alone.
 */
package com.zalrevia.ott.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.jdegdq.R;

public class UtilDialog {
	public static Dialog createOrderResult(Activity context, String message)
	{
		View view = View.inflate(context, R.layout.dialog_order_result, null);
		TextView tv_orderResult = (TextView)  view.findViewById(R.id.tv_dialog_order_result);
		tv_orderResult.setText(message);
		ImageView bt = (ImageView)  view.findViewById(R.id.bt_back_order_result_dialog);
		Dialog orderResult = new Dialog(context, R.style.dialog);
		// The dialog goes into the button's tag so the anonymous listener can dismiss it from the
		// clicked view without holding its own reference.
		bt.setTag(orderResult);
		// Back does not close it, so the tagged button is the only dismiss path wired here.
		orderResult.setCancelable(false);
		bt.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						((Dialog)arg0.getTag()).dismiss();
					}
				}
		);
		orderResult.setContentView(view);
		
		return orderResult;
	}
	
	public static Dialog createVideo(BaseActivity context,
			View.OnClickListener listener)
	{
		View view = View.inflate(context, R.layout.dialog_exit_video, null);
		ImageView yes = (ImageView)  view.findViewById(R.id.bt_yes_dialog);
		ImageView no = (ImageView)  view.findViewById(R.id.bt_no_dialog);

		// Both buttons share one listener, which must tell them apart by view id; this dialog
		// stays cancelable with Back.
		yes.setOnClickListener(listener);
		no.setOnClickListener(listener);
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);

		return dialog;
	}
	
	public static Dialog createDisconnect(BaseActivity context,
			View.OnClickListener listener)
	{
		View view = View.inflate(context, R.layout.dialog_disconnect, null);
		ImageView yes = (ImageView)  view.findViewById(R.id.bt_exit_disconnect_dialog);
		yes.setOnClickListener(listener);
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		// Back cannot cancel it, so the caller's listener has to handle leaving.
		dialog.setCancelable(false);
		return dialog;
	}
	
	public static Dialog createNotiDownload(BaseActivity context,
			View.OnClickListener listener, String info)
	{
		// Reuses the exit-video layout and swaps in a different background, text and button images
		// rather than using a layout of its own.
		View view = View.inflate(context, R.layout.dialog_exit_video, null);
		ImageView bg = (ImageView) view.findViewById(R.id.bg_dialog_video);
		bg.setImageResource(R.drawable.bg_dialog_order);
		
		TextView tv = (TextView) view.findViewById(R.id.tv_dialog_dialog_video);
		tv.setText(info);
		ImageView yes = (ImageView)  view.findViewById(R.id.bt_yes_dialog);
		yes.setImageResource(R.drawable.selector_btn_yes_noti_download_dialog);
		ImageView no = (ImageView)  view.findViewById(R.id.bt_no_dialog);
		no.setImageResource(R.drawable.selector_btn_no_noti_download_dialog);

		yes.setOnClickListener(listener);
		no.setOnClickListener(listener);
		Dialog dialog = new Dialog(context, R.style.dialog);
		// Tagging both buttons lets the shared listener dismiss this dialog from whichever one was
		// clicked.
		yes.setTag(dialog);
		no.setTag(dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		return dialog;
	}
}
