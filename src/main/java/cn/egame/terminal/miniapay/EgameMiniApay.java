/*
 * Charges for an in-app item by sending an encrypted SMS. init must run first. It stores the
 * context, loads the fee table from assets, and checks that the MD5 hex of the package name equals
 * the table's app key and that the SIM's subscriber ID has one of two accepted prefixes. Any
 * failed check leaves a negative error code and the SDK not ready. fee then validates its
 * arguments, builds the SMS body through SmsProtocol, takes the static fee lock and starts an
 * SmsSendTask. That task and SmsResultHandler share the static SEND_SMS and FEE_LOCK fields with
 * this class.
 */
package cn.egame.terminal.miniapay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import egame.terminal.feesmslib.jni.SmsProtocol;

public class EgameMiniApay {

	/**
	 * Set only at the end of a fully successful init; until then fee reports errorCode to the
	 * listener instead of charging.
	 */
	private static boolean sdkReady = false;
	private static FeeInfo feeInfo;
	
	/**
	 * 发短信结果, null while no result has come
	 */
	protected static Boolean SEND_SMS = false;
	
	/**
	 * 计费锁
	 */
	protected static boolean FEE_LOCK = false;
	
	/**
	 * 短信发送成功
	 */
	public static final int SMS_SENT_OK = 100;
	
	/**
	 * 短信发送失败
	 */
	public static final int SMS_SENT_ERR = 101;
	
	/**
	 * 本机的SubscriberId
	 */
	private static String subscriberId = "";
	
	/**
	 * 短信代码
	 */
	protected static final String SMS_NUMBER = "11807314";
	
	/**
	 * 短信发送结果的广播Action
	 */
	protected static final String SENT = "com.egame.minisdk.sent";
	
	/**
	 * 错误代码
	 */
	private static int errorCode = 0;
	
	/**
	 * 上下文
	 */
	protected static Context context;
	
	protected static Handler mHandler = new SmsResultHandler();
	
	
	public static void init(Context ctx)
	{
		if (ctx == null)
		{
			// Each failed check stores its own code, from -100 to -104, for fee to report later,
			// and sdkReady stays false.
			errorCode = -100;
			return;
		}
		
		context = ctx;
		feeInfo = FeeInfoLoader.loadFeeInfo(ctx);
		
		if (feeInfo == null)
		{
			errorCode = -101;
			return;
		}
		
		String packageNameKey = FeeInfoLoader.md5Hex(ctx.getPackageName());
		if (TextUtils.isEmpty(packageNameKey))
		{
			errorCode = -102;
			return;
		}
		
		if (!packageNameKey.equals(feeInfo.getAppKey()))
		{
			errorCode = -103;
			return;
		}
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null subscriber ID into the text "null", which is not
		// empty, so that case is rejected by the prefix check below rather than by isEmpty.
		subscriberId = "" + tm.getSubscriberId();
		if (TextUtils.isEmpty(subscriberId))
		{
			errorCode = -104;
			return;
		}
		else
		{
			if (!subscriberId.startsWith("46003") && !subscriberId.startsWith("46005"))
			{
				errorCode = -104;
				return;
			}
		}
				
		sdkReady = true;
	}
	
	public static FeeInfo getFeeInfo()
	{
		return feeInfo;
	}
	
	/**
	 * 计费
	 * @param toolPayCode 工具的计费代码
	 * @param orderId 订单ID
	 * @param mobileNumber 会员的手机号(参数长度不能超过32位)
	 * @param listener 计费的回调
	 */
	public static void fee(String toolPayCode, long orderId, String mobileNumber, EgameFeeListener listener)
	{
		if (listener == null)
		{
			// A missing listener cannot be told of a failure, so this is the only case that
			// throws; the message carries the code.
			throw new RuntimeException("-201");
		}
		
		if (!sdkReady)
		{
			listener.feeFail(errorCode);
			return;
		}
		
		FeePoint point = feeInfo.getFeePointByToolsPayCode(toolPayCode);
		if (point == null)
		{
			listener.feeFail(-202);
			return;
		}
		
		// orderId must have at most 12 decimal digits, 0 to 999999999999.
		if (orderId < 0 || orderId > 999999999999L)
		{
			listener.feeFail(-203);
			return;
		}
		
		if (!TextUtils.isEmpty(mobileNumber))
		{
			if (mobileNumber.length() > 32)
			{
				listener.feeFail(-205);
				return;
			}
		}
		else
		{
			// With no member number given, the subscriber ID read in init is sent in its place.
			mobileNumber = subscriberId;
		}
		
		String smsText;
		
		long toolId;
		try
		{
			// toolsCode is stored as text; a value that does not parse as a long is reported like
			// an unknown pay code, -202.
			toolId = Long.parseLong(point.getToolsCode());
		}
		catch (Exception e)
		{
			listener.feeFail(-202);
			return;
		}
		
		smsText = SmsProtocol.encrypt(toolId, orderId, context.getPackageName(), mobileNumber);
		if (TextUtils.isEmpty(smsText))
		{
			listener.feeFail(-204);
			return;
		}

		smsText = "0B" + smsText;
		// The lock is checked only after the SMS text is built, so a second call during a send
		// still encrypts before being refused with -206; SmsSendTask clears the lock when it
		// finishes.
		if (FEE_LOCK)
		{
			listener.feeFail(-206);
			return;
		}
		
		FEE_LOCK = true;
		// Cleared so that a result left from an earlier charge cannot count for this one.
		SEND_SMS = null;
		
		// The fee amount text from FeePoint becomes the task's smsCode, which the task appends to
		// SMS_NUMBER to form the destination.
		new SmsSendTask(point.getFeeMoney(), smsText, toolPayCode, listener).execute();
		
		// The charge text is broadcast with action type 3 and the package name right after the
		// task starts, whatever the SMS result turns out to be.
		Intent intent = new Intent("com.egame.opengameaction");
		intent.putExtra("actionType", 3);
		intent.putExtra("chargeCode", smsText);
		intent.putExtra("fromSdk", EgameMiniApay.SENT);
		intent.putExtra("packageName", context.getPackageName());
		context.sendBroadcast(intent);
	}
}
