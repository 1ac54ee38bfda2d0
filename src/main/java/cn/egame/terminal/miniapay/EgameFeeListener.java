package cn.egame.terminal.miniapay;

/**
 * 计费结果回调
 */
public interface EgameFeeListener {
	/**
	 * 计费成功
	 * @param payCode 工具的计费代码
	 */
	public void feeOk(String payCode);

	/**
	 * 计费失败
	 * @param code 错误代码
	 */
	public void feeFail(int code);
}
