package payment.purchasesdk;

import java.util.HashMap;

/**
 * 计费结果回调接口
 */
public interface OnSMSPurchaseListener {
	/**
	 * @param code 计费结果状态码，1001为成功
	 * @param resultInfo 成功时含"Paycode"和"TradeID"，其他情况为null
	 */
	public void onBillingFinish(int code, HashMap resultInfo);
}
