package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalrevia.ott.activity.WelcomeActivity;
import com.zalrevia.ott.jdegdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void withoutServerTheLaunchShowsTheVersionThenGivesUp() throws Exception {
		Host host = new Host();
		WelcomeActivity welcome = (WelcomeActivity) host.launch();
		assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.tv_version_welcome)).getText().toString());
		assertTrue(host.await(60000, () -> welcome.isFinishing()));
		assertEquals("无法连接服务器!请检查网络!", Host.toast());
		assertNull(host.top());
	}
}
