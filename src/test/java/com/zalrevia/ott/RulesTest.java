/*
 * Checks the rules several features rest on by calling the app's utilities directly against the
 * inherited server. The tests cover the update check's three results, how request strings carry
 * the user id, order checks that return false instead of throwing, downloads that recover from a
 * cut connection or a full disk, and time formatting and free units.
 */
package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.entity.ResultEntity;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;
import com.zalrevia.ott.util.self.UtilUpdate;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.util.string.UtilDate;
import com.zalrevia.ott.util.thread.DownloadApk;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * 各个功能所依靠的规则
 */
public class RulesTest extends AppTest {

	@Test
	public void theUpdateCheckComparesTheServersVersionWithOurs() {
		// The server at first offers a version the app treats as newer, so the check gives 1.
		assertEquals(1, UtilUpdate.update(host.app));
		// 1.0 is the version the app sends in its update request, 0.9 is older and beta is not
		// numeric; each must give 0, and the assertion message names the one that failed.
		for (String notNewer : new String[] { "1.0", "0.9", "beta" }) {
			server.setNewestVersion(notNewer);
			assertEquals(notNewer, 0, UtilUpdate.update(host.app));
		}
		// A reply that is not JSON gives -1, which keeps a failed check apart from "no update".
		server.setBroken("update");
		assertEquals(-1, UtilUpdate.update(host.app));
	}

	@Test
	public void requestsCarryTheUserAndOrderChecksNeverThrow() {
		// Set directly so the request strings below carry a known user id.
		ValueStatic.V_uid = "1007";
		// Request 14 appends uid, while request 0 below has none, so only some request kinds add
		// the user.
		assertTrue(UtilgetValue.getQuestStr(14, "36").contains("uid=1007"));
		// The extra arguments fill courseId, position and type in the order given, at the end of
		// the string.
		assertTrue(UtilgetValue.getQuestStr(8, "3601", "1500", "1").endsWith("courseId=3601&position=1500&type=1"));
		assertFalse(UtilgetValue.getQuestStr(0).contains("uid="));
		// The server's decoded parameter equals the original text, so the space, '&' and Chinese
		// characters survive encoding; the request is filed under the empty name.
		assertFalse(new ThreadDownload().downloadStrFromGet("name", "小明 & 小红").isEmpty());
		assertEquals("小明 & 小红", server.requests("").get(0).get("name"));

		PayforEntity pe = new PayforEntity();
		pe.setPackageId("36");
		UnitEntity unit = new UnitEntity();
		unit.setIsOrder("0");
		pe.setUnitEntity(unit);
		// verifyOrder follows the unit's isOrder flag: "0" gives false and "1" gives true.
		assertFalse(UtilAli.verifyOrder(pe));
		unit.setIsOrder("1");
		assertTrue(UtilAli.verifyOrder(pe));

		ResultEntity result = new ResultEntity();
		// The server holds no paid order for uid 1007 and package 36, so the answer is false and
		// res "0" is written into the result.
		assertFalse(UtilAli.verifyOrderNet(pe, result));
		assertEquals("0", result.getRes());
		// A non-JSON reply with a null result, and then a stopped server, must each give false
		// rather than an exception.
		server.setBroken("verifyOrder");
		assertFalse(UtilAli.verifyOrderNet(pe, null));
		server.stop();
		assertFalse(UtilAli.verifyOrderNet(pe, result));
	}

	@Test
	public void aDownloadCutOffStartsOverAndOneRefusedForSpaceCanBeTriedAgain() throws Exception {
		String files = "http://ott.example:19090/ottthreepoint/files/";
		String icon = ValueStatic.imageSave + "icon.png", apk = ValueStatic.imageSave + "new.apk";
		// The next fetch of this file sends half its bytes and closes; a result of 6 and a
		// full-length file show that the download started over.
		server.cutOnce("icon/3601.png");
		assertEquals(6, new ThreadDownload().downloadFile(files + "icon/3601.png", icon));
		assertEquals(new File("stubs/server/data/files/icon/3601.png").length(), new File(icon).length());
		server.cutOnce("jdegdq.apk");
		assertEquals(6, new DownloadApk().downloadFile(files + "jdegdq.apk", apk, null));
		// The apk is compared by MD5 with the server's copy, not only by length.
		assertEquals(server.apkMd5(), MD5Security.check(new File(apk)));
		// 存储空间不够时失败, 空间有了再下载时文件不应还锁着
		ShadowStatFs.registerStats(ValueStatic.imageSave, 100000, 0, 0);
		assertEquals(3, new ThreadDownload().downloadFile(files + "icon/3601.png", icon));
		assertEquals(3, new DownloadApk().downloadFile(files + "jdegdq.apk", apk, null));
		// Once space is reported again, both files must download (6), which fails if a refused
		// attempt left the file locked.
		ShadowStatFs.registerStats(ValueStatic.imageSave, 100000, 100000, 100000);
		assertEquals(6, new ThreadDownload().downloadFile(files + "icon/3601.png", icon));
		assertEquals(6, new DownloadApk().downloadFile(files + "jdegdq.apk", apk, null));
	}

	@Test
	public void timesAndFreePackages() {
		// Milliseconds are cut off, not rounded: 5999 ms shows as 5 s. Below an hour the form is
		// mm:ss, and from an hour on it is h:mm:ss (3661000 ms = 1 h 1 min 1 s).
		assertEquals("00:05", UtilDate.dateFormat(5999));
		assertEquals("01:00", UtilDate.dateFormat(60000));
		assertEquals("1:01:01", UtilDate.dateFormat(3661000));

		UnitEntity unit = new UnitEntity();
		// A discount of "0" counts as free and "30000" does not.
		unit.setDiscount("0");
		assertTrue(unit.isFree());
		unit.setDiscount("30000");
		assertFalse(unit.isFree());
	}
}
