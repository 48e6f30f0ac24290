/*
 * Exercises the two payment paths against the fake server. The QR-code dialog opens on the charged
 * third course, requests a code, then polls verifyOrder until the test marks the order paid. The
 * wallet screen PayforDialog3 passes a server token to the box's payment app through an intent
 * without a component, which Host records in outside, and the test answers in that app's place by
 * feeding a result back. Prices travel in cents and are shown divided by 100.
 */
package com.zalrevia.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalrevia.ott.activity.CourseActivity;
import com.zalrevia.ott.activity.MyApp;
import com.zalrevia.ott.activity.PayforDialog3;
import com.zalrevia.ott.activity.VideoplayActivity;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.jdegdq.R;

import org.junit.Test;

import java.util.List;

public class PayTest extends AppTest {

	private CourseActivity course;

	/** 在第三个课程(收费)上按OK, 打开二维码支付对话框 */
	private void openQrcodeDialog() {
		course = launchToCourses();
		// Two rights move focus from the first course to the third, the charged one.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("比大小", focused());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.dialog() != null);
	}

	/**
	 * Number of verifyOrder polls the server has received so far.
	 */
	private int polls() {
		return server.requests("verifyOrder").size();
	}

	@Test
	public void payingByQrcodeMakesThePackageOwned() {
		openQrcodeDialog();
		List<String> texts = texts();
		assertTrue(texts.contains("启蒙课程包,数学和语言"));
		assertTrue(texts.contains("100"));
		assertTrue(texts.contains("88"));
		View dialog = host.focusedWindow();
		// The QR progress bar going GONE means the image has arrived.
		assertTrue(host.await(5000, () -> dialog.findViewById(R.id.pb_dialog_payfor2).getVisibility() == View.GONE));
		assertTrue(((ImageView) dialog.findViewById(R.id.iv_qcode_dialog_payfor2)).getDrawable() != null);
		// The order asks for the discounted price in cents, so 8800 is what appears as 88.
		assertEquals("8800", server.requests("createQrcode").get(0).get("price"));
		// At least two polls show that the dialog keeps asking.
		assertTrue(host.await(5000, () -> polls() >= 2));

		// 计费的替身: 测试自己把订单标为已支付
		server.markPaid(server.orderSerials().get(0));
		assertTrue(host.await(5000, () -> texts().contains("您已经购买成功了！请不要重复订购!")));
		// Once the package is bought, no further poll arrives in the next 2.5 s.
		int polls = polls();
		host.pump(2500);
		assertEquals(polls, polls());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(host.dialog());

		// 翻页再回来: 角标变为已订购; 收费课程可以播放, 播放队列是之后的所有课程
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("快乐数数", focused());
		View item = ((android.view.ViewGroup) course.findViewById(R.id.ll_up_fragment_course_video)).getChildAt(2);
		assertEquals(R.drawable.corner2, shadowOf(((ImageView) item.findViewById(R.id.img_order_course_item))
				.getDrawable()).getCreatedFromResId());
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.top() instanceof VideoplayActivity);
		// The five courses after 比大小: 加法, 减法, 认识时钟, 分类 and 找规律.
		assertEquals(5, ((MyApp) host.app).getPlayQueue().getCourseList().size());
	}

	@Test
	public void aQrcodeThatCantBeHadSaysSoAndClosingTheDialogStopsAsking() {
		server.setQrcodeImages(false);
		openQrcodeDialog();
		assertTrue(host.await(10000, () -> "二维码获取失败,请重试!".equals(Host.toast())));
		// Polling starts even without a QR image.
		assertTrue(host.await(5000, () -> polls() >= 1));
		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.dialog());
		// Waiting 1.5 s first lets a poll already under way be counted before the 2.5 s check.
		host.pump(1500);
		int polls = polls();
		host.pump(2500);
		assertEquals(polls, polls());
	}

	/** 像别的界面一样打开电视钱包支付界面 */
	private PayforDialog3 openWallet() {
		// All prices are in cents: 10000 and 8800 show as 100 and 88, 4000 and 3000 as 40 and 30,
		// and a discount of 30000 is sent as cashAmt 300.0.
		PayforEntity pe = new PayforEntity();
		UnitEntity unit = new UnitEntity();
		unit.setIsOrder("0");
		pe.setUnitEntity(unit);
		pe.setName("启蒙课程包");
		pe.setDescription("启蒙课程包,数学和语言");
		pe.setPackageId("36");
		pe.setType(1);
		pe.setDiscount("30000");
		pe.setqPrice("10000");
		pe.setqDiscount("8800");
		pe.setmPrice("4000");
		pe.setmDiscount("3000");
		pe.setPayType("q");
		((MyApp) host.app).setPayfor(pe);
		// Started from the course screen; idle runs serve, which builds the new activity.
		course.startActivity(new Intent(course, PayforDialog3.class));
		host.idle();
		assertTrue(host.top() instanceof PayforDialog3);
		return (PayforDialog3) host.top();
	}

	/** 按订购, 等到应用把服务器的 token 交给电视的支付应用 */
	private Intent order(PayforDialog3 pay) {
		// Number of outside entries before this press; the new intent is the first one after them.
		int before = host.outside.size();
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.await(5000, () -> host.outside.size() > before));
		Intent intent = host.outside.get(before);
		assertEquals("com.hiveview.pay.cashpay", intent.getAction());
		assertFalse(intent.getStringExtra("token").isEmpty());
		assertEquals("300.0", intent.getStringExtra("cashAmt"));
		// The serial of the newest order has to travel inside appendAttr.
		String serial = server.orderSerials().get(server.orderSerials().size() - 1);
		assertTrue(intent.getStringExtra("appendAttr").contains(serial));
		return intent;
	}

	/** 支付应用的回答(支付宿主不在这里, 测试替它回答) */
	private void answer(PayforDialog3 pay, Intent intent, String code, String message) {
		// receiveResult delivers this as the result for the given request intent, with a JSON body
		// carrying the code and the message.
		shadowOf(pay).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("payCashResult",
				"{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}"));
		host.idle();
	}

	@Test
	public void theTvWalletPaysAndThenKnowsThePackageIsOwned() {
		course = launchToCourses();
		PayforDialog3 pay = openWallet();
		List<String> texts = texts();
		for (String t : new String[] { "启蒙课程包,数学和语言", "100", "88", "40", "30" }) {
			assertTrue(t, texts.contains(t));
		}
		Intent intent = order(pay);
		// The order is marked paid before the answer, so the app's own check finds it paid.
		server.markPaid(server.orderSerials().get(0));
		answer(pay, intent, "N000000", "成功");
		assertTrue(host.await(5000, () -> host.dialog() != null));
		assertTrue(texts().contains("恭喜您!支付成功!"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// OK on the success dialog closes the wallet screen.
		assertTrue(pay.isDestroyed());

		pay = openWallet();
		// A second order for the same package gets the already-bought message.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.await(5000, () -> host.dialog() != null));
		assertTrue(texts().contains("您已经购买成功了！请不要重复订购!"));
	}

	@Test
	public void theTvWalletReportsFailureTimeOutAndMore() {
		course = launchToCourses();
		PayforDialog3 pay = openWallet();
		// Two rights reach a button that only shows a toast; one left goes back to a button that
		// orders.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("请到应用商店下载儿童王国，更多精彩!", Host.toast());
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);

		Intent intent = order(pay);
		// E000001 brings up the failure dialog; E000014 (cancel) brings up none.
		answer(pay, intent, "E000001", "余额不足");
		assertTrue(texts().contains("支付失败了?如果已扣款，请10分钟后再次查看，给您带来的不便，请谅解..."));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(host.dialog());
		answer(pay, intent, "E000014", "cancel");
		assertNull(host.dialog());

		// 支付应用说付了, 服务器上的订单却一直未支付: 超时
		intent = order(pay);
		answer(pay, intent, "N000000", "成功");
		// Waits up to 15 s for the timeout dialog while the server keeps the order unpaid.
		assertTrue(host.await(15000, () -> host.dialog() != null));
		assertTrue(texts().contains("超时了!建议您10分钟后,再次查看!不要重复订购噢!"));
	}
}
