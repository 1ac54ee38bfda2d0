/*
 * Turns SMS_SENT_OK and SMS_SENT_ERR messages into true or false in EgameMiniApay.SEND_SMS, which
 * SmsSendTask polls; any other message leaves the field unchanged.
 */
package cn.egame.terminal.miniapay;

import android.os.Handler;
import android.os.Message;

public final class SmsResultHandler extends Handler {

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case EgameMiniApay.SMS_SENT_OK:
			EgameMiniApay.SEND_SMS = true;
			break;
		case EgameMiniApay.SMS_SENT_ERR:
			EgameMiniApay.SEND_SMS = false;
			break;
		default:
			break;
		}
	}
}
