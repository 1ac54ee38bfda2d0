/*
 * Turns the small message codes posted by background work into UI actions for LinkSMSMainActivity.
 * Code 0 dismisses the progress dialog, 1 shows the expiry exit dialog and 3 the SIM error exit
 * dialog. Code 2 opens the timeout screen, 4 opens the success screen with the cost, and 5 opens
 * the failure screen with the original extras. Request codes 2000 and 3000 match the result codes
 * the success and failure screens set.
 */
package com.velvovio.linkallpayment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.velvovio.linkallpayment.utiltools.ComponentCode;
import com.velvovio.linkallpayment.utiltools.UiFunctions;

final class MainHandler extends Handler {

	private LinkSMSMainActivity activity;
	
	MainHandler(LinkSMSMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    public final void handleMessage(Message msg) {
    	super.handleMessage(msg);
	        switch (msg.what) {
	        case 0:
				activity.progressDialog.dismiss();
	        	break;
	        case 1:
	        	UiFunctions.exitDialog(activity, ComponentCode.linkpay_product_expired, activity.errorDialog, 1);
	        	break;
	        case 2:
	        	// The timeout state is flagged on the activity before the timeout screen opens.
	        	activity.setPaymentTimeout(true);
				Intent intentTimeOut = new Intent(activity,
						LinkSMSTimeOutActivity.class);
				activity.startActivityForResult(intentTimeOut, 4000);
	        	break;
	        case 3:
	        	UiFunctions.exitDialog(activity, ComponentCode.linkpay_wrong_getsim, activity.errorDialog, 1);
	        	// Code 3 reports failure to the listener right away, while the exit dialog is
	        	// still showing.
	        	LinkSMSMainActivity.listener.paymentResult(LinkSMSMainActivity.RESULT_FALSE, "");
	        	break;
	        case 4:
				Intent intent = new Intent(activity, LinkSMSSuccessActivity.class);
				intent.putExtra("costMoney", activity.costMoney);
				activity.startActivityForResult(intent, 2000);
	        	break;
	        case 5:
	        	Intent failedIntent = new Intent(activity, LinkSMSFaildActivity.class);
	        	// Passes the original payment extras through, so the failure screen sees the same
	        	// order data.
	        	failedIntent.putExtras(activity.intentExtras);
				activity.startActivityForResult(failedIntent, 3000);
	        	break;
	        default:
	        	break;
	        	}
   }
}
