package com.velvovio.linkallpayment;

/**
 * Final payment outcome. Result 0 means success; 1 means failure or user cancel.
 */
public interface PaymentListener {
	/**
	 * @param result : 0:支付成功; 1:支付失败或者用户取消;
	 * @param msg : 空字符串。暂不使用
	 */
	public void paymentResult(int result, String msg);
}
