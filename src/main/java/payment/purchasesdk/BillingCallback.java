/*
 * Wraps the caller's OnSMSPurchaseListener so every billing result, success or failure, is logged
 * and resets the SDK's SMS flags before it is passed on unchanged.
 */
package payment.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.yp.purchasesdk.sms.SmsTimeoutThread;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

/**
 * 此类为功能内部回调接口的实现类，在这个实现类中使用外部的计费回调接口进行回调
 */
public class BillingCallback 
{
	private int statusCode = 0;
	private OnSMSPurchaseListener listener;

	/**
	 * 构造函数
	 * 
	 * @param listener
	 *            外部的回调接口实例
	 * @param handler
	 *            未使用
	 * @param responseHandler
	 *            未使用
	 */
	public BillingCallback(OnSMSPurchaseListener listener, Handler handler,Handler responseHandler) {
		this.listener = listener;
	}

	public void onBillingFinish(int code, HashMap orderInfo) 
	{
		Logger.error("onBillingfinish", "code=" + code + "."
				+ PurchaseCode.getReason(code));
		// These run before the external listener, so the SMS notification and timeout flags are
		// restored even if that listener throws.
		SdkConfig.setNotifyEnabled(true);		//计费结束，开启短信回调通知
		SmsTimeoutThread.setCancelled(true);	//计费结束，取消短信发送超时检查

		this.listener.onBillingFinish(code, orderInfo);
	}

}
