/*
 * Formats cent amounts from the server as yuan text, both as display labels and as payment
 * amounts. All methods share one lazily created `DecimalFormat` with the pattern "0.##".
 */
package com.zalrevia.ott.util.self;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class UtilPrice {
	private static DecimalFormat df;

	public static String parsePrice(String s) {
		return dispatch(s, 1);
	}

	public static String parseDiscount(String s) {
		return dispatch(s, 2);
	}

	/**
	 * Type 1 prefixes "原:" and type 2 prefixes "现:"; any other type returns null. For example,
	 * `parseDiscount("1990")` gives "现:19.9元/年", and `parsePrice("0")` gives "原:免费!".
	 */
	private static String dispatch(String s, int type) {
		String r = null;
		String s1 = parse(s);
		String s2;
		if (s1 == null) {
			s2 = "免费!";
		} else {
			s2 = s1 + "元/年";
		}
		switch (type) {
		case 1:
			r = "原:" + s2;
			break;
		case 2:
			r = "现:" + s2;
			break;
		}
		return r;
	}

	private static String parse(String s) {
		Integer is = Integer.valueOf(s);
		// Zero maps to null, which `dispatch` shows as free. The "0.##" pattern drops trailing
		// zeros, so 2500 gives "25". Non-numeric input throws.
		double p = is.intValue() / 100.0;
		String s1 = null;
		if (p == 0) {
			s1 = null;
		} else {
			if (df == null)
				df = new DecimalFormat("0.##");
			s1 = df.format(p);// format 返回的是字符串
		}
		return s1;
	}

	/**
	 * 支付宝支付时价格转换，分转换为元
	 */
	public static String parseAliPayforPrice(String s) {
		String s1;
		// Null or empty input gives "0" without parsing, while an explicit zero amount throws to
		// stop the payment.
		if (TextUtils.isEmpty(s)) {
			return "0";
		} else {
			Integer is = Integer.valueOf(s);
			double p = is.intValue() / 100.0;
			if (p == 0)
				throw new RuntimeException("价格为空，不能进行支付");
			else {
				if (df == null)
					df = new DecimalFormat("0.##");
				s1 = df.format(p);// format 返回的是字符串
			}
		}
		return s1;
	}
}
