/*
 * Runs the purchase screen for the product held in the application's PayforEntity and drives its
 * payment flow. A click on either order button first checks locally whether the product is already
 * bought. If not, it builds a fresh partner order number and starts PengboshiTask, which re-checks
 * over the network, asks the backend for a token and, when the result is "1", launches an external
 * cash-pay activity through an implicit intent. That screen's reply arrives in onActivityResult,
 * which either asks UtilPbs to confirm payment for the same partner_order_no or posts a failure.
 * Outcomes reach mHandler as message codes 100 to 104, which pick the result dialog.
 */
package com.zalrevia.ott.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.dialog.UtilDialog;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.entity.ResultEntity;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.file.UtilPackage;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilPbs;
import com.zalrevia.ott.util.self.UtilPrice;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.thread.UtilSleep;
import com.zalrevia.ott.util.view.UtilPopWin;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付功能类
 */
public class PayforDialog3 extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * Purchase data read from MyApp in init and used by every later step; setPayforEntity can
	 * replace it.
	 */
	private PayforEntity pe;
	private Handler mHandler;
	private ProgressDialog dialog;
	private Dialog main;

	// 是否循环进行订购验证 如果成功则false
	private boolean isRun = true;
	// 是否已经订购课程
	private boolean isOrder = false;

	private TextView tvDescription;
	private TextView tv_qPrice;
	private TextView tv_qDiscount;
	private TextView tv_mPrice;
	private TextView tv_mDiscount;

	// 支付请求码
	private static final int REQUEST_PAY_CASH_CODE = 6;
	private static final String TAG = "PayforActivity_pengboshi_token";
	// 支付相关

	// 折算后的价格
	private String cashAmt = "0";
	// 产品名称
	private String productName = "";
	// 包月包年中文名
	private String chargingName = "";
	/**
	 * Sent to the pay screen as the chargingDuration extra; onPostExecute resets it to -1 before
	 * each launch.
	 */
	private int chargingDuration = -1;
	// 合作方编号
	private String partnerId = "";
	// 服务端生成的token
	private String token = "";
	// 包名称
	private String packageName = "";
	// 附加字段
	private String appendAttr = "";
	/**
	 * Null until the first order click. onActivityResult passes it to UtilPbs.pengboshiIsPay, so
	 * it must still name the order whose pay screen just returned; a second click replaces it.
	 */
	private String partner_order_no = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_payfor);
		init();
	}

	private void init() {
		// 获得订购数据实体
		pe = ((MyApp) getApplication()).getPayfor();
		// 设置Handler
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Codes: 100 is success (local dialog), 101 is failure, 102 and 103 mean already
				// bought, 104 is timeout; any other code only dismisses the progress dialog.
				switch (msg.what) {
				case 100:
					createOrderResult(PayforDialog3.this, "恭喜您!支付成功!").show();
					Logger.d("info-PaybforActivity-result",
							"成功结果:" + msg.obj.toString());
					break;
				case 101:
					// A cancel from the pay screen ("取消" or "cancel") or an empty reason shows no
					// dialog and is only logged; any other 101 text shows the generic failure
					// dialog.
					if(!"取消".equals(msg.obj) && !"cancel".equals(msg.obj) ){
						if(!TextUtils.isEmpty((String)msg.obj)){
							UtilDialog.createOrderResult(PayforDialog3.this, "支付失败了?如果已扣款，请10分钟后再次查看，给您带来的不便，请谅解...").show();
						}
					}
					Logger.d("info-PaybforActivity-result",
							"失败原因:" + msg.obj.toString());
					break;
				case 102:
					UtilDialog.createOrderResult(PayforDialog3.this, "您已经购买成功了！请不要重复订购!")
							.show();
					Logger.d("info-PaybforActivity-result",
							"失败原因:" + msg.obj.toString());
					break;
				case 103:
					UtilDialog.createOrderResult(PayforDialog3.this, "您已经购买成功了！请不要重复订购!")
							.show();
					Logger.d("info-PaybforActivity-result",
							"失败原因:" + msg.obj.toString());
					break;
				case 104:
					UtilDialog
							.createOrderResult(PayforDialog3.this,
									"超时了!建议您10分钟后,再次查看!不要重复订购噢!")
							.show();
					Logger.d("info-PaybforActivity-result",
							"失败原因:" + msg.obj.toString());
					break;
				}

				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		Button btQOrder = (Button) this.findViewById(R.id.bt_q_order_dialog_payfor);
		btQOrder.setOnClickListener(this);
		btQOrder.setOnFocusChangeListener(this);
		// Each button's tag holds its highlight ImageView; onFocusChange casts the tag back, so
		// every button wired to this listener needs one.
		btQOrder.setTag(this.findViewById(R.id.iv_q_dialog_payfor));
		
		Button btMOrder = (Button) this.findViewById(R.id.bt_m_order_dialog_payfor);
		btMOrder.setOnClickListener(this);
		btMOrder.setOnFocusChangeListener(this);
		btMOrder.setTag(this.findViewById(R.id.iv_m_dialog_payfor));
		
		Button btMore = (Button) this.findViewById(R.id.bt_more_dialog_payfor);
		btMore.setOnClickListener(this);
		btMore.setOnFocusChangeListener(this);
		btMore.setTag(this.findViewById(R.id.iv_more_dialog_payfor));
		
		tvDescription = (TextView) this.findViewById(R.id.tv_description_dialog_payfor);
		tv_qPrice = (TextView) this.findViewById(R.id.tv_q_price_dialog_payfor);
		tv_qDiscount = (TextView) this.findViewById(R.id.tv_q_discount_dialog_payfor);
		tv_mPrice = (TextView) this.findViewById(R.id.tv_m_price_dialog_payfor);
		tv_mDiscount = (TextView) this.findViewById(R.id.tv_m_discount_dialog_payfor);
		
		// The q and m fields fill two price rows, each formatted by UtilPrice.parseAliPayforPrice.
		tvDescription.setText(pe.getDescription());
		tv_qPrice.setText(UtilPrice.parseAliPayforPrice(pe.getqPrice()));
		tv_qDiscount.setText(UtilPrice.parseAliPayforPrice(pe.getqDiscount()));
		tv_mPrice.setText(UtilPrice.parseAliPayforPrice(pe.getmPrice()));
		tv_mDiscount.setText(UtilPrice.parseAliPayforPrice(pe.getmDiscount()));

	}

	// 验证产品是否订购
	private void initVerify() {
		// Polls UtilAli.verifyOrderNet on a background thread until it returns true or isRun turns
		// false; on success it sets isOrder, posts 102 and clears isRun.
		BaseThread thread = new BaseThread() {
			String TAG = "info-payfor-Two-dimensional-code";

			public void run() {
				super.run();
				Logger.i(TAG, "验证课程是否订购-开始");
				// 每秒查看一次,直到订购成功

				ResultEntity result = new ResultEntity();
				do {
					try {
						if (UtilAli.verifyOrderNet(pe, result)) {
							isOrder = true;
							Message.obtain(mHandler, 102, result.getReason())
									.sendToTarget();
							isRun = false;
							break;
						}
						// One check per second; an exception skips this sleep and retries at once
						// while isRun stays true.
						UtilSleep.sleep(1000L);
					} catch (Exception e) {
					}
				} while (isRun);
				Logger.i(TAG, "验证课程是否订购-结束");
			}
		};
		thread.start();

	}

	/**
	 * 显示购买结果
	 * 
	 * @param context
	 * @param message
	 */
	protected Dialog createOrderResult(final BaseActivity context,
			String message) {
		// Builds a non-cancelable result dialog whose back button closes both the dialog and this
		// activity.
		View v = View.inflate(context, R.layout.dialog_order_result, null);
		TextView tv_orderResult = (TextView) v
				.findViewById(R.id.tv_dialog_order_result);
		tv_orderResult.setText(message);
		ImageView backButton = (ImageView) v.findViewById(R.id.bt_back_order_result_dialog);

		 final Dialog orderResult  = new Dialog(context, R.style.dialog);
		backButton.setTag(orderResult);
		// The back key cannot dismiss it, so leaving goes through the back button, which also
		// calls finish.
		orderResult.setCancelable(false);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Dialog)view.getTag()).dismiss();
				finish();
			}
		});



		orderResult.setContentView(v);
		return orderResult;
	}

	public void setPayforEntity(PayforEntity pe) {
		this.pe = pe;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ImageView iv = (ImageView) v.getTag();
		if (hasFocus) {
			iv.setImageResource(R.drawable.selected_bg_payfor_dialog);
		} else {
			iv.setImageBitmap(null);
		}
	}

	// 订购完成时,把课程标记为已订购
	private void OrderFinish() {
		try {
			// A missing unit entity throws here; the exception is only logged.
			this.pe.getUnitEntity().setIsOrder("1");
		} catch (Exception e) {
			Logger.w("info-PayforAcitivity", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_q_order_dialog_payfor:
		case R.id.bt_m_order_dialog_payfor:
			// The event is counted before the ownership check, so clicks by users who already own
			// the product are counted too.
			UtilCount.onEvent(this, "1", "enter_order_count");
			// Local check first, so an owned product gets the 102 dialog without starting any
			// network work.
			if (UtilAli.verifyOrder(this.pe)) {
				Message.obtain(mHandler, 102, "102用户已经订购!")
						.sendToTarget();
			} else {
				// Order number is the MD5 of a random UUID, then "_" and the current millis, e.g.
				// "<md5>_<millis>", so two clicks never share one.
				partner_order_no = MD5Security.md5(UUID.randomUUID().toString()) + "_" + System.currentTimeMillis();
				new PengboshiTask(partner_order_no).execute(pe);
			}
			break;
		case R.id.bt_more_dialog_payfor:
			// Any count other than 1 shows the popup asking the user to get the app from the
			// store.
			final int count = UtilPackage.fowardOtherApp(this,
					"com.zalrevia.ott");
				if (count != 1) {
					UtilPopWin.show(this, "请到应用商店下载儿童王国，更多精彩!");
				} 
			break;
		default:
			break;
		}
	}
	

	/**
	 * 生成token请求后台 并在有结果时进行支付
	 */
	class PengboshiTask extends AsyncTask<PayforEntity, Integer, ResultEntity> {
	
		String partner_order_no;
		
		public PengboshiTask(String partner_order_no){
			this.partner_order_no = partner_order_no;
			
		}
		
		@Override
		protected ResultEntity doInBackground(PayforEntity... params) {
		
			ResultEntity re = null;

			// Runs on the background thread; an owned product posts 102 and returns null, so
			// onPostExecute does nothing.
			if(UtilAli.verifyOrderNet(pe, null)){
				Message.obtain(mHandler, 102, "102用户已经订购!")
				.sendToTarget();
			}else{

				try {
					String url = "";
					try {
						// A failure building the URL posts 101 and returns null.
						url = UtilPbs.createPengbsToken(params[0] ,partner_order_no);
						Logger.e("获取token的URL---------》", url);
					} catch (Exception e5) {
						Logger.e(TAG, e5);
						Message.obtain(mHandler, 101, "101生成请求url出错!(远帆服务器)")
								.sendToTarget();
						return re;
					}

					String js = UtilNet.getResponseFromUrlByGET(url, TAG, 2, 1000);
					try {
						re = UtilAli.parseresultEntity(js);
						// Res "1" keeps re so onPostExecute starts payment; "2" posts 103 and
						// returns re, whose res is not "1", so no payment starts; any other value
						// throws into the catch below.
						if ("1".equals(re.getRes())) {
							
						}else if("2".equals(re.getRes())){
							Logger.e("info-payfor", "(远帆服务器)返回结果为失败原因:" + re.getReason());
							Message.obtain(mHandler, 103, "103用户已经订购!")
							.sendToTarget();
							
						}
						else{
							Logger.e("info-payfor", "(远帆服务器)返回结果为失败原因:" + re.getReason());
							throw new RuntimeException(
									"服务器出问题了!");
						}
					} catch (Exception e) {// 解析结果失败
						Logger.e(TAG, "支付前发给服务器的通知失败");
						Logger.e(TAG, e);
						Message.obtain(mHandler, 101, "101无法连接服务器")
								.sendToTarget();
						return null;
					}
				} catch (Exception e) {// 连接服务器失败
					e.printStackTrace();
				} 
			}
				
				return re;
		}

		@Override
		protected void onPostExecute(ResultEntity result) {
			super.onPostExecute(result);
			// Only a backend result of "1" opens the pay screen; the token travels in the reason
			// field.
			if(result != null && result.getRes().equals("1")){
				try {
					// 支付相关
					// 折算后的价格
					cashAmt = URLEncoder.encode(UtilPbs.getStringPrice(pe.getDiscount()),"UTF-8");
					productName = pe.getName();
					// Pay type "m" or "q" yields a monthly label and anything else a yearly one;
					// e.g. price "30" with type "m" gives "30元包月".
					if(pe.getPayType() == null || pe.getPayType().equals("")){
						chargingName = cashAmt + "元包年";
					}else if(pe.getPayType().equals("m")){
						chargingName = cashAmt + "元包月";
					}else if(pe.getPayType().equals("q")){
						chargingName = cashAmt + "元包月";
					}else{
						chargingName = cashAmt + "元包年";
					}
					chargingDuration = -1;
					partnerId = "YOUR_PARTNER_ID";
					packageName = "com.zalrevia.ott";
					appendAttr = UtilPbs.petToJson(partner_order_no);
					token = result.getReason();

					Logger.e("服务端生成token---------------------->",
							TextUtils.isEmpty(token) ? "empty" : "received");
				} catch (Exception e) {
					e.printStackTrace();
				}

				Logger.e("鹏博士发送参数", cashAmt + "--" + productName + "--" + chargingName + "--" +
						chargingDuration + "--" + partnerId + "--" + packageName + "--" + appendAttr);

				Intent intent = new Intent();
				intent.setAction("com.hiveview.pay.cashpay");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("cashAmt", cashAmt);
				intent.putExtra("productName", productName);
				intent.putExtra("chargingName", chargingName);
				intent.putExtra("chargingDuration", chargingDuration);
				intent.putExtra("partnerId", partnerId);
				intent.putExtra("appendAttr", appendAttr);
				intent.putExtra("packageName", packageName);
				intent.putExtra("token", token);
				// The pay screen's answer comes back through onActivityResult.
				startActivityForResult(intent, REQUEST_PAY_CASH_CODE);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null data intent, such as leaving the pay screen without a result, is ignored. Code
		// "N000000" passes the payment on to UtilPbs for confirmation under the same
		// partner_order_no; any other code posts 101 with the returned message, so a cancel
		// message shows no dialog.
		if (data != null) {
			String json = data.getStringExtra("payCashResult");
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getString("code").equals("N000000")) {
					UtilPbs.pengboshiIsPay(pe, mHandler,partner_order_no);
				} else if(obj.getString("code").equals("E000014")){
					Message.obtain(mHandler, 101, obj.getString("message"))
					.sendToTarget();
				}else {
					Message.obtain(mHandler, 101, obj.getString("message"))
					.sendToTarget();
				}
			} catch (JSONException e) {
				Log.i(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * BaseActivity connectivity callbacks; this screen takes no action on either.
	 */
	@Override
	public void hasConnect() {

	}

	@Override
	public void disConnect() {

	}

}
