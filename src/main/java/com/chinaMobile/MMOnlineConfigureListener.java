package com.chinaMobile;

import org.json.JSONObject;

/**
 * <p>在线参数更新的回调接口。</p>
 */
public interface MMOnlineConfigureListener {

	/**
	 * 收到服务器下发的在线参数。
	 * @param data 参数名和参数值。
	 */
	public void onDataReceive(JSONObject data);
}
