/*
 * Cancel button handler for the main payment screen. It reports failure to the shared listener
 * with an empty message and then closes the screen.
 */
package com.velvovio.linkallpayment;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	private LinkSMSMainActivity activity;
	
	CancelClickListener(LinkSMSMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		LinkSMSMainActivity.listener.paymentResult(LinkSMSMainActivity.RESULT_FALSE, "");
		activity.finish();
	}

}
