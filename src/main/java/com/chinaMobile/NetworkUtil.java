/*
 * Network helpers: the User-Agent string and the lower-cased name of the active mobile access
 * point.
 */
package com.chinaMobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * <p>联网参数的功能类。</p>
 */
final class NetworkUtil {

	/**
	 * 获取客户端的User-Agent。
	 * @return User-Agent字符串。
	 */
	static String getUserAgent() {
		// Built from MobileAgent.SDK_VERSION, the Android release and the device model.
		return "MobileAgent/" + MobileAgent.SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * 获取当前移动网络的接入点名称。
	 * @param context 上下文环境。
	 * @return 小写的接入点名称，如"cmwap"、"cmnet"；没有移动网络时为空字符串。
	 */
	static String getApnType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		// Wifi, no active network, a missing ConnectivityManager and a null extra info all give
		// the empty string.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
			return "";
		}
		return info.getExtraInfo().toLowerCase();
	}
}
