package com.velvovio.linkallpayment;

import android.content.Intent;
import android.view.View;

final class FaildBackClickListener implements View.OnClickListener {

	private LinkSMSFaildActivity activity;
	
	FaildBackClickListener(LinkSMSFaildActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		// Reports choice 2 (EXIT) with result code 3000, the same code used to start the failure
		// screen.
		intent.putExtra("result", LinkSMSMainActivity.EXIT);
		activity.setResult(3000, intent);
		activity.finish();
	}

}
