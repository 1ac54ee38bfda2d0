/*
 * Tests the China Mobile purchase SDK on its own. YPPurchase takes the app info, checks an order's
 * arguments, SIM and signing certificate, and looks the pay code up in the host's configuration.
 * It then sends an order SMS whose sent intent decides the billing result. Results reach the
 * listener on another thread or on the main looper, so they are queued and awaited. setUp resets
 * the static initializer flag, the singleton and the SMS receiver's finished flag, and it stubs a
 * China Mobile SIM, device ids, baseband and signature, so every test starts with an uninitialised
 * SDK.
 */
package payment.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mm.yp.purchasesdk.sms.SMSReceiver;
import mm.yp.purchasesdk.sms.SmsTimeoutThread;
import mm.yp.purchasesdk.util.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.StandInServers;

/** 中国移动计费：src/test/assets/mmpay.xml为宿主游戏的配置，应用以host-cert.der签名 */
@RunWith(RobolectricTestRunner.class)
public class YPPurchaseTest {

	/**
	 * Fixed device and subscriber ids; the trade id ends with their base-36 forms.
	 */
	private static final long IMEI = 861234567890123L, IMSI = 460001234567890L;

	private Application app;
	private Activity activity;
	private ShadowTelephonyManager phone;
	/**
	 * Blocking, so a test can wait for a callback made on a thread other than its own.
	 */
	private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	private final OnSMSPurchaseListener listener = new OnSMSPurchaseListener() {
		public void onBillingFinish(int code, HashMap info) {
			results.add(new Object[] { code, info });
		}
	};

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		app = RuntimeEnvironment.getApplication();
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimOperator("46000");
		phone.setSubscriberId(String.valueOf(IMSI));
		phone.setDeviceId(String.valueOf(IMEI));
		ShadowSystemProperties.override("gsm.version.baseband", "M8960A-1.0");
		sign("host-cert.der");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Static state lives on between tests in one JVM; without these resets a later test would
		// reuse an initialised SDK or a finished receiver.
		setStatic(PurchaseInitializer.class, "initialized", false);
		setStatic(YPPurchase.class, "instance", null);
		SMSReceiver.finished = false;
		activity = Robolectric.setupActivity(Activity.class);
	}

	private void sign(String cert) throws Exception {
		byte[] der = getClass().getResourceAsStream("/" + cert).readAllBytes();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(der) };
	}

	private static void setStatic(Class<?> c, String field, Object value) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** 等待回调（在Response-thread或主线程上），最多10秒 */
	private static <T> T await(LinkedBlockingQueue<T> queue) throws InterruptedException {
		// 200 rounds of 50 ms make the 10 s; the main looper is idled each round so callbacks
		// posted to it run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T item = queue.poll(50, TimeUnit.MILLISECONDS);
			if (item != null) {
				return item;
			}
		}
		throw new AssertionError("no result within 10 s");
	}

	private TextSmsParams orderSms(String payCode, String channel) throws Exception {
		// The order SMS is sent from another thread, so the last sent message is polled, at most
		// 200 times 50 ms.
		YPPurchase.getInstance().order(activity, payCode, listener, channel, "user-1");
		for (int i = 0; i < 200; i++) {
			TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			if (sms != null) {
				return sms;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no order SMS");
	}

	@Test
	public void setAppInfoRejectsBlankAndStoresTrimmed() {
		assertThrows(Exception.class, () -> YPPurchase.getInstance().setAppInfo(" ", "key"));
		assertThrows(Exception.class, () -> YPPurchase.getInstance().setAppInfo("300008123456", null));
		// Surrounding spaces are trimmed before the app id is stored.
		YPPurchase.getInstance().setAppInfo(" 300008123456 ", " 0123456789ABCDEF ");
		assertEquals("300008123456", SdkConfig.getAppId());
	}

	@Test
	public void orderFromChinaMobileSimPaysOnceTheSmsIsSent() throws Exception {
		YPPurchase.getInstance().setAppInfo("300008123456", "0123456789ABCDEF");
		TextSmsParams sms = orderSms("0105123456", "001");
		// Nothing is reported before the sent intent fires.
		assertTrue(results.isEmpty());
		sms.getSentIntent().send(Activity.RESULT_OK);
		Object[] result = await(results);

		// 1001 is the success code whose text statusCodesHaveTheirTexts checks.
		assertEquals(1001, result[0]);
		HashMap info = (HashMap) result[1];
		assertEquals("30000812345601", info.get("Paycode"));
		String tradeId = (String) info.get("TradeID");
		// 时间 + 渠道代码 + 价格5 + 计费代码别名 + 投放渠道12 + IMEI + IMSI，后五项为36进制
		assertTrue(tradeId, tradeId.endsWith("2200123456" + "5" + SdkConfig.toBase36(30000812345601L) + "C"
				+ SdkConfig.toBase36(IMEI) + SdkConfig.toBase36(IMSI)));
		assertEquals("1065000000", sms.getDestinationAddress());
		// The SMS text joins the trade id, pay code, app id, put channel 12 and the user data with
		// #.
		assertEquals(tradeId + "#30000812345601#300008123456#12#user-1", sms.getText());
	}

	@Test
	public void orderChecksItsArguments() {
		final YPPurchase purchase = YPPurchase.getInstance();
		// A plain application context, a null listener, a blank pay code and 17 characters of user
		// data each throw before any SMS or callback.
		assertThrows(Exception.class, () -> purchase.order(app, "0105123456", listener, "001", null));
		assertThrows(Exception.class, () -> purchase.order(activity, "0105123456", null, "001", null));
		assertThrows(Exception.class, () -> purchase.order(activity, " ", listener, "001", null));
		assertThrows(Exception.class, () -> purchase.order(activity, "0105123456", listener, "001", "12345678901234567"));
		assertTrue(results.isEmpty());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void orderWithoutChinaMobileSimFailsWith1105() {
		phone.setSimOperator("46001");
		YPPurchase.getInstance().order(activity, "0105123456", listener, "001", null);
		// poll does not wait, so 1105 must be reported during the order call itself, before any
		// SMS is sent.
		Object[] result = results.poll();
		assertEquals(1105, result[0]);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void orderIsRefusedForUnknownPayCodeAndForeignSigningKey() throws Exception {
		YPPurchase.getInstance().order(activity, "0105999999", listener, "001", null);
		// 1210 for a pay code the configuration lacks, then 1205 once the app is signed with
		// another certificate.
		assertEquals(1210, await(results)[0]);
		sign("other-cert.der");
		YPPurchase.getInstance().order(activity, "0105123456", listener, "001", null);
		assertEquals(1205, await(results)[0]);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void smsErrorFailsTheOrderWith1213() throws Exception {
		orderSms("0105123456", "001").getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		Object[] result = await(results);
		assertEquals(1213, result[0]);
		// A failed send carries no info map.
		assertNull(result[1]);
	}

	@Test
	public void noSmsResultTimesOutWith1214() throws Exception {
		final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				codes.add(msg.arg1);
			}
		};
		SdkConfig.currentRequest = 2;
		// The thread's message comes from a main-looper handler, and the timeout code arrives in
		// its arg1.
		new SmsTimeoutThread(1, handler.obtainMessage()).start();
		assertEquals(Integer.valueOf(1214), await(codes));
		// 超时后迟到的发送结果不再处理
		assertTrue(SMSReceiver.finished);
	}

	@Test
	public void getPayInfoGivesTheAuthorisedOrder() {
		PayInfo info = YPPurchase.getInstance().getPayInfo(activity, "0105123456", listener);
		assertEquals(1001, info.getStatusCode());
		assertEquals("30000812345601", info.getProductName());
		assertEquals("2200123456", info.getChannelCode());
		// The item price is static on PayInfo, so it reflects the latest lookup.
		assertEquals(5F, PayInfo.getItemPrice(), 0F);
		assertNotNull(info.getAppName());
	}

	@Test
	public void lastMatchingAliasWinsForPayCodeAndChannel() {
		// With channel 002 several aliases match; the last one sets the extra data, put channel 31
		// and price 10.
		SdkConfig.setChannelId("002");
		PayInfo info = YPPurchase.getInstance().getPayInfo(activity, "0105000002", listener);
		assertEquals("30000812345603", SdkConfig.getExtraData());
		assertEquals("31", SdkConfig.getPutChannel());
		assertEquals("30000812345603", info.getProductName());
		assertEquals(10F, PayInfo.getItemPrice(), 0F);
	}

	@Test
	public void toBase36UsesDigitsThenCapitals() {
		// 1295 is 36 squared minus one, the largest two-digit value, and 1296 is 36 squared, the
		// first value with three digits.
		assertEquals("0", SdkConfig.toBase36(0));
		assertEquals("Z", SdkConfig.toBase36(35));
		assertEquals("10", SdkConfig.toBase36(36));
		assertEquals("ZZ", SdkConfig.toBase36(1295));
		assertEquals("100", SdkConfig.toBase36(1296));
	}

	@Test
	public void statusCodesHaveTheirTexts() {
		assertEquals("尊敬的用户，商品购买成功", YPPurchase.getDescription(1001));
		assertEquals("尊敬的用户，短信发送超时，请检查手机安全软件是否拦截短信了发送。返回码：1214", YPPurchase.getReason(1214));
		// An unknown code gets a fallback text rather than an exception.
		assertEquals("未定义错误", YPPurchase.getDescription(42));
	}
}
