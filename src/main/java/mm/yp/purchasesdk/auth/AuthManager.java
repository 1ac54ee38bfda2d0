/*
 * Holds the PayInfo of the current order: bindPayInfo replaces it, and getPayInfo returns the last
 * one bound, or null before any bind.
 */
package mm.yp.purchasesdk.auth;

import payment.purchasesdk.PayInfo;

/**
 * 鉴权管理，保存当前订单的支付信息
 */
public class AuthManager {
	private PayInfo payInfo;

	public void bindPayInfo(PayInfo info) {
		this.payInfo = info;
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}
}
