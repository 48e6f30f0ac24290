/*
 * Tests self-update. A first launch reaches the course screen while the newer apk downloads and is
 * recorded in ApkUpdateBDAO as version 1.1 with state 1. The next launch offers that apk in a
 * dialog. launchAndDownload must run before relaunchToDialog. One test tries both dialog answers.
 * The other overwrites the apk so it is fetched again, then makes the server current so the apk
 * and all update rows are removed.
 */
package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.zalrevia.ott.activity.CourseActivity;
import com.zalrevia.ott.activity.WelcomeActivity;
import com.zalrevia.ott.entity.UpdateDBEntity;
import com.zalrevia.ott.util.self.ApkUpdateBDAO;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.value.ValueStatic;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class UpdateTest extends AppTest {

	/**
	 * The apk is expected under fileSavePath with the server's file name.
	 */
	private File apk() {
		return new File(ValueStatic.fileSavePath, "jdegdq.apk");
	}

	private boolean downloaded() {
		UpdateDBEntity entity = ApkUpdateBDAO.getInstance(host.app).query("1.1");
		// Done only when the 1.1 row has state 1 and the file exists; either one alone is not
		// enough.
		return entity != null && entity.getState() == 1 && apk().exists();
	}

	/** 第一次启动: 进入课程页, 同时在后台下载新版本 */
	private void launchAndDownload() throws Exception {
		launchToCourses();
		assertTrue(host.await(10000, this::downloaded));
		// The content must match the server's MD5, not merely exist.
		assertEquals(server.apkMd5(), MD5Security.check(apk()));
	}

	/** 再次启动, 等到下载完毕的对话框 */
	private WelcomeActivity relaunchToDialog() {
		WelcomeActivity welcome = (WelcomeActivity) host.launch();
		assertTrue(host.await(10000, () -> host.dialog() != null));
		assertTrue(texts().contains("发现新版本，已经为您下载完毕，直接安装即可!"));
		return welcome;
	}

	@Test
	public void theDownloadedApkIsOfferedAtTheNextLaunch() throws Exception {
		launchAndDownload();
		// 否: 进入课程页
		WelcomeActivity welcome = relaunchToDialog();
		// RIGHT then CENTER presses the dialog's second button; the welcome screen must close and
		// the course screen follow.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.await(10000, () -> host.top() instanceof CourseActivity));
		assertTrue(welcome.isDestroyed());
		// 是: 交给安装器
		welcome = relaunchToDialog();
		// CENTER alone presses the focused first button; the install request is the last Intent
		// the host recorded in outside.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(welcome.isDestroyed());
		Intent install = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent must point at the downloaded file itself, by absolute path.
		assertEquals(apk().getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void aBrokenApkIsDownloadedAgainAndAnUpToDateServerRemovesTheApks() throws Exception {
		launchAndDownload();
		// Six bytes replace the apk, so its MD5 no longer matches. The next launch must still
		// reach the course screen and download again until the hash matches.
		FileOutputStream out = new FileOutputStream(apk());
		out.write("broken".getBytes());
		out.close();
		host.launch();
		assertTrue(host.await(10000, () -> host.top() instanceof CourseActivity));
		assertTrue(host.await(10000, () -> downloaded() && MD5Security.check(apk()).equals(apkMd5())));

		// With the server's version equal to the app's 1.0, the next launch deletes the apk and
		// empties the update table.
		server.setNewestVersion("1.0");
		host.launch();
		assertTrue(host.await(10000, () -> host.top() instanceof CourseActivity));
		assertFalse(apk().exists());
		assertTrue(ApkUpdateBDAO.getInstance(host.app).findAll().isEmpty());
	}

	/**
	 * Wraps the checked exception of apkMd5 so the await lambda can call it.
	 */
	private String apkMd5() {
		try {
			return server.apkMd5();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
