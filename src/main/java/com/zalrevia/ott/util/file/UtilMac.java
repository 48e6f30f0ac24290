/*
 * Device helpers. One caches the screen size in a static field on first request. The other returns
 * the address of the first network interface with a six-byte hardware address, formatted as
 * lowercase colon-separated hex.
 */
package com.zalrevia.ott.util.file;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zalrevia.ott.util.log.Logger;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class UtilMac {
	private static ScreenInfo screenInfo;

	/**
	 * 屏幕的宽高,清除前一直保留
	 */
	public static ScreenInfo getScreenInfo(Context con) {
		// The first call's Context fixes the values. Later calls ignore their argument until
		// CleanScreenInfo clears the cache.
		if (screenInfo == null) {
			DisplayMetrics dm = con.getResources().getDisplayMetrics();
			screenInfo = new ScreenInfo(dm.widthPixels, dm.heightPixels);
		}
		return screenInfo;
	}

	public static void CleanScreenInfo() {
		screenInfo = null;
	}

	/**
	 * 盒子的mac地址,取不到时为""
	 */
	public static String getMac() {
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				byte[] b = e.nextElement().getHardwareAddress();
				// Interfaces without a hardware address give null and are skipped. The length
				// check keeps only six-byte addresses.
				if (b != null && b.length == 6) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < b.length; i++) {
						// Masking with 0xff turns each byte into 0 to 255, so six bytes with the
						// values 0, 26, 255, 3, 75 and 124 become "00:1a:ff:03:4b:7c".
						sb.append(i == 0 ? "" : ":").append(String.format("%02x", b[i] & 0xff));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			Logger.e("info-UtilMac", e);
		}
		// Returned when no interface matches or enumeration throws, so the home URL then carries
		// an empty mac parameter.
		return "";
	}

	public static final class ScreenInfo {
		private final int screenWidth;
		private final int screenHeight;

		private ScreenInfo(int screenWidth, int screenHeight) {
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
		}

		public int getScreenWidth() {
			return screenWidth;
		}

		public int getScreenHeight() {
			return screenHeight;
		}
	}
}
