/*
 * Close button handler for the success screen. It returns a result extra of 0 with result code
 * 2000, the code used to start that screen, and then finishes.
 */
package com.velvovio.linkallpayment;

import android.content.Intent;
import android.view.View;

final class SuccessCloseClickListener implements View.OnClickListener {

	private LinkSMSSuccessActivity activity;
	
	SuccessCloseClickListener(LinkSMSSuccessActivity activity) {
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
