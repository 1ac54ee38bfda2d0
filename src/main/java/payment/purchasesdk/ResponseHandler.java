/*
 * Runs on the response thread created by YPPurchase, unpacking each SEND_ORDER_RESULT message's
 * status from arg1 and listener from obj and passing them to
 * PurchaseInitializer.handleOrderResult; other message codes are ignored.
 */
package payment.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ResponseHandler extends Handler {
	public final static int SEND_ORDER_RESULT = 2; // 计费结果消息

	private YPPurchase purchase;

	ResponseHandler(YPPurchase purchase, Looper looper) {
		super(looper);
		this.purchase = purchase;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 取回计费状态码
		int statusCode = msg.arg1;
		BillingCallback listener = (BillingCallback) msg.obj;

		switch (msg.what) {
		case SEND_ORDER_RESULT:
			PurchaseInitializer.handleOrderResult(
					null,
					this.purchase.responseHandler, listener, statusCode);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

}
