/*
 * Tests the welcome screen. Without a server it shows the version, toasts the connection error and
 * closes. Back during the wait leaves the app. With a server it stays at least 4 s before the
 * course screen, having checked for updates, got a user id from the home request, counted the
 * launch and saved the welcome image.
 */
package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevia.ott.activity.CourseActivity;
import com.zalrevia.ott.activity.WelcomeActivity;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.file.UtilSharedPreferences;
import com.zalrevia.ott.value.ValueStatic;

import org.junit.Test;

import java.io.File;
import java.util.Map;

public class WelcomeTest extends AppTest {

	@Test
	public void withoutServerTheLaunchShowsTheVersionThenGivesUp() {
		// With the server stopped every request fails; the app gets up to 60 s to give up.
		server.stop();
		WelcomeActivity welcome = (WelcomeActivity) host.launch();
		assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.tv_version_welcome)).getText().toString());
		assertTrue(host.await(60000, () -> welcome.isFinishing()));
		assertEquals("无法连接服务器!请检查网络!", Host.toast());
		// No activity remains, so the app ended instead of moving on.
		assertNull(host.top());
	}

	@Test
	public void backDuringTheWelcomeWaitLeavesTheApp() {
		host.launch();
		// Waiting for the home request makes Back land during the welcome wait, not before it
		// starts.
		assertTrue(host.await(10000, () -> !server.requests("home").isEmpty()));
		host.key(KeyEvent.KEYCODE_BACK);
		host.pump(5000);
		assertNull(host.top());
	}

	@Test
	public void launchKnowsTheUserCountsAndOpensTheCourseScreen() {
		long start = System.currentTimeMillis();
		WelcomeActivity welcome = (WelcomeActivity) host.launch();
		assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.tv_version_welcome)).getText().toString());
		assertNotNull(((ImageView) welcome.findViewById(R.id.bg_welcome)).getDrawable());
		assertTrue(host.await(20000, () -> host.top() instanceof CourseActivity));
		// The welcome screen stays at least 4 s even when the server answers at once.
		assertTrue(System.currentTimeMillis() - start >= 4000);
		assertTrue(welcome.isDestroyed());

		assertEquals("1.0", server.requests("update").get(0).get("version"));
		String uid = ValueStatic.V_uid;
		// 1000 is the server's first id for a new mac, and it is also saved in shared preferences
		// under "uid=".
		assertEquals("1000", uid);
		assertEquals(uid, UtilSharedPreferences.getString(host.app, "uid="));
		boolean counted = false;
		for (Map<String, String> p : server.requests("count")) {
			// Any count request with code ott_launch_count and this uid passes; other count
			// requests are ignored.
			counted |= p.get("code").equals("ott_launch_count") && p.get("uid").equals(uid);
		}
		assertTrue(counted);
		// 欢迎图下载了, 下次启动用它
		String path = UtilSharedPreferences.getString(host.app, "welcomeImage");
		assertTrue(new File(path).length() > 0);
		// The home request must carry the mac, from which the server assigns the uid.
		assertFalse(server.requests("home").get(0).get("mac") == null);
	}
}
