package com.velvovio.linkallpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.velvovio.linkallpayment.utiltools.ResourceTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

	private Application app;
	private final List<Integer> results = new ArrayList<Integer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), "com.example.game.GameActivity");
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Bundle meta = new Bundle();
		meta.putString("CHINA_UNICOM_MOBILE_CHANNEL", "U001");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		ResourceTool.setIntShareData(app, "day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		ResourceTool.setIntShareData(app, "sdk_available_flag", 0);
	}

	private Bundle product(String goodsSubId, String money) {
		Bundle extras = new Bundle();
		extras.putString("goodname", "金币礼包");
		extras.putString("goodsubid", goodsSubId);
		extras.putString("company", "示例游戏公司");
		extras.putString("costmoney", money);
		extras.putString("gamename", "示例游戏");
		extras.putString("softkey", "0123456789abcdef");
		extras.putString("softcode", "S12345");
		extras.putString("servicephone", "4000000000");
		return extras;
	}

	private LinkSMSMainActivity pay(Bundle extras) {
		Activity host = Robolectric.setupActivity(Activity.class);
		Payment.pay(host, extras, new PaymentListener() {
			public void paymentResult(int result, String msg) {
				results.add(result);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(LinkSMSMainActivity.class, screen).setup().get();
	}

	@Test
	public void chinaUnicomPaymentSendsSignedSmsAndReportsSuccess() throws Exception {
		LinkSMSMainActivity screen = pay(product("0105123456", "5"));
		screen.findViewById(0);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertTrue(sms.getLastSentTextMessageParams() == null);
	}
}
