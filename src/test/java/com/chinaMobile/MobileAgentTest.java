/*
 * Robolectric tests for MobileAgent against StandInServers, which write each received request to a
 * log file per function; await reads those files back. setUp gives every test a fresh nonce, which
 * goes into the device id and the payloads, and sets wifi as the active network. It also clears
 * preferences, resets static fields and marks the system info as sent today, while tearDown
 * restores the default uncaught exception handler. The tests cover sessions, event buffering,
 * online config, crash recording, feedback, the upload queue limit and the DeviceUtils helpers.
 */
package com.chinaMobile;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MobileAgentTest {

	/**
	 * Fixed app key passed to every init; the system info upload must carry it.
	 */
	private static final String KEY = "YP0123456789";
	private Application app;
	private TelephonyManager phone;
	private String nonce;
	private Thread.UncaughtExceptionHandler savedHandler;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		app = RuntimeEnvironment.getApplication();
		// A base-36 nanoTime string, so lines left in the log files by earlier runs never match
		// this test.
		nonce = Long.toString(System.nanoTime(), 36);
		phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id marks every upload of this test.
		shadowOf(phone).setDeviceId("86" + nonce);
		// Wifi, so requestParams never takes the cmwap proxy.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("", NetworkUtil.getApnType(app));
		// The sys_config file has no package suffix, unlike the four per-package files cleared
		// next.
		app.getSharedPreferences("MoblieAgent_sys_config", 0).edit().clear().commit();
		for (String name : new String[] {"config", "state", "event", "upload"}) {
			prefs(name).edit().clear().commit();
		}
		// The system info counts as sent today; only the session test wants it.
		MobileAgent.recordDate(app, 1);
		// Name and value pairs for MobileAgent's static fields, put back to their starting values
		// because they outlive each test in the JVM.
		Object[] statics = {"initialized", false, "lastActivityClass", "", "lastActivityAction", "", "sessionId", "",
				"sendPolicy", -1, "updateDelay", 0, "firstSync", true, "crashListenEnabled", true, "updateOnlyOnWifi", false,
				"onlineConfigListener", null};
		for (int i = 0; i < statics.length; i += 2) {
			set(MobileAgent.class, (String) statics[i], statics[i + 1]);
		}
		set(CrashReporter.class, "instance", null);
		// Saved so tearDown can undo the handler that CrashReporter installs.
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static String sessionId() throws Exception {
		Field field = MobileAgent.class.getDeclaredField("sessionId");
		field.setAccessible(true);
		return (String) field.get(null);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences("MoblieAgent_" + name + "_" + app.getPackageName(), 0);
	}

	/** A pause of 31 s, then a resume. */
	private void newSession() {
		MobileAgent.onPause(app);
		// Backdating the end of the pause to 31 s ago passes the 30 s limit, so onResume starts a
		// new session.
		prefs("state").edit().putLong("endTime", System.currentTimeMillis() - 31000).commit();
		MobileAgent.onResume(app);
	}

	/** The stand-in's log lines of func that hold every part; waits up to 10 s for the first. */
	private List<String> await(String func, String... parts) throws Exception {
		// Polls 200 times at 50 ms, about 10 s, idling the main looper each round and rereading
		// the whole log; once any line matches, it returns every matching line in the file, not
		// only new ones.
		File log = new File(StandInServers.LOG_DIR, func + ".log");
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < 200 && found.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (String line : log.exists() ? Files.readAllLines(log.toPath(), UTF_8) : new ArrayList<String>()) {
				boolean all = true;
				for (String part : parts) {
					all &= line.contains(part);
				}
				if (all) {
					found.add(line);
				}
			}
		}
		if (found.isEmpty()) {
			fail(func + " never got " + Arrays.toString(parts));
		}
		return found;
	}

	@Test
	public void newSessionSendsActivityLogAndSystemInfo() throws Exception {
		shadowOf(phone).setSubscriberId("46000" + nonce);
		// Clears the config again after setUp's recordDate, so this init sends the system info as
		// well.
		prefs("config").edit().clear().commit();
		MobileAgent.init(app, KEY, "C01");
		// init opens a session; its activity log carries the session id and an onResume of the
		// application's class.
		await("postactlog", sessionId(), "onResume|" + app.getClass().getName());
		await("postsyslog", "46000" + nonce, KEY);
	}

	@Test
	public void eventsPastTheBufferAndRealTimeEventsReachTheServer() throws Exception {
		MobileAgent.init(app, KEY, "C01");
		int n = 0;
		int last = 0;
		String buffer = "";
		// Adds events until the event buffer reads empty, which marks its move to the queue; last
		// is the buffer length before the final event.
		do {
			last = buffer.length();
			MobileAgent.onEvent(app, "level", "L" + nonce + n++);
		} while (!(buffer = prefs("event").getString("eventlogs", "")).isEmpty());
		// Buffered until the next one took it past 10000 bytes, then queued.
		assertTrue(last > 9900 && last <= 10000);
		newSession();
		// The queued log holds both the first and the last event; the | after L…0 stops L…0 from
		// matching L…10 and later.
		await("posteventlog", "L" + nonce + (n - 1), "L" + nonce + "0|");
		// No new session comes between these calls and their awaits, so the real-time event and
		// the userID event must both go out without one.
		MobileAgent.onEventRT(app, "rt", "R" + nonce);
		MobileAgent.onEvent(app, "userID", "U" + nonce);
		await("posteventlog", "R" + nonce);
		await("posteventlog", "U" + nonce);
	}

	@Test
	public void onlineConfigIsStoredAndHandedToTheListener() throws Exception {
		final AtomicReference<JSONObject> served = new AtomicReference<JSONObject>();
		final AtomicReference<Thread> worker = new AtomicReference<Thread>();
		// The listener records its own thread, so the test can later check that thread ends.
		MobileAgent.setUpdateOnlineConfigListen(json -> {
			worker.set(Thread.currentThread());
			served.set(json);
		});
		MobileAgent.init(app, KEY, "C01");
		MobileAgent.updateOnlineConfig(app);
		// Sleeps without idling the main looper, so this loop can only end if the listener runs on
		// another thread.
		for (int i = 0; i < 200 && served.get() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("3", served.get().getString("bonus_level"));
		// The request's thread ends once the listener has been told.
		worker.get().join(5000);
		assertFalse(worker.get().isAlive());
		assertEquals("3", MobileAgent.getConfigParams(app, "bonus_level"));
		// A missing key reads "0", not null.
		assertEquals("0", MobileAgent.getConfigParams(app, "absent"));
	}

	@Test
	public void recordedCrashIsSentAsErrorLog() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// A handler installed before listenCrash, so the test can see CrashReporter pass the
		// exception on.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		// With crash listening off, init leaves the default handler alone; listenCrash then
		// installs it on its own.
		MobileAgent.setDontListenCrash();
		MobileAgent.init(app, KEY, "C01");
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
		MobileAgent.listenCrash(app);
		RuntimeException crash = new RuntimeException("crash" + nonce);
		// Calls the installed handler directly instead of crashing a thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertTrue(handedOn.contains(crash));
		newSession();
		// The recorded trace reaches the error log once a new session has started.
		await("posterrlog", "crash" + nonce);
	}

	@Test
	public void feedbackSendsOnlyFilledText() throws Exception {
		MobileAgent.init(app, KEY, "C01");
		Activity host = Robolectric.setupActivity(Activity.class);
		// First an empty text, which only brings a toast with the hint, then real text; age
		// position 2 is "18-24岁", and gender stays at position 0, which is sent as an empty
		// string.
		for (String text : new String[] {"", "F" + nonce}) {
			MobileAgent.openFeedbackDialog(host);
			FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
			dialog.feedbackText.setText(text);
			dialog.ageSpinner.setSelection(2);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (text.isEmpty()) {
				assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
			}
		}
		await("postfeedback", "F" + nonce, "\"age\":\"18-24岁\"", "\"gender\":\"\"");
		// The empty text sent nothing.
		assertEquals(1, await("postfeedback", "86" + nonce).size());
	}

	@Test
	public void sessionEndsOnlyAfterThirtySecondsOfPause() throws Exception {
		MobileAgent.init(app, KEY, "C01");
		String first = sessionId();
		MobileAgent.onPause(app);
		// 29 s is under the limit, so the resume keeps the session id.
		prefs("state").edit().putLong("endTime", System.currentTimeMillis() - 29000).commit();
		MobileAgent.onResume(app);
		assertEquals(first, sessionId());
		newSession();
		assertNotEquals(first, sessionId());
		// The ended session's activities go to the queue and are sent.
		await("postactlog", first, "onPause|");
	}

	@Test
	public void uploadQueueKeepsTheNewest200Files() {
		// 201 errors, err0 to err200: the queue keeps 200 names, starting at err1, and the oldest
		// file, err0, is deleted.
		for (int i = 0; i <= 200; i++) {
			MobileAgent.recordErr(app, "e" + i);
		}
		String[] queue = prefs("upload").getString("uploadList", "").split("\\|");
		assertEquals(200, queue.length);
		assertEquals("err1", queue[0]);
		assertFalse(new File(app.getFilesDir(), "err0").exists());
		assertTrue(new File(app.getFilesDir(), "err200").exists());
	}

	@Test
	public void sanitizeStringCutsThenStrips() {
		// Thirty characters are kept whole, and 31 are cut to 29; for "a|\\b"+thirty the cut to 29
		// comes first and the stripping of | and \ after it, leaving 27.
		String thirty = "abcdefghijklmnopqrstuvwxyz0123";
		assertEquals("", DeviceUtils.sanitizeString(null));
		assertEquals(thirty, DeviceUtils.sanitizeString(thirty));
		assertEquals(thirty.substring(0, 29), DeviceUtils.sanitizeString(thirty + "4"));
		assertEquals("ab" + thirty.substring(0, 25), DeviceUtils.sanitizeString("a|\\b" + thirty));
	}

	@Test
	public void deviceUniqueIdFallsFromImeiToMacImsiThenModel() {
		shadowOf(phone).setSubscriberId("460001234567890");
		// The id is characters 7 to 24 of the MD5 hex of the first available source: device id,
		// then MAC, then IMSI, then Build.MODEL.
		assertEquals(DeviceUtils.md5Hex("86" + nonce).substring(7, 25), DeviceUtils.getDeviceUniqueId(app));
		shadowOf(phone).setDeviceId(null);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setMacAddress("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals(DeviceUtils.md5Hex("00:11:22:33:44:55").substring(7, 25), DeviceUtils.getDeviceUniqueId(app));
		// Without the wifi-state permission the MAC reads "unknown" and the IMSI decides.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		assertEquals(DeviceUtils.md5Hex("460001234567890").substring(7, 25), DeviceUtils.getDeviceUniqueId(app));
		// Without the phone-state permission neither IMEI nor IMSI can be read: the model decides.
		shadowOf(phone).setDeviceId("86" + nonce);
		shadowOf(phone).setReadPhoneStatePermission(false);
		try {
			assertEquals(DeviceUtils.md5Hex(Build.MODEL).substring(7, 25), DeviceUtils.getDeviceUniqueId(app));
		} finally {
			shadowOf(phone).setReadPhoneStatePermission(true);
		}
	}
}
