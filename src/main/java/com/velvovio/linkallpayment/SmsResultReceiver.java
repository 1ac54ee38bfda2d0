/*
 * Broadcast receiver that finishes the LinkSMSTimeOutActivity it was built with when an intent
 * with action get_sms_result arrives; other actions are ignored.
 */
package com.velvovio.linkallpayment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsResultReceiver extends BroadcastReceiver {

	private LinkSMSTimeOutActivity activity;
	
	SmsResultReceiver(LinkSMSTimeOutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("get_sms_result".equals(action)) {
			activity.finish();
		}

	}

}
