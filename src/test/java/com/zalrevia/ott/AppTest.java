/*
 * Base class for the Robolectric tests: start builds a new OttServer, clears what a previous test
 * left in shared singletons, then creates the Host, and stop shuts the server down. Subclasses
 * reach a loaded course screen through launchToCourses and read the focused window through focused
 * and texts.
 */
package com.zalrevia.ott;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zalrevia.ott.activity.CourseActivity;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.server.OttServer;
import com.zalrevia.ott.util.self.ApkUpdateBDAO;
import com.zalrevia.ott.util.self.UtilDialogNet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个测试: 服务器的替身和宿主, 一个 720p 的电视
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class AppTest {
	protected OttServer server;
	protected Host host;

	@Before
	public void start() throws Exception {
		server = new OttServer();
		// 每个测试是一个新的应用: 丢掉上一个应用留下的数据库和断网对话框
		ApkUpdateBDAO.getInstance(RuntimeEnvironment.getApplication()).destroy();
		UtilDialogNet.dismiss();
		host = new Host();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 启动应用, 等到课程页加载完 */
	protected CourseActivity launchToCourses() {
		host.launch();
		// Waits up to 20 s of real time for the course screen to be on top with its category
		// progress bar GONE, which marks loading as done.
		assertTrue(host.await(20000, () -> host.top() instanceof CourseActivity
				&& host.top().findViewById(R.id.pb_course_activity_category).getVisibility() == View.GONE));
		// Runs another 300 ms of main-looper work before the screen is handed back.
		host.pump(300);
		return (CourseActivity) host.top();
	}

	/** 有焦点的 View 的文字 */
	protected String focused() {
		View f = host.focusedWindow().findFocus();
		// Null when nothing has focus or the focused view is not a TextView.
		return f instanceof TextView ? ((TextView) f).getText().toString().trim() : null;
	}

	/** 当前窗口(对话框或 Activity)中可见的文字 */
	protected List<String> texts() {
		List<String> texts = new ArrayList<String>();
		Host.texts(host.focusedWindow(), texts, true);
		return texts;
	}
}
