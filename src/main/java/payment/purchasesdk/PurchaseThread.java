/*
 * Runs a looper-backed worker thread that receives task message 2 through TaskHandler and routes
 * the global PurchaseCode status to the response thread. Failures are posted straight to
 * ResponseHandler, while a 1001 result is handed with its prepared message to MessageSender.
 */
package payment.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.yp.purchasesdk.auth.MessageSender;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

public class PurchaseThread extends HandlerThread {

	private Handler taskHandler;
	private Handler responseHandler;

	public PurchaseThread(String name) {
		super(name);
	}

	public void setResponseHandler(Handler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public void init() {
		this.taskHandler = new TaskHandler(this, getLooper());
	}

	/**
	 * 根据计费状态把结果交给响应线程
	 * @param listener
	 */
	public void sendOrderResult(BillingCallback listener) 
	{

		Message msg = null;

		int result = PurchaseCode.getStatusCode();
	
		// Both branches build the message the same way, with what SEND_ORDER_RESULT and the status
		// in arg1; only the failure branch sends it itself.
		if ( result != 1001) {
			// 计费失败
			Logger.error("TaskThread", "enter order result = "+ result);
			msg = this.responseHandler.obtainMessage();
			msg.what = ResponseHandler.SEND_ORDER_RESULT;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = listener;
			msg.sendToTarget();
		} else {
			// 计费成功
			SdkConfig.setNotifyEnabled(false);
			
			msg = this.responseHandler.obtainMessage();
			msg.what = ResponseHandler.SEND_ORDER_RESULT;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = listener;
			MessageSender.send(PurchaseTask.getAuthManager(), msg);

		}
	}

	public Handler getTaskHandler() {
		return this.taskHandler;
	}

}
