/*
 * Bound service that watches connectivity broadcasts and tells each registered callback whether
 * the device is now connected. Clients bind to get a NetBinder and add or remove NetCallback
 * objects through it. The receiver is registered in onCreate and unregistered in onDestroy. On
 * each broadcast it checks the active network once and calls connect or disconnect on every
 * callback.
 */
package com.zalrevia.ott.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * 网络状态监听服务,网络变化时通知所有的回调
 */
public class NetService extends Service {
	private final NetBinder binder = new NetBinder();
	/**
	 * Keeps registration order; setCallback refuses duplicates, so each callback appears at most
	 * once.
	 */
	private final ArrayList<NetCallback> callbacks = new ArrayList<NetCallback>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network, or one that is not yet connected, counts as disconnected.
			boolean isConnect = info != null && info.isConnected();
			// The loop runs over a copy, so a callback that removes itself or adds another during
			// notification cannot break the iteration with a ConcurrentModificationException.
			for (NetCallback callback : new ArrayList<NetCallback>(callbacks)) {
				if (isConnect) {
					callback.connect();
				} else {
					callback.disconnect();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public interface NetCallback {
		void connect();

		void disconnect();
	}

	public class NetBinder extends Binder {
		public void setCallback(NetCallback callback) {
			// contains uses equals, so adding the same callback twice keeps one entry and it is
			// notified once per broadcast.
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}

		public void removeCallback(NetCallback callback) {
			callbacks.remove(callback);
		}
	}
}
