/*
 * Robolectric tests for EgameMiniApay: init with various subscriber ids and contexts, fee's
 * argument checks and error codes, and the charge SMS path from send to listener. Each test starts
 * from static flags and an error code reset by reflection and from a cleared last SMS, since those
 * outlive a test in the static class and the shadow SmsManager. The listener puts every result,
 * pay code or error code, into one list, so a test can compare the whole sequence. The helpers
 * idle the main looper while work on another thread goes on.
 */
package cn.egame.terminal.miniapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import egame.terminal.feesmslib.jni.SmsProtocol;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class EgameMiniApayTest {

	/**
	 * 32 digits, the longest phone argument fee accepts; one more digit gives -205.
	 */
	private static final String NUMBER32 = "12345678901234567890123456789012";
	private Application app;
	private final List<Object> results = new ArrayList<Object>();
	private final EgameFeeListener listener = new EgameFeeListener() {
		public void feeOk(String payCode) { results.add(payCode); }
		public void feeFail(int code) { results.add(code); }
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		subscriber("460030123456789");
		// These static flags persist between tests in the same JVM, so each test resets them to
		// false and errorCode to 0.
		for (String name : new String[] {"sdkReady", "FEE_LOCK", "SEND_SMS"}) {
			field(name).set(null, false);
		}
		field("errorCode").set(null, 0);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // kept across tests
	}

	private static Field field(String name) throws Exception {
		Field f = EgameMiniApay.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private void subscriber(String id) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(id);
	}

	/** Runs the main looper until the charge's SMS has gone out (sent on the task's thread). */
	private ShadowSmsManager.TextSmsParams awaitSms() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Up to 100 rounds of 100 ms, about 10 s; returns null if no SMS went out.
		for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return sms.getLastSentTextMessageParams();
	}

	/** Runs the main looper until the listener hears (the task polls once a second, 30 s at most). */
	private List<Object> awaitResult(int seconds) throws Exception {
		// seconds*10 rounds of 100 ms; returns as soon as the listener has added anything, so it
		// does not wait for a second result.
		for (int i = 0; i < seconds * 10 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return results;
	}

	@Test
	public void initReadsFeeInfoForTelecomSubscriber() {
		subscriber("460050123456789");
		EgameMiniApay.init(app);
		FeeInfo info = EgameMiniApay.getFeeInfo();
		// The expected app key is the MD5 hex of the package name the fee info belongs to.
		assertEquals(FeeInfoLoader.md5Hex("com.velvovio.linkallpayment"), info.getAppKey());
		assertEquals(90012345, info.getGameId());
		FeePoint point = info.getFeePointByToolsPayCode("TOOL001");
		assertEquals("05", point.getFeeMoney());
		assertEquals("1001", point.getToolsCode());
		assertTrue(info.isValidChannelId(10000002) && !info.isValidChannelId(10000003));
		// init passed: fee reaches its own checks instead of an init code
		EgameMiniApay.fee("NONE", 1, null, listener);
		assertEquals(Arrays.<Object>asList(-202), results);
	}

	@Test
	public void feeSendsChargeSmsAndReportsOkWhenSent() throws Exception {
		EgameMiniApay.init(app);
		EgameMiniApay.fee("TOOL001", 123456789L, "13800000000", listener);
		ShadowSmsManager.TextSmsParams sms = awaitSms();
		// The expected SMS text is "0B" followed by SmsProtocol.encrypt of tools code 1001, the
		// amount, the package name and the phone.
		String payload = "0B" + SmsProtocol.encrypt(1001, 123456789L, app.getPackageName(), "13800000000");
		assertEquals("1180731405", sms.getDestinationAddress());
		assertEquals(payload, sms.getText());
		Intent action = null;
		// The last broadcast with this action is taken; it carries the same payload.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.egame.opengameaction".equals(i.getAction())) action = i;
		}
		assertEquals(payload, action.getStringExtra("chargeCode"));
		assertEquals(app.getPackageName(), action.getStringExtra("packageName"));
		assertTrue(results.isEmpty()); // unpaid until the carrier confirms
		// Sending the SMS's sent intent with RESULT_OK reaches SmsBroadcastReceiver, which posts
		// SMS_SENT_OK, and feeOk then reports the tools pay code.
		sms.getSentIntent().send(Activity.RESULT_OK);
		assertEquals(Arrays.<Object>asList("TOOL001"), awaitResult(5));
	}

	@Test
	public void initFailuresAreReportedByFee() {
		// Four inits, each failing a different way: null context, assets without feeInfo.dat,
		// another package name and another subscriber prefix. The fee call after each one reports
		// that init's code, giving -100, -101, -103 and -104 in order.
		EgameMiniApay.init(null);
		EgameMiniApay.fee("TOOL001", 1, null, listener);
		EgameMiniApay.init(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets(); // holds no feeInfo.dat
			}
		});
		EgameMiniApay.fee("TOOL001", 1, null, listener);
		EgameMiniApay.init(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.example.othergame";
			}
		});
		EgameMiniApay.fee("TOOL001", 1, null, listener);
		subscriber("460000123456789");
		EgameMiniApay.init(app);
		EgameMiniApay.fee("TOOL001", 1, null, listener);
		assertEquals(Arrays.<Object>asList(-100, -101, -103, -104), results);
	}

	@Test
	public void feeRejectsBadArguments() {
		EgameMiniApay.init(app);
		// A lower-case pay code does not match (-202), a non-numeric tools code also gives -202, a
		// negative or 13-digit amount gives -203, and a 33-digit phone gives -205.
		EgameMiniApay.fee("tool001", 1, null, listener);
		EgameMiniApay.fee("TOOL002", 1, null, listener); // tools code "x1" is not numeric
		EgameMiniApay.fee("TOOL001", -1, null, listener);
		EgameMiniApay.fee("TOOL001", 1000000000000L, null, listener);
		EgameMiniApay.fee("TOOL001", 1, NUMBER32 + "3", listener);
		assertEquals(Arrays.<Object>asList(-202, -202, -203, -203, -205), results);
	}

	@Test
	public void secondChargeIsLockedAndFailedSmsReportsFeeFail() throws Exception {
		EgameMiniApay.init(app);
		// Twelve nines and a 32-digit phone are the largest values accepted; while this charge's
		// SMS is pending, the second call fails at once with -206.
		EgameMiniApay.fee("TOOL001", 999999999999L, NUMBER32, listener); // both at their limits
		EgameMiniApay.fee("TOOL001", 1, null, listener);
		assertEquals(Arrays.<Object>asList(-206), results);
		results.clear();
		// A generic failure result on the sent intent leads to feeFail with -207.
		awaitSms().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// the failed SMS is reported at its next poll, not after the task's 30 s wait
		assertEquals(Arrays.<Object>asList(-207), awaitResult(5));
	}
}
