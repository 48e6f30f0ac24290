/*
 * Abstract base for screens that registers each activity with the application, reports analytics
 * on resume and pause, watches network state through a bound NetService, and loads images
 * asynchronously. setBitmap either shows a decodable local file or sends the bean to MainThread
 * with imageHandler and records the ImageView under the image URL in ivMap. The handler then sets
 * the downloaded bitmap on every recorded view, notifies the subclass and drops the URL entry.
 * onStart binds NetService; once it is connected, NetObserver either toggles a shared network
 * dialog or calls the subclass's hasConnect/disConnect. onStop or a "stop" broadcast unbinds it
 * again.
 */
package com.zalrevia.ott.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.file.UtilImage;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilDialogNet;
import com.zalrevia.ott.util.thread.MainThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class BaseActivity extends FragmentActivity {
	// 每个需要异步加载图片的界面都要实现这个处理
	private Hashtable<String, ArrayList<ImageView>> ivMap = new Hashtable<String, ArrayList<ImageView>>();

	/**
	 * Created in onCreate on the main thread; download messages carry the BeanImage in obj.
	 */
	private Handler imageHandler;
	private NetObserver observer;
	private ServiceConnection serviceConnection;

	// 默认是不进行网络检测提示
	protected boolean isUnifyProgressing = false;
	/**
	 * The cast in onCreate requires the application class to be BaseApplication.
	 */
	protected BaseApplication application = null;

	/**
	 * A "stop" broadcast unbinds the network service without waiting for onStop.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && !action.equals("")) {
				if (action.equals("stop")) {
					stopNetObserver();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BaseApplication) getApplication();
		// On the first activity of the app run, tell the push agent the app started and reset the
		// exit flag.
		if (application.isFristActivity) {
			Logger.i("info-Activity", "应用启动!");
			PushAgent.getInstance(this).onAppStart();
			application.isExitApp = false;
			application.isFristActivity = false;
		}

		imageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.obj != null && msg.obj instanceof BeanImage) {
					BeanImage bean = (BeanImage) msg.obj;
					switch (msg.what) {
					// 102 skips callback because setBitmap already set the image; 103 applies the
					// downloaded file to all waiting views. Both report success when the bean's
					// callback flag is set, then drop the URL entry.
					case 102: // 图片的本地地址已经存在不用下载
					case 103:// 图片下载完成
						if(msg.what==103){
						callback(bean);
						}
						if (bean.isCallBack()) {
							downloadsucceedCallback(bean);
						}

						removeMap(bean);
						break;
					// On failure the views keep whatever placeholder setBitmap gave them.
					case 99: // 图片下载失败
						if (bean.isCallBack()) {
							downloadFailCallback(bean);
						}
						removeMap(bean);
						break;
					}
				}
			}
		};

		observer = new NetObserver();
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Kept so stopNetObserver can remove the observer before unbinding.
				binder = (NetService.NetBinder) service;
				binder.setCallback(observer);
			}
		};
		// Registered with the application; onDestroy removes it unless the app is exiting.
		application.addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			startNetObserver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("stop");
			registerReceiver(mBroadcastReceiver, new IntentFilter(filter));
		} catch (Exception e) {
			Logger.e("info-baseActivity", e);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this, "YOUR_UMENG_APPKEY",
				"YOUR_UMENG_CHANNEL");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding here means network callbacks arrive only between onStart and onStop.
		stopNetObserver();

	}

	@Override
	protected void onDestroy() {
		ivMap.clear();

		unregisterReceiver(mBroadcastReceiver);
		// While the app is exiting, the activity is left in the application's list.
		if (!application.isExitApp) {
			application.removeActivity(this);
		}
		super.onDestroy();
	}

	/**
	 * 初始化的时候调用
	 */
	public final void setBitmap(ImageView iv, BeanImage bean) {

		if (bean == null) {
			Logger.e("BaseActivity", "setBitmap中bean==null");
		} else {
			// 如果在本地存在了，就不需要异步加载了
			if (bean != null && bean.getLocalPath() != null) {
				// If the file decodes, show it at once and post 102 so success still goes through
				// the handler. Otherwise, if a URL exists, start the download and register the
				// view for the result.
				Bitmap bm = UtilImage.getFileBitmap(bean.getLocalPath());
				if (bm != null) {
					bean.setRemove(false);
					iv.setImageBitmap(bm);
					Message.obtain(imageHandler, 102, 0, 0, bean)
							.sendToTarget();
					return;
				} else if (bean.getImgUrl() != null) {
					bean.setmHandler(imageHandler);
					MainThread.downloadImg(bean);
					addMap(iv, bean);
				}

			}
			// Reached whenever no local bitmap was shown; the default drawable acts as a
			// placeholder until message 103 replaces it.
			if (bean.getDefaultDrawAbleID() != null) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						bean.getDefaultDrawAbleID().intValue());
				iv.setImageBitmap(bm);
			}

		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every forward navigation slides; finish fades.
		overridePendingTransition(R.anim.right_enter, R.anim.left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_out);
	}

	/**
	 * Marks the bean removed and detaches the view so a later 103 won't draw into it; the URL
	 * entry itself stays until the result arrives.
	 */
	public final void removeSetImageView(BeanImage bean, ImageView iv) {
		if (bean != null) {
			bean.setRemove(true);
			String url = bean.getImgUrl();
			ArrayList<ImageView> list = ivMap.get(url);
			if (list != null && !list.isEmpty()) {
				list.remove(iv);
			}
		}
	}

	public final void addSetImageView(BeanImage bean, ImageView iv) {
		addMap(iv, bean);
	}

	private void callback(BeanImage bean) {
		String url = bean.getImgUrl();
		Logger.d("info-BaseActivity-callback", "下载完毕:" + url);
		ArrayList<ImageView> list = ivMap.get(url);
		try {
			// If no view is registered for the URL, the loop throws and the exception is only
			// logged; each view decodes its own bitmap from the local path.
			for (ImageView iv : list) {
				Bitmap bm = UtilImage.getFileBitmap(bean.getLocalPath());
				if (bm == null) {
					Logger.d("info-BaseActivity-imgUrl-callback-图片有问题",
							bean.getLocalPath());
					continue;
				}
				iv.setImageBitmap(bm);
			}
		} catch (Exception e) {
			Logger.e("info-BaseActivity-callback", e);
		}
	}

	protected void downloadsucceedCallback(BeanImage bean) {

	}

	protected void downloadFailCallback(BeanImage bean) {

	}

	private void removeMap(BeanImage bean) {
		String url = bean.getImgUrl();
		ArrayList<ImageView> list = ivMap.get(url);
		// Removing the entry and then clearing the list empties it for any other holder too.
		ivMap.remove(url);
		if (list != null)
			list.clear();
	}

	private void addMap(ImageView iv, BeanImage bean) {
		// Clears the removed flag so a reused bean is active again; the same view is never added
		// twice.
		bean.setRemove(false);
		ArrayList<ImageView> list = ivMap.get(bean.getImgUrl());
		if (list == null) {
			list = new ArrayList<ImageView>();
			ivMap.put(bean.getImgUrl(), list);
		}
		if (!list.contains(iv)) {
			list.add(iv);
		}
	}

	public abstract void hasConnect();

	public abstract void disConnect();

	private void stopNetObserver() {
		try {
			if (binder != null) {// 服务还没连上时也要解绑
				binder.removeCallback(observer);
				binder = null;
			}
			// unbindService throws if not currently bound, for example after both a "stop"
			// broadcast and onStop, and that exception is only logged.
			unbindService(serviceConnection);
		} catch (Exception e) {
			Logger.e("info-BaseActivity", e);
		}
	}

	private void startNetObserver() {
		Intent serviceInent = new Intent(this, NetService.class);
		bindService(serviceInent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private NetService.NetBinder binder;

	private final class NetObserver implements NetService.NetCallback, Serializable {

		private static final long serialVersionUID = 1232534534534L;

		@Override
		public void connect() {
			// isUnifyProgressing picks the shared dialog over the subclass callbacks.
			if (isUnifyProgressing) {
				unify(true);
			} else {
				hasConnect();
			}
		}

		@Override
		public void disconnect() {
			if (isUnifyProgressing) {
				unify(false);
			} else {
				disConnect();
			}
		}
	}

	/**
	 * 退出系统
	 */
	public final void exitSys() {
		application.exitSys();
	}

	private void unify(boolean isConnect) {
		if (isConnect) {
			// Connect dismisses the shared dialog; disconnect shows it.
			UtilDialogNet.dismiss();
		} else {
			UtilDialogNet.show(this);
		}
	}
}
