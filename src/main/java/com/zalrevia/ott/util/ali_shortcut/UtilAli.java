/*
 * Builds and parses the order requests: a QR-code URL for a package, a server check of whether the
 * user owns a package, and a check from the known order status without the network. It also runs a
 * loop that asks the server about an order once a second. Results come back as a ResultEntity, a
 * boolean or, for the loop, messages to a Handler. Every URL starts from ValueStatic.SERVER and
 * ValueStatic.V_uid, so both must be set first.
 */
package com.zalrevia.ott.util.ali_shortcut;

import android.os.Handler;
import android.os.Message;

import com.zalrevia.ott.entity.CreateQrcodeResultEntity;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.entity.ResultEntity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.thread.UtilSleep;
import com.zalrevia.ott.value.ValueStatic;

import org.json.JSONObject;

/**
 * 订购相关的请求
 */
public class UtilAli {
	private static final String TAG = "info-UtilAli";
	/**
	 * 支付后查询订单的次数(每秒一次)
	 */
	private static final int PAY_QUERY_TIMES = 10;

	/**
	 * 请求二维码的地址
	 */
	public static String createQrcodeStr(PayforEntity pe, String orderNo) {
		return ValueStatic.SERVER + "/createQrcode.htm?uid=" + ValueStatic.V_uid + "&packageId="
				+ pe.getPackageId() + "&price=" + pe.getDiscount() + "&order_serial=" + orderNo;
	}

	public static CreateQrcodeResultEntity parseCreateQrcodeResultEntity(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		CreateQrcodeResultEntity entity = new CreateQrcodeResultEntity();
		entity.setUid(o.optString("uid"));
		entity.setPackageId(o.optString("packageId"));
		entity.setFailReaon(o.optString("reason"));
		// qrcodeUrl is read with getString, so a reply without it throws JSONException to the
		// caller. The other keys use optString and default to "".
		entity.setQrcodeUrl(o.getString("qrcodeUrl"));
		return entity;
	}

	/**
	 * 向服务器查询用户是否已订购此课程包,result不为null时填入结果
	 */
	public static boolean verifyOrderNet(PayforEntity pe, ResultEntity result) {
		try {
			String response = UtilNet.getResponseFromUrlByGET(ValueStatic.SERVER + "/verifyOrder.htm?uid="
					+ ValueStatic.V_uid + "&packageId=" + pe.getPackageId(), TAG, 1, 0);
			ResultEntity re = parseresultEntity(response);
			// result is an out-parameter that receives res and reason. Passing null just returns
			// the boolean.
			if (result != null) {
				result.setRes(re.getRes());
				result.setReason(re.getReason());
			}
			return "1".equals(re.getRes());
		} catch (Exception e) {
			Logger.w(TAG, e);
			return false;
		}
	}

	/**
	 * 已知的订购状态(不访问网络)
	 */
	public static boolean verifyOrder(PayforEntity pe) {
		return pe.getUnitEntity() != null && pe.getUnitEntity().getIsOrder();
	}

	public static ResultEntity parseresultEntity(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		ResultEntity re = new ResultEntity();
		// Both keys are required, and a missing one throws JSONException.
		re.setRes(o.getString("res"));
		re.setReason(o.getString("reason"));
		return re;
	}

	/**
	 * 支付完成后每秒向服务器查询一次订单,已支付时handler收到100,超时收到104
	 */
	public static void zalreviaIsPayfor(PayforEntity pe, Handler handler, String orderNo) {
		String url = ValueStatic.SERVER + "/orderState.htm?uid=" + ValueStatic.V_uid + "&order_serial=" + orderNo;
		// Runs synchronously, so the calling thread is blocked for the requests plus up to ten
		// 1000 ms sleeps. The sleep also follows the last try, so the timeout message arrives
		// after all ten waits.
		for (int i = 0; i < PAY_QUERY_TIMES; i++) {
			try {
				ResultEntity re = parseresultEntity(UtilNet.getResponseFromUrlByGET(url, TAG, 1, 0));
				if ("1".equals(re.getRes())) {
					// On res "1", the handler gets what 100 with the server's reason as obj, and
					// polling stops. Failed or unparsed replies are logged, and the loop tries
					// again.
					Message.obtain(handler, 100, re.getReason()).sendToTarget();
					return;
				}
			} catch (Exception e) {
				Logger.w(TAG, e);
			}
			UtilSleep.sleep(1000);
		}
		// Sent only when none of the ten replies reported "1"; the text includes the order number.
		Message.obtain(handler, 104, "查询订单超时:" + orderNo).sendToTarget();
	}
}
