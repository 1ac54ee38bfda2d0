package com.velvovio.linkallpayment;

import android.content.Intent;
import android.view.View;

final class FaildRetryClickListener implements View.OnClickListener {

	private LinkSMSFaildActivity activity;
	
	FaildRetryClickListener(LinkSMSFaildActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		// Reports choice 1 (PAY_AGAIN) with result code 3000, the same code used to start the
		// failure screen.
		intent.putExtra("result", LinkSMSMainActivity.PAY_AGAIN);
		activity.setResult(3000, intent);
		activity.finish();
	}

}
