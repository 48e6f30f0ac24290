/*
 * Payment helpers. One starts a background query of an order's payment state, and one builds the
 * order-creation URL from a `PayforEntity` plus static server and user values. Two others convert
 * a cent amount to yuan text and wrap an order number in JSON. The methods share no state of their
 * own and can be called in any order.
 */
package com.zalrevia.ott.util.self;

import android.os.Handler;

import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.value.ValueStatic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付相关工具类
 */
public class UtilPbs {

	/**
	 * 在后台线程查询订单是否支付成功
	 */
	public static void pengboshiIsPay(final PayforEntity pe,
			final Handler handler, final String partner_order_no) {
		new BaseThread() {
			@Override
			public void run() {
				// The parent `run` is called before the query. The handler is passed straight
				// through to the `UtilAli` call, and any exception is only printed, so nothing
				// comes back from this method.
				super.run();
				try {
					UtilAli.zalreviaIsPayfor(pe, handler, partner_order_no);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * 创建订单链接
	 */
	public static String createPengbsToken(PayforEntity pet, String uuid)
			throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		// Result shape:
		// `SERVER/addHiveviewOrder.htm?uid=…&packageId|productId=…&price=…&chargingDuration=-1&partnerId=…&order_serial=…&order_source=…`.
		sb.append(ValueStatic.SERVER)
				.append("/addHiveviewOrder.htm").append("?");
		sb.append("uid=").append(ValueStatic.V_uid).append("&");
		// Type 1 sends the id as "packageId" and type 2 as "productId". Any other type throws
		// before a URL is built.
		if (pet.getType() == 1)
			sb.append("packageId=");
		else if (pet.getType() == 2)
			sb.append("productId=");
		else
			throw new RuntimeException("未知订购产品种类");
		sb.append(pet.getPackageId()).append("&");
		// The order price is the entity's discount value.
		sb.append("price=").append(pet.getDiscount()).append("&");
		sb.append("chargingDuration=").append("-1").append("&");
		sb.append("partnerId=").append("YOUR_PARTNER_ID").append("&");
		// Only the serial and the source are URL-encoded; uid, id and price are appended as they
		// are.
		sb.append("order_serial=").append(URLEncoder.encode(uuid, "UTF-8"))
				.append("&");
		sb.append("order_source=").append(
				URLEncoder.encode("hiveviewpay", "UTF-8"));
		return sb.toString();
	}

	/**
	 * 分为单位的价格换算为元
	 */
	public static String getStringPrice(String price) {
		// Float division gives "1990" → "19.9" and "100" → "1.0". Non-integer input throws
		// `NumberFormatException`.
		Integer integer = Integer.valueOf(price);
		int priceNum = integer.intValue();
		return new StringBuilder(String.valueOf(priceNum / 100.0F)).toString();
	}

	/**
	 * 订单号转为json
	 */
	public static String petToJson(String partnerOrderNo) {
		// Stays "" if building the JSON fails.
		String jsonresult = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("partner_order_no", partnerOrderNo);
			jsonresult = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}
}
