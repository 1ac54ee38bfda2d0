/*
 * Drives the payment screens end to end under Robolectric. Each test starts a payment through
 * Payment.pay from a throwaway host activity and builds the LinkSMSMainActivity that call starts
 * for a result. It then clicks views found by their text and fakes the carrier's answer by firing
 * the sent intent of the last shadowed SMS. Child screens (success 2000, failure 3000, timeout
 * 4000) are opened from the intents the payment screen started and are handed back to it by hand.
 * Outcomes are checked through the listener's codes, shared preference values, dialog titles and
 * toasts, and setUp must run first to fake the SIM, running task, channel meta-data and a passed
 * availability check.
 */
package com.velvovio.linkallpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovio.linkallpayment.utiltools.AES;
import com.velvovio.linkallpayment.utiltools.ComponentCode;
import com.velvovio.linkallpayment.utiltools.ResourceTool;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import payment.purchasesdk.YPPurchase;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

	private Application app;
	/**
	 * Collects every code passed to the payment listener, in arrival order; tests compare it with
	 * lists such as [0] for a success or [1] for a failure or cancel.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	/**
	 * Day of the year when the instance is built; JUnit builds a new instance per test, so this is
	 * the day setUp stores as the last check day.
	 */
	private final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts on the SIM operator the China Unicom test relies on; tests that need
		// another carrier call sim again before pay.
		sim("46001");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.game", "com.example.game.GameActivity");
		task.baseActivity = task.topActivity;
		// The SN checked in the China Unicom test hashes com.example.game, the package given here
		// as the top and base activity of the only task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// A four-character channel; badInputShowsItsErrorAndReportsOne shows that a
		// three-character one is refused.
		channel("U001");
		// Behind the weekly availability check: checked today, available.
		ResourceTool.setIntShareData(app, "day", today);
		ResourceTool.setIntShareData(app, "sdk_available_flag", 0);
	}

	private void sim(String operator) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
	}

	private void channel(String channel) {
		Bundle meta = new Bundle();
		meta.putString("CHINA_UNICOM_MOBILE_CHANNEL", channel);
		// Replaces the whole meta-data bundle of the app's package info, so each call drops any
		// channel set before.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
	}

	/**
	 * Builds the extras Payment.pay reads. A null orderNo leaves that key mapped to null. The
	 * goods sub id and the money must agree, as the bad-input test shows.
	 */
	static Bundle product(String goodsSubId, String money, String orderNo) {
		Bundle extras = new Bundle();
		extras.putString("goodname", "金币礼包");
		extras.putString("goodsubid", goodsSubId);
		extras.putString("company", "示例游戏公司");
		extras.putString("costmoney", money);
		extras.putString("gamename", "示例游戏");
		extras.putString("softkey", "0123456789abcdef");
		extras.putString("softcode", "S12345");
		extras.putString("orderno", orderNo);
		extras.putString("servicephone", "4000000000");
		return extras;
	}

	private LinkSMSMainActivity pay(Bundle extras) {
		// A bare activity stands in for the game, so the payment screen can be started for a
		// result from it.
		Activity host = Robolectric.setupActivity(Activity.class);
		Payment.pay(host, extras, new PaymentListener() {
			public void paymentResult(int result, String msg) {
				results.add(result);
			}
		});
		// Lets any work that pay posted to the main looper run before the started intent is read.
		idle();
		// Consumes the host's next started-for-result intent and builds the payment screen from
		// it; setup runs create, start and resume.
		return Robolectric.buildActivity(LinkSMSMainActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under root (depth first) that shows exactly this text. */
	static View withText(View root, String text) {
		// Compares the whole text, so a view that shows 5元 after a prefix does not match 5元 alone.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(Activity activity, String text) {
		// If no view shows the text, withText returns null and this call fails with a
		// NullPointerException; idling lets the click handler's posted work finish.
		withText(activity.getWindow().getDecorView(), text).performClick();
		idle();
	}

	private static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static void carrierReports(int code) throws Exception {
		// Fires the PendingIntent attached to the SMS as its sent intent, with the code a radio
		// would report, e.g. RESULT_OK or RESULT_ERROR_GENERIC_FAILURE; idling delivers it.
		lastSms().getSentIntent().send(code);
		idle();
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen, int requestCode) {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Checks both the target class and the request code, then builds the screen from the
		// consumed intent, so the next open sees only what is started later.
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** Finishes a child screen and hands its result to the payment screen, as the framework does. */
	private static void returnResult(LinkSMSMainActivity main, Activity child, int requestCode) {
		assertTrue(child.isFinishing());
		// Hands the child's result code and data straight to the payment screen's
		// onActivityResult, because the child is only marked finishing.
		shadowOf(main).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private static String latestDialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown since the last ShadowDialog reset.
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void chinaUnicomPaySendsSignedSmsThenSuccessReportsZeroAndCountsTheMonth() throws Exception {
		// Product code 0105123456 priced 5; the screen must show the game, company, goods name,
		// the amount with 元 and the service phone.
		LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
		View content = screen.getWindow().getDecorView();
		for (String shown : new String[] {"示例游戏", "示例游戏公司", "金币礼包", "5元", "4000000000"}) {
			assertNotNull(shown, withText(content, shown));
		}
		// The send time has second precision and is taken during the click, so it equals one of
		// these two stamps even if the second changes mid-click.
		String before = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		click(screen, ComponentCode.linkpay_confirm_purchase);
		String after = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		TextSmsParams sms = lastSms();
		// Here 05123456 is the goods sub id after its first two characters and 001 is the channel
		// U001 without its U.
		assertEquals("10655560" + "05123456" + "001", sms.getDestinationAddress());
		// DC + amount + carrier + ms (32) + s2 (32): ms is the SHA-1 of the send time and soft key,
		// s2 the AES of the SN under the first 16 characters of ms.
		String text = sms.getText();
		// The 5 characters of DC501 plus 32 plus 32 give the 69 required.
		assertTrue(text, text.startsWith("DC501") && text.length() == 69);
		String ms = text.substring(5, 37);
		assertTrue(ms.equals(ResourceTool.sha1(before + "0123456789abcdef").substring(0, 32))
				|| ms.equals(ResourceTool.sha1(after + "0123456789abcdef").substring(0, 32)));
		// Hashes the top task's package, then the soft code and soft key from product.
		String sn = ResourceTool.sha1("com.example.game" + "S12345" + "0123456789abcdef" + "2");
		assertEquals(AES.encryptData(ms.substring(0, 16), sn).substring(0, 32), text.substring(37));

		// Read before paying, so the month total can be checked to grow by exactly the 5 paid.
		int monthTotal = ResourceTool.getIntShareData(app, "linkpay_money");
		carrierReports(Activity.RESULT_OK);
		LinkSMSSuccessActivity success = open(screen, LinkSMSSuccessActivity.class, 2000);
		assertNotNull(withText(success.getWindow().getDecorView(), ComponentCode.linkpay_deduction_from_your_phonenum + "5元话费"));
		click(success, ComponentCode.linkpay_confirm);
		returnResult(screen, success, 2000);
		// Exactly one result, code 0, reaches the game, and only after the success screen is
		// confirmed.
		assertEquals(Collections.singletonList(0), results);
		assertTrue(screen.isFinishing());
		assertEquals(monthTotal + 5, ResourceTool.getIntShareData(app, "linkpay_money"));
	}

	@Test
	public void chinaMobilePayOrdersThroughYPPurchaseAndShowsTheOutcome() throws Exception {
		StandInServers.start();
		// China Mobile SIM, a baseband value and the host certificate; YPPurchaseTest shows that
		// an order with another signing certificate is refused.
		sim("46000");
		ShadowSystemProperties.override("gsm.version.baseband", "M8960A-1.0");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(getClass().getResourceAsStream("/host-cert.der").readAllBytes())};
		// Clears the YPPurchase singleton so a fresh instance picks up this SIM and signature.
		Field instance = YPPurchase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// One round for a sent SMS, one for a generic failure; the wait below polls at most 100
		// times 50 ms, about 5 s.
		for (int code : new int[] {Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE}) {
			LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
			click(screen, ComponentCode.linkpay_confirm_purchase);
			assertEquals("1065000000", lastSms().getDestinationAddress());
			carrierReports(code);
			// The purchase SDK answers on its own thread; the screen hears it through its handler.
			for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivityForResult() == null; i++) {
				Thread.sleep(50);
				idle();
			}
			if (code == Activity.RESULT_OK) {
				open(screen, LinkSMSSuccessActivity.class, 2000);
			} else {
				open(screen, LinkSMSFaildActivity.class, 3000);
			}
		}
	}

	@Test
	public void chinaTelecomPaySendsEgameSmsToTheAmountsNumberAndShowsTheOutcome() throws Exception {
		sim("46003");
		LinkSMSMainActivity screen = pay(product("0305123456", "5", "ORDER42"));
		click(screen, ComponentCode.linkpay_confirm_purchase);
		TextSmsParams sms = lastSms();
		assertEquals("11802115050", sms.getDestinationAddress());
		// goods id of 5 yuan, soft code 12345 in hex, channel, 1 = with the CP order number
		assertEquals("131000ER000000B000KJ001" + "3039" + "001" + "1" + "ORDER42", sms.getText());
		carrierReports(Activity.RESULT_OK);
		open(screen, LinkSMSSuccessActivity.class, 2000);

		screen = pay(product("0305123456", "5", null));
		click(screen, ComponentCode.linkpay_confirm_purchase);
		// Without an order number the flag is 0 and the text goes on with the product code instead
		// of an order number.
		assertTrue(lastSms().getText().startsWith("131000ER000000B000KJ001" + "3039" + "001" + "0" + "0305"));
		carrierReports(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		open(screen, LinkSMSFaildActivity.class, 3000);
	}

	@Test
	public void noOrUnknownSimShowsErrorAndReportsOne() {
		// An operator code the payment code does not know, then an empty one; both must give the
		// SIM error.
		for (String operator : new String[] {"310260", ""}) {
			// Cleared each round so each round expects exactly one code 1.
			results.clear();
			sim(operator);
			LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
			assertEquals(ComponentCode.linkpay_wrong_getsim, latestDialogTitle());
			assertEquals(Collections.singletonList(1), results);
			withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ComponentCode.linkpay_confirm).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void badInputShowsItsErrorAndReportsOne() {
		// A three-character channel is refused; U001 is restored for the later cases.
		channel("U01");
		pay(product("0105123456", "5", null));
		assertEquals(ComponentCode.linkpay_wrong_channelid, latestDialogTitle());
		channel("U001");
		// A 17-character order number is refused.
		pay(product("0105123456", "5", "12345678901234567"));
		assertEquals(ComponentCode.linkpay_wrong_ordernum, latestDialogTitle());
		// Nine digits, then letters in the product code, then a non-numeric amount: each gives the
		// money error.
		pay(product("010512345", "5", null));
		assertEquals(ComponentCode.linkpay_wrong_money, latestDialogTitle());
		// The expected title equals the one before, so the old dialog is cleared to prove a new
		// one is shown.
		ShadowDialog.reset();
		pay(product("01AB123456", "5", null));
		assertEquals(ComponentCode.linkpay_wrong_money, latestDialogTitle());
		ShadowDialog.reset();
		pay(product("0105123456", "五", null));
		assertEquals(ComponentCode.linkpay_wrong_money, latestDialogTitle());
		// An amount other than the one in the product code also stops the payment.
		assertNull(withText(pay(product("0105123456", "6", null)).getWindow().getDecorView(), "6元"));
		// Six pays and six codes of 1, counting the one with a mismatched amount.
		assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1), results);
	}

	@Test
	public void monthlyCapRefusesAPaymentPastThreeHundredOnlyWithinTheStoredMonth() {
		Calendar now = Calendar.getInstance();
		// The stored month key is the year followed by Calendar.MONTH, which is zero-based and not
		// padded.
		String thisMonth = String.valueOf(now.get(Calendar.YEAR)) + String.valueOf(now.get(Calendar.MONTH));
		ResourceTool.setShareData(app, "linkpay_month", thisMonth);
		// 296 plus the 5 of this payment is 301, above the 300 cap.
		ResourceTool.setIntShareData(app, "linkpay_money", 296);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
		click(screen, ComponentCode.linkpay_confirm_purchase);
		assertEquals(ComponentCode.linkpay_morethen_300_thismonth, ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());
		// A refused payment leaves the screen ready for another try.
		assertTrue(screen.canRetry);

		// Once the stored month differs, the 296 no longer counts, so the same click now sends the
		// SMS.
		ResourceTool.setShareData(app, "linkpay_month", "19990");
		click(screen, ComponentCode.linkpay_confirm_purchase);
		assertNotNull(lastSms());
	}

	@Test
	public void weeklyAvailabilityCheckIsRefusedByTheCheckServerAndShowsExpired() throws Exception {
		StandInServers.start();
		ResourceTool.setIntShareData(app, "day", today + 1);
		LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
		// Polls at most 100 times 100 ms, about 10 s, for the background check to post its dialog.
		for (int i = 0; i < 100 && !ComponentCode.linkpay_product_expired.equals(latestDialogTitle()); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(ComponentCode.linkpay_product_expired, latestDialogTitle());
		assertFalse(screen.progressDialog.isShowing());
		// A refusal stores flag 1 and records today as the last check day.
		assertEquals(1, ResourceTool.getIntShareData(app, "sdk_available_flag"));
		assertEquals(today, ResourceTool.getIntShareData(app, "day"));
	}

	@Test
	public void unreadableCheckReplyLeavesTheStoredFlagToDecide() throws Exception {
		// Binds a free port and then closes it, so a proxy at that address refuses every
		// connection and no check reply can be read.
		ServerSocket closed = new ServerSocket(0);
		final SocketAddress nowhere = new InetSocketAddress("localhost", closed.getLocalPort());
		closed.close();
		ProxySelector previous = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, nowhere));
			}

			public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
			}
		});
		try {
			for (int flag = 0; flag <= 1; flag++) {
				ShadowDialog.reset();
				ResourceTool.setIntShareData(app, "sdk_available_flag", flag);
				LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
				// Runs the check directly on the test thread instead of waiting for one the screen
				// starts.
				new CheckPayRunnable(screen).run();
				idle();
				assertFalse(screen.progressDialog.isShowing());
				// With no readable reply the stored flag decides: 0 shows no dialog, 1 shows the
				// expired one, and the flag itself is left unchanged.
				assertEquals(flag == 0 ? null : ComponentCode.linkpay_product_expired, latestDialogTitle());
				assertEquals(flag, ResourceTool.getIntShareData(app, "sdk_available_flag"));
			}
		} finally {
			// Restores the JVM-wide proxy selector so later tests connect normally.
			ProxySelector.setDefault(previous);
		}
	}

	@Test
	public void failureScreenPayAgainReturnsToPaymentAndBackReportsOne() throws Exception {
		LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
		click(screen, ComponentCode.linkpay_confirm_purchase);
		carrierReports(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		LinkSMSFaildActivity failed = open(screen, LinkSMSFaildActivity.class, 3000);
		click(failed, ComponentCode.linkpay_payagain);
		// Pay again returns to the same payment screen without reporting anything to the game.
		returnResult(screen, failed, 3000);
		assertFalse(screen.isFinishing());
		assertTrue(screen.canRetry);
		assertTrue(results.isEmpty());

		click(screen, ComponentCode.linkpay_confirm_purchase);
		carrierReports(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// A failed send is reported only when the user leaves the failure screen.
		assertTrue(results.isEmpty());
		failed = open(screen, LinkSMSFaildActivity.class, 3000);
		// Back on the failure screen ends the payment and reports code 1.
		click(failed, ComponentCode.linkpay_back);
		returnResult(screen, failed, 3000);
		assertTrue(screen.isFinishing());
		assertEquals(Collections.singletonList(1), results);
	}

	@Test
	public void noSmsResultOpensTimeoutScreenWhichALateResultCloses() throws Exception {
		LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
		click(screen, ComponentCode.linkpay_confirm_purchase);
		// What TimeoutRunnable sends when no SMS result came within 30 s.
		screen.handler.sendEmptyMessage(2);
		idle();
		// Peeked rather than consumed, so the same intent can build a second timeout screen at the
		// end.
		IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
		LinkSMSTimeOutActivity timeout = open(screen, LinkSMSTimeOutActivity.class, 4000);
		assertNotNull(withText(timeout.getWindow().getDecorView(), "正在等待短信支付结果"));

		carrierReports(Activity.RESULT_OK);
		// A result that comes after the timeout still counts: once the timeout screen returns, the
		// success screen is opened.
		returnResult(screen, timeout, 4000);
		open(screen, LinkSMSSuccessActivity.class, 2000);

		// A second timeout screen built from the same intent checks that its back button closes it
		// on its own.
		LinkSMSTimeOutActivity second = Robolectric.buildActivity(LinkSMSTimeOutActivity.class, started.intent).setup().get();
		click(second, ComponentCode.linkpay_back);
		assertTrue(second.isFinishing());
	}

	@Test
	public void backButtonOrBackKeyCancelsWithOne() {
		LinkSMSMainActivity screen = pay(product("0105123456", "5", null));
		click(screen, ComponentCode.linkpay_back);
		assertTrue(screen.isFinishing());
		screen = pay(product("0105123456", "5", null));
		// The hardware back key acts like the back button; each adds one code 1.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList(1, 1), results);
	}

	@Test
	public void amountTablesKnowEachPriceAndNameTheUnknownOne() {
		// The amount 30 maps to both a goods id and a send number.
		assertEquals("131000ER000000B000KT001", ResourceTool.getGoodsId("30"));
		assertEquals("11802115300", ResourceTool.getSendnumber("30"));
		// An amount missing from the tables gives an empty goods id and an error text in place of
		// a number.
		assertEquals("", ResourceTool.getGoodsId("11"));
		assertEquals("返回地址错误", ResourceTool.getSendnumber("11"));
	}
}
