/*
 * Stores the PaymentListener carried by message 0 into the static LinkSMSMainActivity.listener and
 * ignores other messages.
 */
package com.velvovio.linkallpayment;

import android.os.Handler;
import android.os.Message;

final class ListenerHandler extends Handler {
	
	@Override
    public final void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	if (msg.what == 0) {
    		LinkSMSMainActivity.listener = (PaymentListener) msg.obj;
    	}
    }
}
