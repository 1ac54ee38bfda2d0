/*
 * Passes the SMS billing result from the purchase SDK to the Handler as empty messages. Code 1001
 * posts 0 then 4; any other code is printed and posts 0 then 5.
 */
package com.velvovio.linkallpayment;

import android.os.Handler;

import java.util.HashMap;

import payment.purchasesdk.OnSMSPurchaseListener;

public class IAPListener implements OnSMSPurchaseListener {
	private Handler handler;

	public IAPListener(Handler handler) {
		this.handler = handler;

	}

	// 短信计费会调
	@Override
	public void onBillingFinish(int code, HashMap resultInfo) {
		if (code == 1001) {
			/* 成功，给用户相应的提示并作相关处理。*/

			//send success
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(4);
		} else {

			System.out.println("code=" + code);
			/* 失败，给用户相应的提示。*/
			//send faild
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(5);
		}

	}

}
