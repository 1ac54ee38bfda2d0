/*
 * Sends one charge SMS and waits for its outcome off the main thread. onPreExecute registers a
 * receiver for the SENT action, and doInBackground sends with a pending intent for that action and
 * then polls SEND_SMS. onPostExecute releases the fee lock, unregisters the receiver and calls the
 * listener with feeOk or feeFail(-207).
 */
package cn.egame.terminal.miniapay;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.telephony.SmsManager;

public final class SmsSendTask extends AsyncTask
{
	private String smsCode;
	private String smsText;
	private String payCode;
	
	private SmsBroadcastReceiver receiver;
	
	private EgameFeeListener listener;
	
	public SmsSendTask(String smsCode, String smsText, String payCode, EgameFeeListener listener)
	{
		this.smsCode = smsCode;
		this.smsText = smsText;
		this.payCode = payCode;
		this.listener = listener;
	}
	
	protected final void onPreExecute()
	{
		super.onPreExecute();
		
		// Registered before doInBackground runs, so it is already listening when the send's
		// pending intent fires.
		receiver = new SmsBroadcastReceiver();
	    EgameMiniApay.context.registerReceiver(receiver, new IntentFilter(EgameMiniApay.SENT));
	}
	
	protected final Object doInBackground(Object... params)
	{
		return sendSmsAndWait();
	}
	
	protected final void onPostExecute(Object rtn)
	{
		Boolean result = (Boolean)rtn;
		super.onPostExecute(result);
		
		// The lock is released before the listener is called, so a listener may start another
		// charge from its callback.
		EgameMiniApay.FEE_LOCK = false;

		try
		{
			if (receiver != null)
			{
				EgameMiniApay.context.unregisterReceiver(receiver);
			}
		}
		catch (Exception e)
		{
			// 注销失败时忽略
		}
		
		// Unboxing is safe because sendSmsAndWait returns Boolean.TRUE.equals(...), never null.
		if (result)
		{
			listener.feeOk(payCode);
		}
		else
		{
			listener.feeFail(-207);
		}
	}
	
	private Boolean sendSmsAndWait()
	{
		try
		{
			SmsManager smsManager = SmsManager.getDefault();
			Intent intent = new Intent(EgameMiniApay.SENT);
			PendingIntent sentPI = PendingIntent.getBroadcast(EgameMiniApay.context, 0, intent,0);
			// The destination is SMS_NUMBER followed by the amount text, for example the constant
			// followed by "05"; no delivery-report intent is requested.
			smsManager.sendTextMessage(EgameMiniApay.SMS_NUMBER + smsCode, null, smsText, sentPI, null);
		}
		catch (Exception e)
		{
			// fee() reset SEND_SMS to null just before this, so a send exception normally reports
			// -207.
			return Boolean.TRUE.equals(EgameMiniApay.SEND_SMS);
		}
		
		// 最多等待30秒的发送结果
		int timeout = 0;
		while(true)
		{
			try
			{
				// Polls once a second until a result comes, for up to 30 checks, about 30 seconds.
				// An interrupted sleep still counts toward the limit.
				if (timeout < 30 && EgameMiniApay.SEND_SMS == null)
				{
					Thread.sleep(1000);
				}
				else
				{
					return Boolean.TRUE.equals(EgameMiniApay.SEND_SMS);
				}
			}
			catch (Exception e)
			{
				// 被中断时继续计数
			}
			// Counted even after a failed sleep. The loop returns once 30 checks pass or SEND_SMS
			// is set, and a result still null after the wait counts as failure.
			timeout++;
		}		
	}
}
