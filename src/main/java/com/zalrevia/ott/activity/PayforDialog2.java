/*
 * Shows a payment dialog with a price, a discount and a QR code fetched over the network, then
 * polls until the order is confirmed. show() builds the dialog, then starts one thread that
 * requests the QR code and a MyWork thread that checks the order once per second. Both threads
 * report back through mHandler, whose message codes choose which result dialog appears. isOrder,
 * bean and work are shared between these threads and the UI, and closing the dialog stops polling
 * by clearing work.isRun. init() binds mHandler to the constructing thread, so the constructor
 * must run on a thread with a Looper.
 */
package com.zalrevia.ott.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.dialog.UtilDialog;
import com.zalrevia.ott.entity.CreateQrcodeResultEntity;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.entity.ResultEntity;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilPrice;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.thread.UtilSleep;

import java.util.UUID;

/**
 * 
 * ClassName: PayforDialog2 <br/>
 * Description:支付宝支付 <br/>
 * 
 */
public class PayforDialog2 implements View.OnClickListener, View.OnFocusChangeListener, DialogInterface.OnDismissListener{
	
	private TextView tvDescription;
	private TextView tv_qPrice;
	private TextView tv_qDiscount;
	private ImageView iv_qrcode;
	private ProgressBar pb_qrcode;
	private BaseActivity context;
	private Dialog main;
	private Handler mHandler;
	private ProgressDialog dialog;
	private MyWork work;
	private PayforEntity pe;
	private boolean isOrder =false;//判断是否已经订购过此 课程
	private BeanImage bean;
	private String TAG="info-payfor-Two-dimensional-code";
	/**
	 * @param context
	 * @param pe
	 */
	public PayforDialog2(BaseActivity context,PayforEntity pe) {
		super();
		this.context = context;
		setPayforEntity(pe);
		init();
	}
	//初始化
	private void init() {
	
		// Codes 100, 102 and 103 show the local result dialog and run OrderFinish(). Codes 101 and
		// 104 show UtilDialog's dialog and leave the order unfinished. Every message ends by
		// dismissing the progress dialog if one is set.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Each case logs msg.obj.toString(), so messages with these codes need a non-null
				// obj.
				switch (msg.what) {
				case 100:
					createOrderResult(context, "恭喜您!支付成功!").show();
					OrderFinish();
					Logger.d("info-PaybforActivity-result", "成功结果:"+msg.obj.toString());
					break;
				case 101:
					// An empty reason, "取消" or "cancel" counts as a user cancel, so no failure
					// dialog is shown.
					if(!TextUtils.isEmpty((String)msg.obj)&&!"取消".equals(msg.obj)&&!"cancel".equals(msg.obj)){
						UtilDialog.createOrderResult(context, "支付失败了?如果已扣款，请10分钟后再次查看，给您带来的不便，请谅解...").show();
					}
					Logger.d("info-PaybforActivity-result", "失败原因:"+msg.obj.toString());
					break;
				case 102:
					createOrderResult(context, "您已经购买成功了！请不要重复订购!").show();
					OrderFinish();
					Logger.d("info-PaybforActivity-result", "失败原因:"+msg.obj.toString());
					break;
				case 103:
					createOrderResult(context, "您已经购买成功了！请不要重复订购!").show();
					OrderFinish();
					Logger.d("info-PaybforActivity-result", "失败原因:"+msg.obj.toString());
					break;
				case 104:
					UtilDialog.createOrderResult(context, "超时了!建议您10分钟后,再次查看!不要重复订购噢!").show();
					Logger.d("info-PaybforActivity-result", "失败原因:"+msg.obj.toString());
					break;
				default : break;
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}


			};
		};
		//创建订购结果对话框
		private Dialog createOrderResult(final BaseActivity con,String text) {
			View v = View.inflate(con,R.layout.dialog_order_result, null);
			TextView tv_orderResult = (TextView) v.findViewById(R.id.tv_dialog_order_result);
			tv_orderResult.setText(text);
			ImageView bt = (ImageView) v.findViewById(R.id.bt_back_order_result_dialog);
			// The back button carries this dialog in its tag. Clicking it closes the result
			// dialog, then calls dismiss() on the payment dialog, which also stops polling.
			final Dialog orderResult = new Dialog(con, R.style.dialog);
			bt.setTag(orderResult);
			//不可以取消
			orderResult.setCancelable(false);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Dialog dg = (Dialog) arg0.getTag();
					dg.dismiss();
					dismiss();
				}
			});
			orderResult.setContentView(v);
			return orderResult;
		}

		/**
		 * Copies qPrice into price and qDiscount into discount. A null entity is stored unchanged.
		 */
		public void setPayforEntity(PayforEntity pe){
			this.pe = pe;
			if(pe!=null){
				pe.setPrice(pe.getqPrice());
				pe.setDiscount(pe.getqDiscount());
			}
		}


	public void show() {
		// Views are inflated only on the first call. Later calls reuse them, refresh the text and
		// reset the QR image to blank with the spinner showing.
		if(main == null){
			main =new Dialog(context, R.style.dialog);
			View v = View.inflate(context, R.layout.dialog_payfor2, null);
			main.setContentView(v);
			tvDescription = (TextView) v.findViewById(R.id.tv_description_dialog_payfor2);
			tv_qPrice = (TextView) v.findViewById(R.id.tv_q_price_dialog_payfor2);
			tv_qDiscount = (TextView) v.findViewById(R.id.tv_q_discount_dialog_payfor2);
			iv_qrcode = (ImageView) v.findViewById(R.id.iv_qcode_dialog_payfor2);
			pb_qrcode = (ProgressBar) v.findViewById(R.id.pb_dialog_payfor2);
			main.setOnDismissListener(this);
		}
		tvDescription.setText(pe.getDescription());
		//显示支付价格
		tv_qPrice.setText(UtilPrice.parseAliPayforPrice(pe.getqPrice()));
		tv_qDiscount.setText(UtilPrice.parseAliPayforPrice(pe.getqDiscount()));
		iv_qrcode.setImageBitmap(null);
		pb_qrcode.setVisibility(View.VISIBLE);
		main.show();
		//开始下载二维码
		if(work!=null){
			// Stops the poller from an earlier show() so that one MyWork runs at a time. The old
			// loop ends after its current check.
			work.isRun=false;
			work=null;
		}
		// isOrder stays true once the poller confirms the order, so later calls skip the network
		// and report an existing purchase.
		if(isOrder){
			Message.obtain(mHandler, 102,"已经订购过了!").sendToTarget();
		}else{
			new BaseThread(){
				
				String 	partner_order_no=null;
				CreateQrcodeResultEntity qrcodeResult=null;
				@Override
				public void run() {
					super.run();
					try {
						// Each show gets a new order number: the MD5 of a random UUID, then "_",
						// then the current time in milliseconds.
						partner_order_no=MD5Security.md5(UUID.randomUUID().toString())+"_"+System.currentTimeMillis();
						String url = UtilAli.createQrcodeStr(pe,partner_order_no);
						Logger.i(TAG,url);
						String response =
								UtilNet.getResponseFromUrlByGET(url, TAG,5,5000);
						qrcodeResult = UtilAli.parseCreateQrcodeResultEntity(response);
						bean = qrcodeResult.getBean();
						Logger.i(TAG, qrcodeResult.toString());
						// The view work runs on mHandler's thread. The bean is tagged with this
						// dialog and marked for callback before context loads it into iv_qrcode.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								qrcodeResult.getBean().setCallBack(true);
								qrcodeResult.getBean().setTag(PayforDialog2.this);
								context.setBitmap(iv_qrcode, qrcodeResult.getBean());
							}
						});
						
					} catch (Exception e) {
						// Code 99 has no case in handleMessage, so it only dismisses the progress
						// dialog.
						Message.obtain(mHandler, 99).sendToTarget();
						Logger.w(TAG, e);
					}
				}
			}.start();
			//开启查询订购状态线程
			work=new MyWork();
			work.start();
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}

	//关闭对话框并停止查询线程
	public void dismiss() {
		if(work!=null){
			work.isRun=false;
			work=null;
		}
		if(main!=null){
			main.dismiss();
		}
	}
	
	//取消dialog时
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs however the main dialog closes. It stops polling and cancels any pending load of
		// the QR bean into iv_qrcode.
		if(work!=null){
			work.isRun=false;
			work=null;
		}
		if(bean!=null){
			context.removeSetImageView(bean, iv_qrcode);
		}
		
	}
	//获得二维码成功
	public void downQrcodeSuccess(){
		// With the order already confirmed, the placeholder image replaces the loaded QR code.
		if(isOrder){
			iv_qrcode.setImageResource(R.drawable.img_qrcode);
			pb_qrcode.setVisibility(View.GONE);
		}else{
			pb_qrcode.setVisibility(View.GONE);
		}
	}
	//获得二维码失败
	public void downQrcodeFail(){
		pb_qrcode.setVisibility(View.GONE);
		Toast.makeText(context, "二维码获取失败,请重试!", Toast.LENGTH_LONG).show();
	}
	//订购结束
		private void OrderFinish(){
			// If marking the unit as ordered throws, a warning is logged and the view updates
			// below still run.
			try {
				pe.getUnitEntity().setIsOrder("1");
			} catch (Exception e) {
				Logger.w("info-PayforAcitivity", e);
			}
			context.removeSetImageView(pe.getBean(), iv_qrcode);
			iv_qrcode.setImageResource(R.drawable.img_qrcode);
			pb_qrcode.setVisibility(View.GONE);
		}
	/**
	 * 
	 * ClassName:MyWork <br/>
	 * Function: 查询订购是否成功的线程<br/>
	 *
	 */
	private final class MyWork extends BaseThread{
		/**
		 * Cleared by show(), dismiss() and onDismiss() to stop the loop, and by the loop itself
		 * after a confirmed order.
		 */
		private boolean isRun=true;
		@Override
		public void run() {
			super.run();
			Logger.i(TAG, "验证课程是否订购-开始");
			ResultEntity result=new ResultEntity();
			// Checks once per second until verifyOrderNet returns true or isRun is cleared. An
			// exception is swallowed and skips the sleep, so the next check starts at once. isRun
			// is read only after a full check.
			while(true){
				try {
					//验证是否订购完成,订购成功则退出
					if(UtilAli.verifyOrderNet(pe,result)){
						if(bean!=null){
							context.removeSetImageView(bean, iv_qrcode);
						}
						isOrder = true;
						// Code 102 carries the server's reason and makes the handler show the
						// already-purchased dialog and run OrderFinish().
						Message.obtain(mHandler, 102, result.getReason()).sendToTarget();
						isRun= false;
					}else{
						UtilSleep.sleep(1000);
					}
				} catch (Exception e) {
				}
				if(!isRun){
					break;
				}
			}
			Logger.i(TAG, "验证课程是否订购-结束");
		}
	}

}
