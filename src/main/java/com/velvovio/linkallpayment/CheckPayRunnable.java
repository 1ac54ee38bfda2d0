/*
 * Checks in the background whether payment is still available for this game. It builds a request
 * from the main activity's identifiers, sends it through HttpUtil and signals the main activity's
 * handler. Message 0 (dismiss the progress dialog) is sent on every path and always before message
 * 1 (the expiry exit dialog). Message 1 follows when the server returns a nonzero result. If
 * building the request or parsing the reply fails, message 1 is sent only when the stored
 * sdk_available_flag from an earlier check is nonzero.
 */
package com.velvovio.linkallpayment;

import com.velvovio.linkallpayment.utiltools.HttpUtil;
import com.velvovio.linkallpayment.utiltools.ResourceTool;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class CheckPayRunnable implements Runnable {

	private LinkSMSMainActivity activity;
	
	CheckPayRunnable(LinkSMSMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		JSONObject requestCheckPayParam = new JSONObject();
		try {
			requestCheckPayParam.put("serverid", "gCheckPayGameC");
			requestCheckPayParam.put("softcode", activity.softCode);
			requestCheckPayParam.put("packagename", activity.topPackageName);
			requestCheckPayParam.put("gamename", activity.appLabel);
			requestCheckPayParam.put("sdkfront", activity.topClassName);
			requestCheckPayParam.put("sdkver", "2");
			requestCheckPayParam.put("keys", activity.softKey);
		} catch (JSONException e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(0);
			// With no fresh answer, this falls back to the last stored outcome, so a product once
			// reported unavailable keeps showing the exit dialog.
			if (ResourceTool.getIntShareData(activity, "sdk_available_flag") != 0)
				activity.handler.sendEmptyMessage(1);
			return;
		}
		String jsonString = HttpUtil.sendHttpEncodeMsg(requestCheckPayParam);
		JSONTokener resultTokener = new JSONTokener(jsonString);

		try {
			JSONObject jobRes = (JSONObject) resultTokener.nextValue();
			if (jobRes.getInt("result") == 0) {
				activity.handler.sendEmptyMessage(0);
				// Result 0 clears the stored flag, so a later failed check will not show the
				// expiry dialog.
				ResourceTool.setIntShareData(activity, "sdk_available_flag", 0);
			} else {
				// The flag is stored before the dialog message is sent, so the fallback paths of
				// later runs see it.
				ResourceTool.setIntShareData(activity, "sdk_available_flag", 1);
				activity.handler.sendEmptyMessage(0);
				activity.handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(0);
			if (ResourceTool.getIntShareData(activity, "sdk_available_flag") != 0) {
				activity.handler.sendEmptyMessage(1);
			}
		}
	}

}
