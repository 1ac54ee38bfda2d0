/*
 * Public entry point of the SMS billing SDK, a lazily created singleton whose constructor starts
 * the response thread that later delivers results. order validates its arguments and stores pay
 * code, channel and user data in SdkConfig. It registers the SMS send-result receiver once,
 * initializes the SDK and then hands a BillingCallback wrapper to PurchaseTask. getPayInfo follows
 * the same setup but authenticates synchronously and returns the PayInfo. Argument errors surface
 * as exceptions thrown through sneakyThrow.
 */
package payment.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.chinaMobile.MobileAgent;

import mm.yp.purchasesdk.sms.SMSReceiver;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

public class YPPurchase 
{
	public static final String TAG = YPPurchase.class.getSimpleName();

	private static YPPurchase instance;

	private PurchaseTask task;

	private HandlerThread  responseThread;

	Handler responseHandler;

	private SMSReceiver smsReceiver = null;

	public static YPPurchase getInstance() {
		if (null == instance) {
			instance = new YPPurchase();
		}
		return instance;
	}

	/*
	 * 设置应用的appId和appKey，参数为空时抛出异常
	 * */
	public void setAppInfo(String appId, String appKey) {
		// Blank strings count as missing: "  " trims to length 0 and is rejected.
		if ( null == appId || null == appKey || appId.trim().length() == 0
				|| appKey.trim().length() == 0
				) {
			throw sneakyThrow(new Exception(
					"invalid app parameter, pls check it"));
		}
		Logger.loadLogLevel();
		SdkConfig.setAppId(appId.trim(), appKey.trim());
	}


	/**
	 * 初始化SDK
	 * */
	private YPPurchase() {
		this.task = new PurchaseTask("purchase-task");
		this.responseThread = new HandlerThread("Response-thread");
		this.responseThread.start();
		// ResponseHandler is bound to the response thread's looper, so order results reach the
		// listener on that thread rather than the caller's.
		this.responseHandler = new ResponseHandler(this, this.responseThread.getLooper());
		this.task.setResponseHandler(this.responseHandler);
		Logger.loadLogLevel();
	}

	public static String getDescription(int code) {
		return PurchaseCode.getDescription(code);
	}

	public static String getReason(int code) {
		return PurchaseCode.getReason(code);
	}

    /**
     * 订购计费点，调用该接口后SDK将会进入计费流程
     * 
     * @param context
     *            Activity类型的上下文参数
     * @param payCode
     *            计费点代码
     * @param listener
     *            计费回调接口实例，用于接收计费结果
     * @param channelId
     *            渠道号
     * @param userData
     *            开发者自定义的数据，长度不能超过16
     **/
	public void order(Context context, String payCode, OnSMSPurchaseListener listener,String channelId,
			String userData) 
	{
		Logger.debug(TAG, "enter order ");
		if (null == context || !(context instanceof Activity)) {
			throw sneakyThrow(new Exception("Context Object is null or Context Object is not instance of Activity"));
		}
		if (null == listener) {
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));
		}
		if (null == payCode || payCode.trim().length() == 0) {
			throw sneakyThrow(new Exception("Paycode is null"));
		}
		// Only the trimmed length is limited: 16 characters pass, 17 are rejected.
		if (null != userData && userData.trim().length() > 16) {
			throw sneakyThrow(new Exception(
					"UserData Error! UserData's length must be greater than 16."
					+ "You have input " + userData.length() + " bytes"));
		}
		if ( null == userData) {
			SdkConfig.setUserData("");
		} else {
			SdkConfig.setUserData(userData);
		}
		if ( null == channelId) {
			SdkConfig.setChannelId("");
		} else {
			SdkConfig.setChannelId(channelId);
		}
		
		Logger.debug(TAG, "enter order 1");
		// Pay code and channel must be stored before initialize, because parseConfig matches alias
		// names against SdkConfig.getPayCode() and getChannelId().
		SdkConfig.setContext(context);
		SdkConfig.setPayCode(payCode);
		SdkConfig.setBillingType(1);
		SdkConfig.currentRequest = 2;
		BillingCallback internalListener = new BillingCallback(listener, null, this.responseHandler);

		// The receiver is registered on the application context and only once per instance, so
		// repeated orders share it.
		if (null == this.smsReceiver) {
			this.smsReceiver = new SMSReceiver();
			// 接收计费短信的发送结果
			context.getApplicationContext().registerReceiver(this.smsReceiver,
					new IntentFilter(SMSReceiver.sendAction));
		}
		
		// 初始化SDK配置
		int ret = PurchaseInitializer.initialize(context);
		// On failure the wrapper reports the code on the caller's thread and no task thread is
		// started.
		if (ret != 0) {
			// 初始化出错，直接回调结果
			internalListener.onBillingFinish(ret, null);
			return;
		}
		
		MobileAgent.init(context, payCode, channelId);
		// 计费任务放入任务队列
		this.task.order(internalListener);

	}

	/**
	 * 获取支付信息
	 * 
	 * @param context
	 *            Activity类型的上下文参数
	 * @param payCode
	 *            计费点代码
	 * @param listener
	 *            计费回调接口实例，初始化失败时用于接收错误码
	 * @return 鉴权得到的支付信息，初始化失败时返回null
	 **/

	public PayInfo getPayInfo(Context context, String payCode, OnSMSPurchaseListener listener) 
	{
		Logger.debug(TAG, "enter order ");
		if (null == context || !(context instanceof Activity)) {
			throw sneakyThrow(new Exception("Context Object is null or Context Object is not instance of Activity"));
		}
		if (null == listener) {
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));
		}
		if (null == payCode || payCode.trim().length() == 0) {
			throw sneakyThrow(new Exception("Paycode is null"));
		}

		Logger.debug(TAG, "enter order 1");
		// Unlike order, channel id and user data are not set here, so SdkConfig keeps whatever an
		// earlier order stored.
		SdkConfig.setContext(context);
		SdkConfig.setPayCode(payCode);
		BillingCallback internalListener = new BillingCallback(listener, null, this.responseHandler);

		if (null == this.smsReceiver) {
			this.smsReceiver = new SMSReceiver();
			// 接收计费短信的发送结果
			context.getApplicationContext().registerReceiver(this.smsReceiver,
					new IntentFilter(SMSReceiver.sendAction));
		}
		
		// 初始化SDK配置
		int ret = PurchaseInitializer.initialize(context);
		if (ret != 0) {
			// 初始化出错，直接回调结果
			listener.onBillingFinish(ret, null);
			return null;
		}
		
		// 鉴权并返回支付信息
		PayInfo info = this.task.checkAuth(internalListener);
		return info;
	}

	// 抛出受检异常而不在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
