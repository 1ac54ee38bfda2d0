/*
 * Handles the SMS sent-status broadcast for the message SmsSender sent and turns the result code
 * into a reply on the Handler message set through setPendingMessage. A broadcast is acted on only
 * if its token extra equals expectedToken, which SmsSender sets before each send. It is also acted
 * on only while finished is false. SmsTimeoutThread sets finished once its countdown expires, so a
 * result that arrives after the timeout reply is dropped.
 */
package mm.yp.purchasesdk.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.SmsManager;

import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

public class SMSReceiver extends BroadcastReceiver {
	public static String sendAction = "aspire.iap.SMS_SEND_ACTIOIN";
	public static String deliveredAction = "aspire.iap.SMS_DELIVERED_ACTION";
	static final String tokenExtra = "token";
	/**
	 * A null value means nothing is awaited, so every sent broadcast is ignored.
	 */
	static String expectedToken;
	/**
	 * Must be set before a send result arrives; the receiver sends it with sendToTarget and does
	 * not clear it afterwards.
	 */
	private static Message pendingMessage;
	public static Boolean finished = false;

	public static void setPendingMessage(Message msg) {
		pendingMessage = msg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String receiverTag = "SMSReceiver";
		Logger.debug(receiverTag, "is receiver finished：" + finished);
		if (finished) {
			return;
		}

		// Broadcasts with the delivered action match no branch here, so delivery reports are
		// ignored.
		if (intent.getAction().equals(sendAction)) {
			String token = intent.getStringExtra(tokenExtra);
			if (expectedToken == null || !expectedToken.equals(token)) {
				return;
			}
			try {
				// Both handled codes cancel the timeout and send the pending message; arg1 becomes
				// 1001 or 1213 when currentRequest is 2, else -1. Other codes leave the timer running.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					SmsTimeoutThread.setCancelled(true);
					int replyCode = -1;
					System.out.println("CurrentRequest" + SdkConfig.currentRequest);
					switch (SdkConfig.currentRequest) {
					case 2: {
						replyCode = 1001;
						break;
					}
					}
					pendingMessage.arg1 = replyCode;
					pendingMessage.sendToTarget();

					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					SmsTimeoutThread.setCancelled(true);
					int failureCode = -1;
					switch (SdkConfig.currentRequest) {
					case 2: {
						failureCode = 1213;
						break;
					}
					}
					pendingMessage.arg1 = failureCode;
					pendingMessage.sendToTarget();

					break;
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

	}

}
