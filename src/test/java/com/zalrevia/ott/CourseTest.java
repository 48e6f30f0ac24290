/*
 * Drives the course screen with remote keys against the fake server. Pages hold six courses in two
 * rows of three, and the tests cover paging, moving between the two subjects, the double-back
 * exit, a broken package answer and the network-lost dialog. courses and litPage read the screen's
 * state back.
 */
package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrevia.ott.activity.CourseActivity;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.value.ValueStatic;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CourseTest extends AppTest {

	private CourseActivity course;

	/** 课程页上看到的课程名(不含二级科目按钮) */
	private List<String> courses() {
		List<String> t = texts();
		// Drops the two subject buttons' labels so only course names are left.
		t.removeAll(Arrays.asList("数学", "语言"));
		return t;
	}

	/** 亮着的页号 */
	private int litPage() {
		LinearLayout dots = course.findViewById(R.id.ll_page_course);
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot counts as lit when its drawable came from page_icon_y_course; the assert below
			// allows at most one, and -1 comes back when none is lit.
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable())
					.getCreatedFromResId() == R.drawable.page_icon_y_course) {
				assertEquals(-1, lit);
				lit = i;
			}
		}
		return lit;
	}

	@Test
	public void showsSixCoursesAPageWithIconsCornerMarksAndPageDots() {
		course = launchToCourses();
		assertEquals("36", server.requests("package").get(0).get("id"));
		assertEquals(Arrays.asList("快乐数数", "认识图形", "比大小", "加法", "减法", "认识时钟"), courses());
		// Eight courses at six per page make two pages, so two dots: six here, then 分类 and 找规律 on
		// the next.
		assertEquals(2, ((ViewGroup) course.findViewById(R.id.ll_page_course)).getChildCount());
		assertEquals(0, litPage());
		assertEquals(View.VISIBLE, course.findViewById(R.id.hsv_scrollBar_activity_course_and_shop).getVisibility());

		ViewGroup up = course.findViewById(R.id.ll_up_fragment_course_video);
		// First-row corner marks: the two free courses carry corner1, the charged third course
		// none until it is bought.
		int[] corners = { R.drawable.corner1, R.drawable.corner1, R.color.transparentcy };
		for (int i = 0; i < 3; i++) {
			View item = up.getChildAt(i);
			ImageView order = item.findViewById(R.id.img_order_course_item);
			assertEquals(corners[i], shadowOf(order.getDrawable()).getCreatedFromResId());
			ImageView icon = item.findViewById(R.id.img_video_course_item);
			assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		}
		String icon = "http://ott.example:19090/ottthreepoint/files/icon/3601.png";
		// The icon of course 3601 is cached under imageSave, with the MD5 of its URL as the file
		// name.
		assertTrue(new File(ValueStatic.imageSave + MD5Security.md5(icon)).length() > 0);
	}

	@Test
	public void theRemotePagesRoundAndChangesSubtitles() {
		course = launchToCourses();
		assertEquals("快乐数数", focused());
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Down from the first row keeps the column, landing on the fourth course.
		assertEquals("加法", focused());
		// 第二行往下: 下一页
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Arrays.asList("分类", "找规律"), courses());
		assertEquals("分类", focused());
		assertEquals(1, litPage());
		// 只有一行的页往下: 回到第一页
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("快乐数数", focused());
		assertEquals(0, litPage());
		// 第一行往上: 上一页(绕到最后一页)
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("分类", focused());
		assertEquals(1, litPage());
		// Up from the only row of page 1 goes back to page 0, onto its second row.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("加法", focused());
		assertEquals(0, litPage());

		// 第一列往左: 二级科目; 焦点移到另一个科目就从第一页显示它的课程
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("数学", focused());
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("语言", focused());
		assertEquals(Arrays.asList("儿歌", "讲故事", "看图说话"), courses());
		// Three courses fit on one page, so there is one dot.
		assertEquals(1, ((ViewGroup) course.findViewById(R.id.ll_page_course)).getChildCount());
		assertEquals(0, litPage());
	}

	@Test
	public void aSubtitleWithoutCoursesShowsAnEmptyPage() {
		course = launchToCourses();
		// Reads the screen's private root_data and empties the second subject's course list before
		// focus reaches it.
		UnitEntity root = ReflectionHelpers.getField(course, "root_data");
		root.getSubtitle().get(1).getList().clear();
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("语言", focused());
		assertTrue(courses().isEmpty());
		// Even a subject with no courses keeps one page dot.
		assertEquals(1, ((ViewGroup) course.findViewById(R.id.ll_page_course)).getChildCount());
	}

	@Test
	public void backTwiceWithinTwoSecondsStopsTheApp() {
		course = launchToCourses();
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("再次点击\"返回\"键，退出应用", Host.toast());
		// The first back only shows the toast; no stop broadcast has gone out yet.
		assertTrue(stops().isEmpty());
		// 第二次返回: 发出"stop"广播, 400ms后的 System.exit 不让它运行
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, stops().size());
	}

	private List<Intent> stops() {
		// Filters its own copy of the broadcasts the application has sent, keeping those with the
		// action "stop".
		List<Intent> list = new java.util.ArrayList<Intent>(shadowOf(host.app).getBroadcastIntents());
		list.removeIf(i -> !"stop".equals(i.getAction()));
		return list;
	}

	@Test
	public void aPackageAnswerThatTheParserRefusesLeavesTheScreenLoading() {
		server.setBroken("package");
		host.launch();
		assertTrue(host.await(20000, () -> host.top() instanceof CourseActivity));
		// Two more seconds still leave the progress bar visible, so the screen never finishes
		// loading.
		host.pump(2000);
		course = (CourseActivity) host.top();
		assertEquals(View.VISIBLE, course.findViewById(R.id.pb_course_activity_category).getVisibility());
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// A key on the unloaded screen opens nothing.
		assertEquals(course, host.top());
	}

	@Test
	public void losingTheNetworkShowsTheDialogAndItsExitClosesEveryScreen() {
		course = launchToCourses();
		host.network(false);
		assertNotNull(host.dialog());
		assertTrue(texts().contains("网络已断开，请检查网络!"));
		host.network(true);
		assertNull(host.dialog());
		// 换到"语言"的第一个课程: 退出时焦点落回第一个科目, 不应再换科目
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.network(false);
		// OK presses the dialog's focused exit button; half a second lets the screens finish.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.pump(500);
		assertTrue(course.isFinishing());
		// Every activity has finished and Host has popped them all.
		assertNull(host.top());
	}
}
