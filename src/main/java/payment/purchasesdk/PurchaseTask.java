/*
 * Starts one order by spinning up a fresh PurchaseThread and running authentication synchronously
 * on the caller's thread. It then posts message 2, carrying the listener, to that thread, which
 * picks up the outcome from the shared PurchaseCode status. The static AuthManager is shared by
 * every task and read back by PurchaseThread through getAuthManager.
 */
package payment.purchasesdk;

import android.os.Handler;
import android.os.Message;

import mm.yp.purchasesdk.auth.AuthManager;
import mm.yp.purchasesdk.response.ResponseParser;
import mm.yp.purchasesdk.analytics.EventTracker;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

/**
 * 计费任务类，所有的计费任务均有此类发起 
 */
public class PurchaseTask {

	private Handler responseHandler; //响应线程的Handler实例
	private PurchaseThread thread;   //任务线程
	private Handler taskHandler;     //任务线程的Handler实例
	private static AuthManager authManager;

	public PurchaseTask(String name) {
		
	}

	public void setResponseHandler(Handler handler) {
		this.responseHandler = handler;
	}

	/*
	 * 鉴权并返回支付信息
	 * */
	public PayInfo checkAuth(BillingCallback listener) 
	{

		Logger.debug("TaskThread", " enter auth  ");
		if (authManager == null) {
			authManager = new AuthManager();
		}
		PayInfo payInfo = new PayInfo();
		authManager.bindPayInfo(payInfo);
		//开始处理鉴权逻辑
		Boolean  ret = ResponseParser.verify(authManager);
		Logger.error("TaskThread", " enter auth ret =  "+ret);
		if(ret){
			// A successful verify stamps a fresh transaction id, later returned to the listener as
			// TradeID.
			SdkConfig.setMerchantId(SdkConfig.buildTransactionId());
		}
		Logger.error("TaskThread", "AuthManager checkAuth ret = null.code="+ PurchaseCode.getStatusCode());

		PayInfo info = authManager.getPayInfo();
		info.setStatusCode( PurchaseCode.getStatusCode());
		return info;
	}

	
	/**
	 * 启动任务线程，完成鉴权后把计费请求交给任务线程处理
	 */
	public void order(BillingCallback listener) 
	{
		// 创建内部逻辑处理需要的的任务线程
		this.thread = new PurchaseThread("purchase-task");
		this.thread.start();
		// init must follow start: HandlerThread.getLooper returns null before the thread runs and
		// otherwise waits until its looper exists.
		this.thread.init();
		//任务线程的结果交给响应线程处理
		this.thread.setResponseHandler(this.responseHandler);
		this.taskHandler = this.thread.getTaskHandler();
		
		Logger.debug("TaskThread", " enter order  ");
		//获取订购的鉴权信息
		PayInfo  payInfo = this.checkAuth(listener);
		if (payInfo!= null){
			EventTracker.markStartTime();
		}
		EventTracker.eventType = 3; 
		//交给任务线程处理计费结果
		Message msg = this.taskHandler.obtainMessage();
		msg.what = 2;            
		msg.obj = listener;
		msg.sendToTarget();

	}

	public static AuthManager   getAuthManager(){
		return authManager;
	}

	public static boolean isTestMode() {
		return false;
	}

}
