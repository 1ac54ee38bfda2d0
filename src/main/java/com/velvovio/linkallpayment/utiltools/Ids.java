package com.velvovio.linkallpayment.utiltools;

public class Ids {
	/**
	 * Values run consecutively with no gaps or repeats. A new constant should start at 1016 so it
	 * stays distinct from the existing ones.
	 */
	public final static int LINKPAY_MAIN_ACTIVITY_HEADER_LINEAR_ID = 1000;
	public final static int LINKPAY_MAIN_ACTIVITY_TITLE_REALTIVE_ID = 1001;
	public final static int LINKPAY_MAIN_ACTIVITY_COPYRIGHT_TEXTVIEW_ID = 1002;
	public final static int LINKPAY_MAIN_ACTIVITY_SHADOW_IMAGEVIEW_ID = 1003;
	public final static int LINKPAY_PAY_FAILD_COPYRIGHT_TEXTVIEW_ID = 1004;
	public final static int LINKPAY_PAY_FAILD_HEADER_LINEAR_ID = 1005;
	public final static int LINLPAY_PAY_FAILD_TITLE_RELATIVE_ID = 1006;
	public final static int LINKPAY_PAY_FAILD_SHADOW_IMAGEVIEW_ID = 1007;
	//购买成功
	public final static int LINKPAY_PAY_SUCCESS_COPYRIGHT_TEXTVIEW_ID = 1008;
	public final static int LINKPAY_PAY_SUCCESS_HEADER_LINEAR_ID = 1009;
	public final static int LINLPAY_PAY_SUCCESS_TITLE_RELATIVE_ID = 1010;
	public final static int LINKPAY_PAY_SUCCESS_SHADOW_IMAGEVIEW_ID = 1011;
	public final static int LINKPAY_PAY_TIMEOUT_COPYRIGHT_TEXTVIEW_ID = 1012;
	public final static int LINKPAY_PAY_TIMEOUT_HEADER_LINEAR_ID = 1013;
	public final static int LINLPAY_PAY_TIMEOUT_TITLE_RELATIVE_ID = 1014;
	public final static int LINKPAY_PAY_TIMEOUT_SHADOW_IMAGEVIEW_ID = 1015;
}
