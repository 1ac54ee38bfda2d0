/*
 * Entry point for callers. It starts LinkSMSMainActivity with the given extras and then hands the
 * listener over through listenerHandler as message 0.
 */
package com.velvovio.linkallpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

public class Payment {
	public static void pay(Activity context, Bundle extras, PaymentListener listener) {
		Intent intent = new Intent(context, LinkSMSMainActivity.class);
		intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

		Message msg = new Message();
		msg.what = 0;
		msg.obj = listener;
		// The listener travels through the handler queue, so LinkSMSMainActivity.listener is set
		// only when ListenerHandler processes this message.
		LinkSMSMainActivity.listenerHandler.sendMessage(msg);
	}
	
}
