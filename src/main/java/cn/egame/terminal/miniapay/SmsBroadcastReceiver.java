package cn.egame.terminal.miniapay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SENT result of the charge SMS and hands it to EgameMiniApay.mHandler.
 */
public final class SmsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (EgameMiniApay.SENT.equals(intent.getAction())) {
			if (getResultCode() == Activity.RESULT_OK) {
				EgameMiniApay.mHandler.sendEmptyMessage(EgameMiniApay.SMS_SENT_OK);
			} else {
				EgameMiniApay.mHandler.sendEmptyMessage(EgameMiniApay.SMS_SENT_ERR);
			}
		}
	}
}
