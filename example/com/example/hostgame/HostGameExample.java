/*
 * Drives one purchase from a host Activity through Payment.pay under Robolectric and prints what
 * happens instead of asserting. The test first starts StandInServers and sets up the phone:
 * granted permissions, a SIM operator, a channel value in the application's meta-data and a
 * running task whose top activity is the game. buyGoldPack then hands a Bundle of order fields and
 * a listener to Payment.pay. The test idles the main looper, builds the Activity that pay started
 * from the recorded Intent, prints every visible text on its window, and polls for the dialog that
 * follows the availability check.
 */
package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovio.linkallpayment.LinkSMSMainActivity;
import com.velvovio.linkallpayment.Payment;
import com.velvovio.linkallpayment.PaymentListener;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

/**
 * The host's part only: a game's Activity that sells a product through Payment.pay, on a phone
 * with a China Unicom SIM. It prints what the payment screen shows and the listener's result; it
 * checks nothing. Run: mvn -B -q test -Dtest=HostGameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostGameExample {

	/** The game's screen with a "buy" action. */
	public static class GameActivity extends Activity {
		/**
		 * All values go in as strings, the amount included; the listener prints only the result
		 * code and ignores msg.
		 */
		void buyGoldPack() {
			Bundle extras = new Bundle();
			extras.putString("goodname", "金币礼包");
			extras.putString("goodsubid", "0105123456");
			extras.putString("company", "示例游戏公司");
			extras.putString("costmoney", "5");
			extras.putString("gamename", "示例游戏");
			extras.putString("softkey", "0123456789abcdef");
			extras.putString("softcode", "S12345");
			extras.putString("orderno", "ORDER0001");
			extras.putString("servicephone", "4000000000");
			Payment.pay(this, extras, new PaymentListener() {
				public void paymentResult(int result, String msg) {
					System.out.println("PaymentListener.paymentResult: " + result);
				}
			});
		}
	}

	@Test
	public void buyAGoldPack() throws Exception {
		StandInServers.start();
		Application phone = RuntimeEnvironment.getApplication();
		// What the phone and the game's manifest provide.
		shadowOf(phone).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET, Manifest.permission.GET_TASKS);
		// Sets the SIM operator code that the payment code can read through TelephonyManager.
		shadowOf((TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		Bundle meta = new Bundle();
		meta.putString("CHINA_UNICOM_MOBILE_CHANNEL", "U001");
		// The channel value goes into the application's meta-data, where a manifest meta-data
		// entry would put it.
		shadowOf(phone.getPackageManager()).getInternalMutablePackageInfo(phone.getPackageName()).applicationInfo.metaData = meta;
		// A single running task whose top and base activity are both GameActivity, so a
		// running-tasks lookup sees the game in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.hostgame", GameActivity.class.getName());
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) phone.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		GameActivity game = Robolectric.setupActivity(GameActivity.class);
		game.buyGoldPack();
		// Runs whatever pay posted to the main looper before the started Intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the Intent that pay started, so the test builds
		// LinkSMSMainActivity from that Intent itself.
		LinkSMSMainActivity screen = Robolectric.buildActivity(LinkSMSMainActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		System.out.println("The payment screen shows:");
		print(screen.getWindow().getDecorView());

		// The weekly availability check runs against the check server's stand-in.
		Dialog dialog = null;
		// Polls up to 100 times at 100 ms, about 10 s, idling the main looper each round; the loop
		// goes on while no dialog or only a ProgressDialog is the latest.
		for (int i = 0; i < 100 && (dialog == null || dialog instanceof ProgressDialog); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		// If the loop ran out while a ProgressDialog was still the latest, that dialog's title is
		// what gets printed here.
		System.out.println("Availability check: " + (dialog == null ? "no answer" : shadowOf(dialog).getTitle()));
		System.out.println("Payment screen closing: " + screen.isFinishing());
	}

	/**
	 * Walks the view tree depth-first and prints each visible TextView with non-empty text,
	 * indented by two spaces; Buttons and EditTexts are TextViews, so their text prints too.
	 * Visibility is checked per view only, so a visible child of a hidden parent still prints.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
