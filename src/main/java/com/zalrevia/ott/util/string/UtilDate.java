/*
 * Formats a millisecond duration as a clock string, dropping fractions of a second: 3725000 ms
 * gives "1:02:05" and 65000 ms gives "01:05".
 */
package com.zalrevia.ott.util.string;

public class UtilDate {

	/**
	 * 毫秒转为"mm:ss",有小时的时候为"h:mm:ss"
	 */
	public static String dateFormat(int ms) {
		int s = ms / 1000;
		int h = s / 3600;
		int m = s % 3600 / 60;
		s = s % 60;
		if (h > 0) {
			return String.format("%d:%02d:%02d", h, m, s);
		}
		return String.format("%02d:%02d", m, s);
	}
}
