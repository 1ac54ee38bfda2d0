package com.velvovio.linkallpayment;

import android.view.View;

final class TimeoutBackClickListener implements View.OnClickListener {

	private LinkSMSTimeOutActivity activity;

	TimeoutBackClickListener(LinkSMSTimeOutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Closes the timeout screen like the back key; the main screen's onActivityResult 4000
		// then decides from the SMS result.
		activity.finish();
	}

}
