/*
 * Waits 30 seconds and then sends message 2 to open the timeout screen, unless the main activity
 * has already sent the SMS.
 */
package com.velvovio.linkallpayment;

final class TimeoutRunnable implements Runnable {

	private LinkSMSMainActivity activity;
	
	TimeoutRunnable(LinkSMSMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		try {
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!activity.smsSent) {
			activity.handler.sendEmptyMessage(2);
		}
	}

}
