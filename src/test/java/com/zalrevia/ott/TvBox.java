/*
 * Drives the app by hand, one stdin line at a time. run starts the server, launches the app, then
 * turns each line into a remote key, a network switch or a relaunch. After each such line, show
 * gives the app 1.5 s, prints host.describe() and saves a numbered screenshot. Unknown lines are
 * echoed with "?" and change nothing. The server stops only when input ends.
 */
package com.zalrevia.ott;

import android.view.KeyEvent;

import com.zalrevia.ott.server.OttServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 开机: 在 Robolectric 里像电视盒子一样运行应用, 服务器用替身。不是测试, mvn test 不运行它。
 * 从标准输入读遥控器的键, 一行一个: up down left right ok back, 以及 "net off" / "net on"。
 * 启动后和每个键之后, 等应用安定下来, 打印屏幕并把截屏存到 target/screens/。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvBox {
	/**
	 * Maps input words to Android key codes; "ok" is the D-pad centre key.
	 */
	private static final Map<String, Integer> KEYS = new HashMap<String, Integer>();
	static {
		KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
		KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
		KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
		KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
		KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
		KEYS.put("back", KeyEvent.KEYCODE_BACK);
	}

	/**
	 * Numbers the screenshots of one run in order (0.png, 1.png, ...).
	 */
	private int n = 0;

	@Test
	public void run() throws Exception {
		OttServer server = new OttServer();
		Host host = new Host();
		launch(host);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// launch shows its own screens, so continue skips the show below.
			if (line.equals("launch")) {
				launch(host);
				continue;
			} else if (KEYS.containsKey(line)) {
				host.key(KEYS.get(line));
			} else if (line.equals("net off") || line.equals("net on")) {
				// Both network lines come here; only "net on" passes true.
				host.network(line.equals("net on"));
			} else {
				// Echo only; continue skips show, so no screenshot number is spent.
				System.out.println("? " + line);
				continue;
			}
			show(host, line);
		}
		server.stop();
	}

	/** 像电视的桌面一样启动应用: 先打印欢迎页, 它约4秒后进入课程页或弹出对话框 */
	private void launch(Host host) throws Exception {
		host.launch();
		show(host, "launch");
		// Waits up to 40 s until no activity is on top, the top is no longer a Welcome activity,
		// or a dialog appears.
		host.await(40000, () -> host.top() == null || !host.top().getClass().getSimpleName().startsWith("Welcome")
				|| host.dialog() != null);
		show(host, "after the welcome screen");
	}

	private void show(Host host, String what) throws Exception {
		host.pump(1500);
		System.out.println("---- " + what);
		System.out.print(host.describe());
		File png = new File("target/screens/" + n++ + ".png");
		// With no activity left there is nothing to capture, but n was already advanced.
		if (host.top() != null) {
			host.screenshot(png);
			System.out.println("screenshot: " + png);
		}
		System.out.flush();
	}
}
