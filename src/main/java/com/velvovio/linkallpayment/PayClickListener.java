/*
 * Pay button handler that enforces a monthly spending cap of 300 before asking the main activity
 * to send the SMS.
 */
package com.velvovio.linkallpayment;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.velvovio.linkallpayment.utiltools.ComponentCode;
import com.velvovio.linkallpayment.utiltools.ResourceTool;

final class PayClickListener implements OnClickListener {

	private final String month;
	private LinkSMSMainActivity activity;
	
	PayClickListener(LinkSMSMainActivity activity, String month) {
		this.activity = activity;
		this.month = month;
	}
	
	@Override
	public final void onClick(View v) {
		// canRetry works as a one-shot latch. It is cleared on entry so that repeated taps do
		// nothing until something sets it back. Only the over-cap path below restores it here.
		if (activity.canRetry) {
			activity.canRetry = false;
			final String linkpayMonth = ResourceTool.getShareData(activity, "linkpay_month");
			// Stored spending counts only when the stored month equals this listener's month;
			// otherwise the cap check is skipped.
			if (linkpayMonth.equals(month)) {
				int linkMoney = ResourceTool.getIntShareData(activity, "linkpay_money");
				// Example: a stored total of 250 plus an amount of 60 gives 310, which is above
				// 300, so a toast is shown and no SMS is sent.
				if (linkMoney + activity.moneyAmount > 300) {
					Toast.makeText(activity,
								ComponentCode.linkpay_morethen_300_thismonth,
							   Toast.LENGTH_LONG).show();
					activity.canRetry = true;
					return;
				} else {
					activity.sendSMS();				
				}	
			} else {
				activity.sendSMS();
			}
		}

	}

}
