/*
 * Decides whether the app needs an update. It fetches update info, parses it through `UtilJson`
 * (which keeps it in the shared update field) and compares its version with
 * `ValueStatic.V_version`.
 */
package com.zalrevia.ott.util.self;

import android.content.Context;

import com.zalrevia.ott.entity.UpdataEntity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

public class UtilUpdate {

	/**
	 * 比较版本，需要更新返回需要的更新类型，不需要返回0。不能获得信息，返回-1
	 *
	 * @return 0，不需要更新 -1，不能获得信息 1，非强制更新 2，强制更新
	 */
	public static int update(Context con) {
		// 获得更新信息
		String response = UtilNet.getResponseFromUrlByGET(
				UtilgetValue.getQuestStr(5), "info-update", 5, 1000);

		// Returns 0 for an equal version string, an older or non-numeric server version, or a type
		// other than "1"/"2". Returns -1 when the response fails to parse or the current version
		// is not numeric. For example, current "1.2", server "1.3", type "2" gives 2.
		int i = 0;
		try {
			UtilJson.parseUpdate(response);
			UpdataEntity u = UtilJson.getUpdate();
			Logger.i("info-11", u.toString());
			// 获得当前版本
			String v1 = ValueStatic.V_version;
			if (!v1.equals(u.getVersion())) {
				double d1 = Double.valueOf(v1);
				double d2;
				try {
					d2 = Double.valueOf(u.getVersion());
				} catch (Exception e) {
					return 0;
				}
				if (d1 > d2)
					return 0;

				if ("1".equals(u.getType()))
					i = 1;
				else if ("2".equals(u.getType()))
					i = 2;

			}
			return i;
		} catch (Exception e) {
			Logger.e("info-update", e);
			// 无法获得信息，返回-1
			return -1;
		}
	}

}
