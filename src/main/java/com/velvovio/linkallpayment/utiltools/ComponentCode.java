package com.velvovio.linkallpayment.utiltools;

/**
 * 支付界面上显示的文字
 */
public class ComponentCode {
	public static final String linkpay_back = "返回";
	public static final String linkpay_mobile_calls_pay = "手机话费支付";
	public static final String linkpay_chinaunicon_copyright = "中国联通 版权所有";
	public static final String linkpay_chinamobile_copyright = "中国移动 版权所有";
	public static final String linkpay_chinatele_copyright = "中国电信 版权所有";
	/**
	 * These titles end with a full-width colon, so the value can follow directly.
	 */
	public static final String linkpay_gamename_title = "游戏名称：";
	public static final String linkpay_company_title = "公司名称：";
	public static final String linkpay_product_title = "商品名称：";
	public static final String linkpay_paidamount_title = "支付金额：";
	public static final String linkpay_service_phonenum = "客服电话：";
	//前4个字为提示，后面为验证码
	public static final String linkpay_verificationcode = "验证码：";
	public static final String linkpay_please_enter_verificationcode = "请输入验证码：";
	public static final String linkpay_confirm_purchase = "确认支付";
	/**
	 * Three notices, one for each carrier; each tells the user that confirming sends one SMS and
	 * that the carrier collects the fee.
	 */
	public static final String linkpay_chinaunicom_payment_alert = "温馨提示：点击确认支付后将发送一条短信，费用由中国联通代收。";
	public static final String linkpay_chinamobile_payment_alert = "温馨提示：点击确认支付后将发送一条短信，费用由中国移动代收。";
	public static final String linkpay_chinaltele_payment_alert = "温馨提示：点击确认支付后将发送一条短信，费用由中国电信代收。";
	public static final String linkpay_yuan = "元";
	public static final String linkpay_callss = "话费";
	public static final String linkpay_deduction_from_your_phonenum = "已从您的手机话费中扣除";
	public static final String linkpay_pay_success = "支付成功";
	public static final String linkpay_pay_faild = "支付失败";
	public static final String linkpay_pay_faild_prompt = "短信发送失败，请检查手机信号或短信设置后重新支付。";
	public static final String linkpay_payagain = "重新支付";
	public static final String linkpay_confirm = "确定";
	public static final String linkpay_waiting_title = "请稍候";
	public static final String linkpay_waiting_SMS_pay = "正在等待短信支付结果";
	public static final String linkpay_verification_product = "正在验证商品信息";
	/**
	 * The rejection messages: product expired, monthly spending over 300 yuan, SIM not recognized,
	 * wrong channel id, order number over 16 characters, and wrong product code or amount.
	 */
	public static final String linkpay_product_expired = "该商品已过期，暂时无法购买";
	public static final String linkpay_morethen_300_thismonth = "本月支付金额已超过300元，无法继续支付";
	public static final String linkpay_wrong_getsim = "无法识别手机卡，请检查SIM卡";
	public static final String linkpay_wrong_channelid = "渠道号错误";
	public static final String linkpay_wrong_ordernum = "订单号错误，订单号不能超过16位";
	public static final String linkpay_wrong_money = "商品编码或计费金额错误";
}
