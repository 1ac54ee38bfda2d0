/*
 * Dispatches messages on the PurchaseThread's looper: what 2, posted by PurchaseTask.order with
 * the BillingCallback in obj, makes the thread send the current order result onward, and other
 * codes are ignored.
 */
package payment.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.yp.purchasesdk.util.Logger;

final class TaskHandler extends Handler {

	private PurchaseThread thread;

	TaskHandler(PurchaseThread thread, Looper looper) {
		super(looper);
		this.thread = thread;
	}

	@Override
	public final void handleMessage(Message msg) {

		BillingCallback listener = (BillingCallback) msg.obj;

		Logger.debug("TaskThread", "ReqHandler Handler id:"
				+ Thread.currentThread().getId());
		Logger.debug("TaskThread", "ReqHandler Handler name:"
				+ Thread.currentThread().getName());

		switch (msg.what) {
		case 2:			
			msg.getData();
			this.thread.sendOrderResult(listener);

			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
