/*
 * Plays courses with the remote. VideoplayActivity runs on ShadowMediaPlayer, where Host makes
 * every video 60 s long and ready after 300 ms; the 儿歌 course opens LeTvPlayerAct instead. MyApp's
 * play queue holds the courses still to play. The tests read the fake server's count and
 * watchRecord requests to see what the app reported.
 */
package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braroto.sdk.play.control.PlayController;
import com.zalrevia.ott.activity.CourseActivity;
import com.zalrevia.ott.activity.LeTvPlayerAct;
import com.zalrevia.ott.activity.MyApp;
import com.zalrevia.ott.activity.VideoplayActivity;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.PackCourseAndPayfor;
import com.zalrevia.ott.jdegdq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayTest extends AppTest {

	private VideoplayActivity player;

	/** 在第一个(免费)课程上按OK, 等视频准备好 */
	private void playFirstCourse() {
		launchToCourses();
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.top() instanceof VideoplayActivity);
		player = (VideoplayActivity) host.top();
		// 准备中: 加载动画
		assertEquals(View.VISIBLE, player.findViewById(R.id.fl_loading_videoplay).getVisibility());
		// 1.5 s covers the 300 ms preparation, after which the loading view is gone.
		host.pump(1500);
		assertEquals(View.GONE, player.findViewById(R.id.fl_loading_videoplay).getVisibility());
	}

	private int progress() {
		return ((SeekBar) player.findViewById(R.id.sb_progress_videoplay)).getProgress();
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * True when any count request carried both this type and this code.
	 */
	private boolean counted(String type, String code) {
		for (Map<String, String> p : server.requests("count")) {
			if (p.get("type").equals(type) && p.get("code").equals(code)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void okOnAFreeCourseCountsItAndQueuesTheFreeCoursesAfterIt() {
		playFirstCourse();
		assertTrue(counted("4", "c3601"));
		List<CourseEntity> rest = ((MyApp) host.app).getPlayQueue().getCourseList();
		// Only 认识图形 follows, because 比大小 is charged and stays out of the queue.
		assertEquals(1, rest.size());
		assertEquals("认识图形", rest.get(0).getName());
	}

	@Test
	public void theRemoteSeeksPausesAndBringsBackTheControlBar() {
		playFirstCourse();
		// 60000 ms is shown as minutes and seconds.
		assertEquals("01:00", text(R.id.tv_total_progress));
		assertEquals(Host.VIDEO_MS, ((SeekBar) player.findViewById(R.id.sb_progress_videoplay)).getMax());
		host.pump(1500);
		assertTrue(text(R.id.tv_current_progress).startsWith("00:0"));
		int p = progress();
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Right jumps at least 5 s forward.
		assertTrue(progress() >= p + 5000);
		p = progress();
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Left jumps back about 5 s; the bound of 4000 leaves room for playback during the 550 ms
		// spacing between keys.
		assertTrue(progress() <= p - 4000);

		// OK pauses and shows the big play icon; a second OK resumes and hides it.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play_big_videoplay).getVisibility());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.INVISIBLE, player.findViewById(R.id.iv_play_big_videoplay).getVisibility());

		// 7秒没有按键, 控制栏隐藏; 按一个键又出现(这个键不快进)
		host.pump(8000);
		assertEquals(View.INVISIBLE, player.findViewById(R.id.ll_contolBar).getVisibility());
		p = progress();
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.VISIBLE, player.findViewById(R.id.ll_contolBar).getVisibility());
		// That key only brings the bar back, so progress moved by less than a 5 s jump.
		assertTrue(progress() < p + 5000);
	}

	@Test
	public void backAsksThroughTheExitDialogAndTheWatchRecordReachesTheServer() {
		playFirstCourse();
		host.pump(1000);
		host.key(KeyEvent.KEYCODE_BACK);
		// The first back only hides the control bar.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.ll_contolBar).getVisibility());
		assertNull(host.dialog());
		host.key(KeyEvent.KEYCODE_BACK);
		assertNotNull(host.dialog());
		// The second back opens the exit dialog and pauses playback.
		assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play_big_videoplay).getVisibility());
		// 否: 继续播放
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(host.dialog());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.iv_play_big_videoplay).getVisibility());
		// 是: 关闭播放器
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(player.isDestroyed());
		// 播放器的对话框随它关闭, 按键回到课程页
		assertNull(host.dialog());
		assertTrue(host.await(5000, () -> !server.requests("watchRecord").isEmpty()));
		Map<String, String> record = server.requests("watchRecord").get(0);
		assertEquals("3601", record.get("courseId"));
		// Type 0 marks a course left before its end, and 1 a course that played through; position
		// is in ms.
		assertEquals("0", record.get("type"));
		assertTrue(Integer.parseInt(record.get("position")) >= 1000);
	}

	@Test
	public void leavingWithTheHomeKeyAndComingBackPlaysOnFromThere() {
		playFirstCourse();
		// The player's private MediaPlayer, read by reflection.
		MediaPlayer mp = ReflectionHelpers.getField(player, "mp");
		// 像真的播放器一样: 停止后不准备就不能播放
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		host.pump(1500);
		// Leaving with home means pause and stop; coming back means restart and resume.
		host.leaveAndReturn();
		host.pump(1000);
		assertTrue(mp.isPlaying());
		// Still playing and past 1500 ms, so playback went on from where it stopped rather than
		// starting again from 0.
		assertTrue(mp.getCurrentPosition() >= 1500);
	}

	@Test
	public void atTheEndOfACourseTheNextOneInTheQueuePlays() {
		playFirstCourse();
		// Moves the main clock 61 s at once, past the 60 s video, without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.VIDEO_MS + 1000));
		// ce is now the next course from the queue.
		assertEquals("认识图形", ((CourseEntity) ReflectionHelpers.getField(player, "ce")).getName());
		host.pump(1000);
		assertEquals(View.GONE, player.findViewById(R.id.fl_loading_videoplay).getVisibility());
		// Starting that course took it off the queue.
		assertTrue(((MyApp) host.app).getPlayQueue().getCourseList().isEmpty());
		// 播完的课程的观看记录: 看完了
		assertTrue(host.await(5000, () -> !server.requests("watchRecord").isEmpty()));
		assertEquals("3601", server.requests("watchRecord").get(0).get("courseId"));
		assertEquals("1", server.requests("watchRecord").get(0).get("type"));
	}

	@Test
	public void anEmptyPlayQueueClosesThePlayer() {
		launchToCourses();
		// With an empty queue the player finishes itself; serve then drops it, and the course
		// screen is on top again.
		PackCourseAndPayfor empty = new PackCourseAndPayfor();
		empty.setCourseList(new ArrayList<CourseEntity>());
		((MyApp) host.app).setPlayQueue(empty);
		host.top().startActivity(new Intent(host.top(), VideoplayActivity.class));
		host.pump(500);
		assertTrue(host.top() instanceof CourseActivity);
	}

	@Test
	public void aLeTvCourseOpensTheLeTvPlayerWhichReportsItsPosition() {
		launchToCourses();
		// Left to the subjects, down to 语言, then right to its first course.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("儿歌", focused());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.top() instanceof LeTvPlayerAct);
		LeTvPlayerAct letv = (LeTvPlayerAct) host.top();
		assertEquals("儿歌", ((TextView) letv.findViewById(R.id.full_title)).getText().toString());
		PlayController controller = ReflectionHelpers.getField(letv, "controller");
		assertEquals("letv-3609", controller.getVideoId());
		host.pump(1500);
		// One back closes the LeTv player, with no exit dialog.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(letv.isDestroyed());
		assertTrue(host.await(5000, () -> !server.requests("watchRecord").isEmpty()));
		Map<String, String> record = server.requests("watchRecord").get(0);
		assertEquals("3609", record.get("courseId"));
		// The reported position, in ms, covers at least the 1.5 s that were played.
		assertTrue(Integer.parseInt(record.get("position")) >= 1500);
	}
}
