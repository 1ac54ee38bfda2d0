/*
 * Confirm button handler for the success screen. It has the same effect as close: a result extra
 * of 0 with result code 2000, then finish.
 */
package com.velvovio.linkallpayment;

import android.content.Intent;
import android.view.View;

final class SuccessConfirmClickListener implements View.OnClickListener {

	private LinkSMSSuccessActivity activity;
	
	SuccessConfirmClickListener(LinkSMSSuccessActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("result", 0);
		activity.setResult(2000, intent);
		activity.finish();
	}

}
