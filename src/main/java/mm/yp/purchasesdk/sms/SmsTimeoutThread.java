/*
 * Counts down in one-second sleeps and sends the Handler message with a timeout code when the
 * count reaches zero, unless SMSReceiver cancels it first. cancelled is static and the constructor
 * resets it, so starting a new timer clears a cancel that was meant for an older one.
 */
package mm.yp.purchasesdk.sms;

import android.os.Message;

import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

public class SmsTimeoutThread extends Thread {
	private int remainingSeconds;
	private Message message;
	private static Boolean cancelled = false;

	public SmsTimeoutThread(int timeout, Message msg) {
		cancelled = false;
		remainingSeconds = timeout;
		message = msg;
	}

	public static void setCancelled(Boolean b) {
		cancelled = b;
	}

	@Override
	public void run() {
		super.run();

		// A timeout of 0 skips the loop and replies at once; a negative timeout never replies.
		while (!cancelled && remainingSeconds > 0) {
			// Reset every second so the receiver keeps accepting results while the countdown runs.
			SMSReceiver.finished = false;
			try {
				sleep(1000);
				// An interrupt skips this decrement, so each interrupt adds about one second to
				// the wait.
				remainingSeconds--;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// When the countdown reaches zero, marks the receiver finished and replies with 1214 for
		// currentRequest 2, else -1.
		if (remainingSeconds == 0) {
			String timer = "Timer";
			Logger.debug(timer, "send message failed,is timeout ");
			SMSReceiver.finished = true;
			int replyCode = -1;
			switch (SdkConfig.currentRequest) {
			case 2: {
				replyCode = 1214;
				break;
			}
			}
			message.arg1 = replyCode;
			message.sendToTarget();
		}
	}
}
