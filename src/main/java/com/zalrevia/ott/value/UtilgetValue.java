/*
 * Builds request URLs by index from ValueStatic.SERVER and returns null for unknown indexes. For
 * example, index 8 with ("12", "3400", "0") yields SERVER + "/watchRecord.htm?uid=" + uid +
 * "&courseId=12&position=3400&type=0".
 */
package com.zalrevia.ott.value;

import com.zalrevia.ott.util.file.UtilMac;

/**
 * 请求地址
 */
public class UtilgetValue {

	/**
	 * @param index
	 *            0首页 5更新 6统计(类型,代码) 8观看记录(课程id,位置,类型) 13积分(代码) 14课程包(id)
	 */
	public static String getQuestStr(int index, String... args) {
		String uid = "?uid=" + ValueStatic.V_uid;
		switch (index) {
		// Only index 0 sends the MAC instead of the uid. The other cases read args by position, so
		// too few arguments throw ArrayIndexOutOfBoundsException.
		case 0:
			return ValueStatic.SERVER + "/home.htm?mac=" + UtilMac.getMac();
		case 5:
			return ValueStatic.SERVER + "/update.htm" + uid + "&version=" + ValueStatic.V_version;
		case 6:
			return ValueStatic.SERVER + "/count.htm" + uid + "&type=" + args[0] + "&code=" + args[1];
		case 8:
			return ValueStatic.SERVER + "/watchRecord.htm" + uid + "&courseId=" + args[0]
					+ "&position=" + args[1] + "&type=" + args[2];
		case 13:
			return ValueStatic.SERVER + "/addIntegral.htm" + uid + "&code=" + args[0];
		case 14:
			return ValueStatic.SERVER + "/package.htm" + uid + "&id=" + args[0];
		default:
			return null;
		}
	}
}
