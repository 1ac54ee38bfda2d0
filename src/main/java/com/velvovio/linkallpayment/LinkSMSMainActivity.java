/*
 * Runs a carrier-billing purchase screen: onCreate maps the SIM operator to one of three carrier
 * types, builds the whole UI in code, validates the payment extras, and then either starts a
 * weekly availability check or reopens payment. A tap on the pay button leads, through
 * PayClickListener, to sendSMS, which sends a billing SMS directly or hands the order to
 * YPPurchase, depending on the carrier type. Send results come back through the inner SMSReceiver,
 * which updates shared-preference monthly totals and opens a success or failure activity. Results
 * from those activities return through onActivityResult, and every outcome is reported to the
 * static PaymentListener.
 */
package com.velvovio.linkallpayment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvovio.linkallpayment.utiltools.AES;
import com.velvovio.linkallpayment.utiltools.ComponentCode;
import com.velvovio.linkallpayment.utiltools.DensityUtil;
import com.velvovio.linkallpayment.utiltools.Ids;
import com.velvovio.linkallpayment.utiltools.ResourceTool;
import com.velvovio.linkallpayment.utiltools.UiFunctions;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import payment.purchasesdk.YPPurchase;

/**
 * Keeps the per-purchase state that the click listeners, the receiver and the handlers read
 * through package-private fields. The static SIMType and listener are shared by every instance of
 * this activity.
 */
public class LinkSMSMainActivity extends Activity {
	public static final String ACTION_SMS_SEND = "lab.example.sms.send";
	public static final String ACTION_SMS_DELIVERY = "lab.example.sms.delivery";
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	//手机运营商类型, 0为中国联通, 1为中国移动, 2代表中国电信
	protected static int SIMType = -1;
	/**
	 * Values that onCreate stores in SIMType. Until onCreate recognises an operator, SIMType stays
	 * -1, and sendSMS then falls into its final else branch.
	 */
	protected static final int CHINAUNICON = 0;
	protected static final int CHINAMOBILE = 1;
	protected static final int CHINATELE = 2;
	public static final int PAY_AGAIN = 1; //开启支付界面
	public static final int EXIT = 2; //关闭界面
	private RelativeLayout rootLayout;
	/**
	 * Only the first part of the destination number: onCreate appends goodsCode and channelId to
	 * it to form smsPayCode.
	 */
	public static final String SMS_NUM = "10655560"; //联通短信支付号码
	Bundle intentExtras;
	/**
	 * Set by SMSReceiver for both outcomes and read together with smsSendSuccess in the 4000
	 * branch of onActivityResult. If it is still false there, the send is treated as failed.
	 */
	boolean smsSent = false; //判断短信是否已发送
	/**
	 * When true, SMSReceiver sends a "get_sms_result" broadcast instead of opening the success or
	 * failure activity itself.
	 */
	boolean notifyByBroadcast = false; //判断是否通过广播通知支付结果
	boolean smsSendSuccess = false;
	ProgressDialog progressDialog; //等待进度条
	AlertDialog errorDialog; //错误提示框，exitDialog不使用
	private Button payButton;	//支付按钮
	private String smsPayCode = ""; //待发送号码
	public static final String SDKVer = "2"; //SDK版本号
	public static final String S_CONTEXT = "DC";
	private SMSReceiver smsReceiver; //短信广播接受者
	/**
	 * A fresh random value for each sendSMS call. It is put into both PendingIntents, and the
	 * receiver ignores any broadcast that carries a different token, so a result from an earlier
	 * send cannot be mistaken for the current one.
	 */
	private String smsToken; //短信发送结果标识
	String costMoney = ""; //计费金额
	public static final int MAX_MONEY = 300; //计费上限
	/**
	 * Parsed from costMoney in onCreate and added to the stored monthly total each time a send
	 * succeeds.
	 */
	int moneyAmount; //短信支付中计费金额的整型值
	private TextView productText; //商品文字信息
	private TextView gameNameText; //游戏名称文字信息
	private TextView companyText; //公司名称文字信息
	private TextView paidAmountText; //计费金额文字信息
	private TextView verificationCodeText; //验证码信息
	private TextView servicePhoneText; //客服电话信息
	private EditText verificationInput; //验证码输入框
	private TextView backButton; //左上角返回按钮
	public static final int RESULT_FALSE = 1; //支付失败类型
	public static final int RESULT_SUCCESS = 0; //支付成功类型
	public static String ERROR_STR = ""; //错误信息
	Calendar calendar;
	int year; //年份
	int month; //月份
	private String verificationCode; //验证码
	String topPackageName; //顶层Activity包名
	String topClassName; //栈底Activity类名
	String softCode; //支付编码
	private String goodsSubId; //商品编码
	String softKey; //支付key
	private String servicePhone; //服务电话
	String appLabel;  //宿主应用名称
	private String carrierPrefix; //运营商商户支付标识
	private String orderNo; //CP订单号
	private String goodName;	//产品名称
	private String goodsCode; //商品编码
	private String channelId; //内部渠道号
	boolean canRetry = true; //标明能否进行重试
	private YPPurchase purchase;
	/**
	 * Must be assigned before this activity starts, because the validation failures, the back key
	 * and onActivityResult all call it directly.
	 */
	protected static PaymentListener listener; //支付结果回调接口


	/**
	 * Work runs in a fixed order: carrier detection, view construction, extras validation,
	 * send-number assembly, listener wiring, and last the weekly check. Each validation failure
	 * shows an exit dialog, reports RESULT_FALSE and returns, so nothing after it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getSimOperator gives the operator's MCC+MNC string, and each listed code maps to one
		// carrier type. Any other value, or null, sends message 3 and returns before any view or
		// extra is touched.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		//获取手机运营商类型
		String operator = tm.getSimOperator();
		if (operator != null) {
			if ("46001".equals(operator) || "46006".equals(operator)) {
				SIMType = CHINAUNICON; // 中国联通
			} else if ("46000".equals(operator) || "46002".equals(operator)
					|| "46007".equals(operator) || "46020".equals(operator)) {
				SIMType = CHINAMOBILE; // 中国移动
			} else if ("46003".equals(operator) || "46005".equals(operator)){
				SIMType = CHINATELE; //中国电信
			} else {
				handler.sendEmptyMessage(3);
				return;
			}
		} else {
			handler.sendEmptyMessage(3);
			return;
		}
		// Every view is built in code and drawables are looked up by name through ResourceTool.
		// The carrier-specific branches below assume SIMType was set above, which the early
		// returns guarantee.
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_background_xml", "drawable"));
		//版权信息
		TextView copyright = new TextView(this);
		RelativeLayout.LayoutParams copyrightParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		copyrightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		copyrightParams.setMargins(0, 10, 0, 5);
		copyright.setLayoutParams(copyrightParams);
		if (SIMType == CHINAUNICON) {
			copyright.setText(ComponentCode.linkpay_chinaunicon_copyright);
		} else if (SIMType == CHINAMOBILE) {
			copyright.setText(ComponentCode.linkpay_chinamobile_copyright);  
		} else if (SIMType == CHINATELE) {
			copyright.setText(ComponentCode.linkpay_chinatele_copyright);  
		}
		copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		copyright.setTextColor(Color.parseColor("#666666"));
		copyright.setGravity(Gravity.CENTER);
		copyright.setId(Ids.LINKPAY_MAIN_ACTIVITY_COPYRIGHT_TEXTVIEW_ID);
		rootLayout.addView(copyright);
		//界面头部
		LinearLayout headLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(LinkSMSMainActivity.this, 55));
		headParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headLayout.setLayoutParams(headParams);
		if (SIMType == CHINAUNICON) {
			headLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_header", "drawable"));
		} else if (SIMType == CHINAMOBILE){
			headLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinamobile_title_bg", "drawable"));
		} else if (SIMType == CHINATELE) {
			headLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_egame_titlebar_bg", "drawable"));
		}
		headLayout.setGravity(Gravity.CENTER);
		headLayout.setId(Ids.LINKPAY_MAIN_ACTIVITY_HEADER_LINEAR_ID);
		//运营商logo
		ImageView carrierLogo = new ImageView(LinkSMSMainActivity.this);
		if (SIMType == CHINAUNICON) {
			carrierLogo.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSMainActivity.this, 200), DensityUtil.dipToPx(LinkSMSMainActivity.this, 40)));
			carrierLogo.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinaunicom_logo", "drawable"));
		} else if (SIMType == CHINAMOBILE) {
			carrierLogo.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSMainActivity.this, 119), DensityUtil.dipToPx(LinkSMSMainActivity.this, 40)));
			carrierLogo.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinamobile_logo", "drawable"));
		} else if (SIMType == CHINATELE) {
			carrierLogo.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSMainActivity.this, 93), DensityUtil.dipToPx(LinkSMSMainActivity.this, 40)));
			carrierLogo.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_egame_ct_logo", "drawable"));
		}
		headLayout.addView(carrierLogo);
		rootLayout.addView(headLayout);
		//头部标题栏
		RelativeLayout titleLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(LinkSMSMainActivity.this, 40));
		titleParams.addRule(RelativeLayout.BELOW, Ids.LINKPAY_MAIN_ACTIVITY_HEADER_LINEAR_ID);
		titleLayout.setLayoutParams(titleParams);
		titleLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_title", "drawable"));
		titleLayout.setId(Ids.LINKPAY_MAIN_ACTIVITY_TITLE_REALTIVE_ID);
		//返回按钮
		backButton = new TextView(this);
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSMainActivity.this, 55), DensityUtil.dipToPx(LinkSMSMainActivity.this, 30));
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonParams.setMargins(DensityUtil.dipToPx(LinkSMSMainActivity.this, 10), 0, 0, 0);
		backButton.setLayoutParams(backButtonParams);
		backButton.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_backbutton_selector", "drawable"));
		backButton.setPadding(DensityUtil.dipToPx(LinkSMSMainActivity.this, 5), 0, 0, 0);
		backButton.setGravity(Gravity.CENTER);
		backButton.setText(ComponentCode.linkpay_back);
		backButton.setTextColor(Color.WHITE);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleLayout.addView(backButton);
		//标题栏文字
		LinearLayout textlayout = new LinearLayout(this);
		textlayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textlayout.setGravity(Gravity.CENTER);
		//标题栏图标
		ImageView titleIcon = new ImageView(this);
		titleIcon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSMainActivity.this, 30), DensityUtil.dipToPx(LinkSMSMainActivity.this, 30)));
		titleIcon.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_icon", "drawable"));
		textlayout.addView(titleIcon);
		//标题栏文字
		TextView title = new TextView(this);
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.setMargins(DensityUtil.dipToPx(LinkSMSMainActivity.this, 5), 0, 0, 0);
		title.setLayoutParams(titleTextParams);
		title.setText(ComponentCode.linkpay_mobile_calls_pay);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setTextColor(Color.parseColor("#666666"));
		textlayout.addView(title);
		titleLayout.addView(textlayout);
		rootLayout.addView(titleLayout);
		//头部阴影
		ImageView headShadow = new ImageView(this);
		RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(LinkSMSMainActivity.this, 6));
		shadowParams.addRule(RelativeLayout.BELOW, Ids.LINKPAY_MAIN_ACTIVITY_TITLE_REALTIVE_ID);
		headShadow.setLayoutParams(shadowParams);
		headShadow.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shadow", "drawable"));
		headShadow.setId(Ids.LINKPAY_MAIN_ACTIVITY_SHADOW_IMAGEVIEW_ID);
		rootLayout.addView(headShadow);
		//主界面
		ScrollView scroll = new ScrollView(this);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollParams.addRule(RelativeLayout.ABOVE, Ids.LINKPAY_MAIN_ACTIVITY_COPYRIGHT_TEXTVIEW_ID);
		scrollParams.addRule(RelativeLayout.BELOW, Ids.LINKPAY_MAIN_ACTIVITY_SHADOW_IMAGEVIEW_ID);
		scroll.setLayoutParams(scrollParams);
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(DensityUtil.dipToPx(LinkSMSMainActivity.this, 10), DensityUtil.dipToPx(LinkSMSMainActivity.this, 10), 
				DensityUtil.dipToPx(LinkSMSMainActivity.this, 10), DensityUtil.dipToPx(LinkSMSMainActivity.this, 5));
		//游戏名称信息
		LinearLayout top_layout = new LinearLayout(LinkSMSMainActivity.this);
		top_layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		top_layout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape_top", "drawable"));
		TextView gameName_title = new TextView(LinkSMSMainActivity.this);
		gameName_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		gameName_title.setText(ComponentCode.linkpay_gamename_title);
		gameName_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		gameName_title.setTextColor(Color.parseColor("#666666"));
		top_layout.addView(gameName_title);
		gameNameText = new TextView(this);
		gameNameText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		gameNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		gameNameText.setTextColor(Color.BLACK);
		top_layout.addView(gameNameText);
		mainLayout.addView(top_layout);
		//公司信息
		LinearLayout center_layout = new LinearLayout(LinkSMSMainActivity.this);
		LinearLayout.LayoutParams companyLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The -2 top margin makes each stacked info row overlap the one above by two pixels, so
		// neighbouring shape backgrounds share an edge instead of doubling it.
		companyLayoutParams.setMargins(0, -2, 0, 0);
		center_layout.setLayoutParams(companyLayoutParams);
		center_layout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape_center", "drawable"));
		TextView company_title = new TextView(LinkSMSMainActivity.this);
		company_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		company_title.setText(ComponentCode.linkpay_company_title);
		company_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		company_title.setTextColor(Color.parseColor("#666666"));
		center_layout.addView(company_title);
		companyText = new TextView(this);
		companyText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		companyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		companyText.setTextColor(Color.BLACK);
		center_layout.addView(companyText);
		mainLayout.addView(center_layout);
		//商品信息
		LinearLayout product_layout = new LinearLayout(LinkSMSMainActivity.this);
		LinearLayout.LayoutParams productLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		productLayoutParams.setMargins(0, -2, 0, 0);
		product_layout.setLayoutParams(productLayoutParams);
		product_layout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape_center", "drawable"));
		TextView product_title = new TextView(LinkSMSMainActivity.this);
		product_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		product_title.setText(ComponentCode.linkpay_product_title);
		product_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		product_title.setTextColor(Color.parseColor("#666666"));
		product_layout.addView(product_title);
		productText = new TextView(this);
		productText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		productText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		productText.setTextColor(Color.BLACK);
		product_layout.addView(productText);
		mainLayout.addView(product_layout);
		//支付信息
		LinearLayout amount_layout = new LinearLayout(LinkSMSMainActivity.this);
		LinearLayout.LayoutParams amountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		amountLayoutParams.setMargins(0, -2, 0, 0);
		amount_layout.setLayoutParams(amountLayoutParams);
		amount_layout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape_bottom", "drawable"));
		TextView amount_title = new TextView(LinkSMSMainActivity.this);
		amount_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		amount_title.setText(ComponentCode.linkpay_paidamount_title);
		amount_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		amount_title.setTextColor(Color.parseColor("#666666"));
		amount_layout.addView(amount_title);
		paidAmountText = new TextView(this);
		paidAmountText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		paidAmountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		paidAmountText.setTextColor(Color.parseColor("#ff6600"));
		amount_layout.addView(paidAmountText);
		mainLayout.addView(amount_layout);
		// 客服电话信息
		LinearLayout service_layout = new LinearLayout(LinkSMSMainActivity.this);
		LinearLayout.LayoutParams serviceLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		serviceLayoutParams.setMargins(0, DensityUtil.dipToPx(LinkSMSMainActivity.this, 10), 0, 0);
		service_layout.setLayoutParams(serviceLayoutParams);
		service_layout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape", "drawable"));
		TextView service_title = new TextView(LinkSMSMainActivity.this);
		service_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		service_title.setText(ComponentCode.linkpay_service_phonenum);
		service_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		service_title.setTextColor(Color.parseColor("#666666"));
		service_layout.addView(service_title);
		servicePhoneText = new TextView(this);
		servicePhoneText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		servicePhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		servicePhoneText.setTextColor(Color.BLACK);
		service_layout.addView(servicePhoneText);
		mainLayout.addView(service_layout);
		//验证码输入界面
		LinearLayout verification = new LinearLayout(LinkSMSMainActivity.this);
		LinearLayout.LayoutParams verificationLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		verificationLayoutParams.setMargins(0, DensityUtil.dipToPx(LinkSMSMainActivity.this, 10), 0, 0);
		verification.setLayoutParams(verificationLayoutParams);
		verification.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape", "drawable"));
		verification.setOrientation(LinearLayout.VERTICAL);
		// The verification block, its input row, hint and EditText all start as GONE, and nothing
		// in this file makes them visible again.
		verification.setVisibility(View.GONE);
		verificationCodeText = new TextView(this);
		verificationCodeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		verificationCodeText.setTextColor(Color.parseColor("#666666"));
		verificationCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		verification.addView(verificationCodeText);
		LinearLayout inputLayout = new LinearLayout(this);
		inputLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		inputLayout.setVisibility(View.GONE);
		TextView inputHint = new TextView(this);
		inputHint.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		inputHint.setText(ComponentCode.linkpay_please_enter_verificationcode);
		inputHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		inputHint.setTextColor(Color.parseColor("#666666"));
		inputHint.setVisibility(View.GONE);
		inputLayout.addView(inputHint);
		verificationInput = new EditText(this);
		verificationInput.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSMainActivity.this, 100), LayoutParams.WRAP_CONTENT));
		verificationInput.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape", "drawable"));
		verificationInput.setVisibility(View.GONE);
		inputLayout.addView(verificationInput);
		verification.addView(inputLayout);
		mainLayout.addView(verification);
		//支付按钮
		payButton = new Button(this);
		LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(LinkSMSMainActivity.this, 60));
		payButtonParams.setMargins(0, DensityUtil.dipToPx(LinkSMSMainActivity.this, 10), 0, 0);
		payButton.setLayoutParams(payButtonParams);
		if (SIMType == CHINAUNICON) {
			payButton.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinaunicom_paymentbutton_selector", "drawable"));
		} else if (SIMType == CHINAMOBILE) {
			payButton.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinamobile_paymentbutton_selector", "drawable"));
		} else if (SIMType == CHINATELE) {
			payButton.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinatele_paymentbutton_selector", "drawable"));
		}
		payButton.setText(ComponentCode.linkpay_confirm_purchase);
		payButton.setTextColor(Color.WHITE);
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		mainLayout.addView(payButton);
		//提示信息
		TextView alertText = new TextView(this);
		LinearLayout.LayoutParams alertLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		alertLayoutParams.setMargins(0, DensityUtil.dipToPx(LinkSMSMainActivity.this, 10), 0, 0);
		alertText.setLayoutParams(alertLayoutParams);
		alertText.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape", "drawable"));
		if (SIMType == CHINAUNICON) {
			alertText.setText(ComponentCode.linkpay_chinaunicom_payment_alert);
		} else if (SIMType == CHINAMOBILE) {
			alertText.setText(ComponentCode.linkpay_chinamobile_payment_alert);  
		} else if (SIMType == CHINATELE) {
			alertText.setText(ComponentCode.linkpay_chinaltele_payment_alert);  
		}
		alertText.setTextColor(Color.parseColor("#666666"));
		alertText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		mainLayout.addView(alertText);
		scroll.addView(mainLayout);
		rootLayout.addView(scroll);
		setContentView(rootLayout);
		//获取支付参数
		intentExtras = getIntent().getExtras();
		goodName = intentExtras.getString("goodname");
		goodsSubId = intentExtras.getString("goodsubid");  //前2位为运营商标识，第3-4位为计费金额
		String company = intentExtras.getString("company");
		costMoney = intentExtras.getString("costmoney");
		String gameName = intentExtras.getString("gamename");
		softKey = intentExtras.getString("softkey");
		orderNo = intentExtras.getString("orderno");
		//读取内部渠道号
		channelId = readChannelId();
		if ("".equals(channelId)) {  //必须确保正确设置了内部渠道id
			UiFunctions.exitDialog(this, ComponentCode.linkpay_wrong_channelid, null, 1);
			listener.paymentResult(RESULT_FALSE, "");
			return;
		}
		// A non-empty order number longer than 16 characters is rejected. Null, empty, or up to 16
		// characters passes.
		if (orderNo !=null && orderNo.length()!=0 && orderNo.length() >16) {
			UiFunctions.exitDialog(this, ComponentCode.linkpay_wrong_ordernum, null, 1);
			listener.paymentResult(RESULT_FALSE, "");
			return;
		}
		softCode = intentExtras.getString("softcode");
		servicePhone = intentExtras.getString("servicephone"); //服务电话

		//校验商品编码与计费金额
		try {
			// goodsSubId must be exactly 10 characters. The first two are the carrier prefix,
			// characters 2–3 encode the price, and goodsCode is the last 8. For example,
			// "AB56123456" gives prefix "AB", price "56" and goodsCode "56123456".
			if (goodsSubId == null || goodsSubId.length() != 10) {
				UiFunctions.exitDialog(this, ComponentCode.linkpay_wrong_money, null, 1);
				listener.paymentResult(LinkSMSMainActivity.RESULT_FALSE, "");
				return;
			} else {
				carrierPrefix = goodsSubId.substring(0, 2);
				String goodsPrice = goodsSubId.substring(2, 4);
				goodsCode = goodsSubId.substring(2);
				// Price codes above 50 have 50 taken off, so "56" means 6 and "06" also means 6.
				// The result must equal costMoney parsed as an int, otherwise the purchase is
				// rejected. A null or non-numeric costMoney throws NumberFormatException and is
				// caught below.
				int realPrice = Integer.parseInt(goodsPrice);
				if (realPrice > 50) {
					realPrice = realPrice - 50;
				}
				if (realPrice != Integer.parseInt(costMoney)) {   //比较计费金额是否一致
					UiFunctions.exitDialog(this, "", null, 1);
					listener.paymentResult(LinkSMSMainActivity.RESULT_FALSE, "");
					return;
				}
			}
		} catch (NumberFormatException e) {
			UiFunctions.exitDialog(this, ComponentCode.linkpay_wrong_money, null, 1);
			listener.paymentResult(LinkSMSMainActivity.RESULT_FALSE, "");
			return;
		} catch (IndexOutOfBoundsException e) {
			UiFunctions.exitDialog(this, ComponentCode.linkpay_wrong_money, null, 1);
			listener.paymentResult(LinkSMSMainActivity.RESULT_FALSE, "");
			return;
		}

		//构造短信发送号码
		smsPayCode = SMS_NUM + goodsCode + channelId;

		// The top activity's package name is read from the front task and later goes into the SMS
		// signatures. The base activity's class name is stored as well.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
		topPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();   //获得顶层Activity所属应用包名
		topClassName = am.getRunningTasks(1).get(0).baseActivity.getClassName(); //获得栈底Activity类名
		appLabel = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();//获取应用的名称
		productText.setText(goodName);
		gameNameText.setText(gameName);
		companyText.setText(company);
		paidAmountText.setText(costMoney + ComponentCode.linkpay_yuan);
		servicePhoneText.setText(servicePhone);

		// Fills verificationCode and its label before any listener that might compare against it
		// is attached.
		getVerificationCode();
		verificationInput.setKeyListener(new VerificationKeyListener());
		// costMoney already parsed successfully in the price check above, so this parse cannot
		// throw here.
		moneyAmount = Integer.parseInt(costMoney); //计费金额
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based and neither part is padded, so March of year Y becomes "Y"
		// followed by "2". SMSReceiver builds the key the same way for its monthly comparison.
		String yearMonth = String.valueOf(year) + String.valueOf(month);
		progressDialog = new ProgressDialog(this);
		// PayClickListener gets this activity and the month key; what it checks before calling
		// sendSMS lives in that class.
		payButton.setOnClickListener(new PayClickListener(this, yearMonth));
		backButton.setOnClickListener(new CancelClickListener(this));
		//初始化时间，每周使验证标志为初始化值
		Calendar c = Calendar.getInstance();
		// Compares today's day-of-year with the stored "day". A gap of more than 7 days, or a
		// negative gap after the year rolls over, stores today and runs verificationTask on a new
		// thread behind a wait dialog.
		int nowday = c.get(Calendar.DAY_OF_YEAR);
		int day = ResourceTool.getIntShareData(LinkSMSMainActivity.this, "day");
		if (((nowday - day) < 0) || ((nowday - day) > 7)) { //超过一周，则重新开始验证
			ResourceTool.setIntShareData(this, "day", nowday);
			UiFunctions.startWaitDialog(ComponentCode.linkpay_verification_product, progressDialog, this);
			new Thread(verificationTask).start();
		} else {
			// Inside the same week, the check is skipped and the stored "sdk_available_flag"
			// decides: any non-zero value posts PAY_AGAIN to the handler, while zero posts
			// nothing.
			int flag = ResourceTool.getIntShareData(this, "sdk_available_flag");
			//验证标志有效时重新开启支付
			if (flag != 0) {
				handler.sendEmptyMessage(PAY_AGAIN);
			}
		}
	}
		
	//超时界面打开后，短信发送结果改由广播通知
	void setPaymentTimeout(boolean timeout) {
		// Once set to true, SMSReceiver reports through a broadcast instead of starting the result
		// activities.
		notifyByBroadcast = timeout;
	}

	/**
	 * Clears the input box and draws a new four-digit code. Each digit comes from nextInt(9), so
	 * each lies in the range 0 to 8.
	 */
	public void getVerificationCode() {
		//生成随机验证码
		verificationInput.setText("");
		verificationCode = "";
		Random r = new Random();
		for (int i = 0; i < 4; i++) {
			verificationCode += r.nextInt(9);
		}
		String text = ComponentCode.linkpay_verificationcode + verificationCode;
		SpannableString stext = new SpannableString(text);
		// Colours the text from character index 4 to the end, so the label prefix from
		// ComponentCode is expected to be four characters long and the digits follow it.
		stext.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		verificationCodeText.setText(stext);
	}

	/**
	 * Chooses the send path from SIMType. Two branches send an SMS themselves with token-tagged
	 * PendingIntents, while CHINAMOBILE hands the order to YPPurchase with an IAPListener on
	 * handler. An unknown type posts message 3.
	 */
	public void sendSMS() {
		if (SIMType == CHINAUNICON) {
			smsReceiver = new SMSReceiver(this);
			IntentFilter ift = new IntentFilter(ACTION_SMS_SEND);
			ift.setPriority(1000);
			// The receiver is registered before the message is sent, so the sent-status broadcast
			// has a listener when it arrives.
			this.registerReceiver(smsReceiver, ift);
			SmsManager smsManager = SmsManager.getDefault();
			smsToken = Long.toHexString(new SecureRandom().nextLong());
			PendingIntent pi_sent = smsBroadcast(ACTION_SMS_SEND);
			PendingIntent pi_delivery = smsBroadcast(ACTION_SMS_DELIVERY);
			// A second-resolution timestamp such as "yyyyMMddHHmmss" is combined with softKey, so
			// each send produces a different ms value.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
			String format = sdf.format(new Date(System.currentTimeMillis()));
			try {
				// ms is the first 32 characters of the SHA-1 string from ResourceTool over
				// timestamp plus softKey.
				String ms = ResourceTool.sha1(format + softKey);
				ms = ms.substring(0, 32);
				System.out.println("softcode=" + softCode);
				// sn binds the top activity's package, softCode, softKey and SDKVer together; it
				// is the plaintext that gets encrypted on the next lines.
				String sn = ResourceTool.sha1(topPackageName + softCode + softKey + SDKVer);
				String s1 = ms.substring(0, 16);  //取摘要文本的前16位
				// The first 16 characters of ms are the AES key for sn, and only the first 32
				// characters of the encrypted string are kept as s2.
				String s2 = AES.encryptData(s1, sn).substring(0, 32); //用摘要文本的前16位作为密钥，对SN码进行AES加密，取前32位
				String sendText = null;
				// Body layout: S_CONTEXT, costMoney, carrierPrefix, ms, s2, and then, only when an
				// order number exists, "#" followed by it.
				if (orderNo == null || "".equals(orderNo)) {
					sendText = LinkSMSMainActivity.S_CONTEXT + costMoney + carrierPrefix + ms + s2;  //生成最终短信内容 
				} else {
					sendText = LinkSMSMainActivity.S_CONTEXT + costMoney + carrierPrefix + ms + s2 + "#" + orderNo;  //生成最终短信内容 带orderno的计费指令
				}
				// Sent to smsPayCode. Success or failure comes back through pi_sent and is handled
				// by SMSReceiver.
				smsManager.sendTextMessage(smsPayCode, null, sendText, pi_sent, pi_delivery);

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while signing or sending posts message 5 and returns, so neither
				// the wait dialog nor the timeout thread starts.
				handler.sendEmptyMessage(5);
				return;
			}
			// The wait dialog and TimeoutRunnable start only after sendTextMessage returned
			// without an exception.
			UiFunctions.startWaitDialog(ComponentCode.linkpay_waiting_SMS_pay, progressDialog, this);
			new Thread(new TimeoutRunnable(this)).start();
		} else if (SIMType == CHINAMOBILE) {
			UiFunctions.startWaitDialog(ComponentCode.linkpay_waiting_SMS_pay, progressDialog, this);
			// YPPurchase.order receives the full goodsSubId and channelId. The result goes to
			// IAPListener, which posts to handler.
			IAPListener iapListener = new IAPListener(handler);
			purchase = YPPurchase.getInstance();
			if ("001".equals(channelId)) {
				String orderNo = intentExtras.getString("orderno"); //获取CP订单号
				// An order number is forwarded only when it has exactly 16 characters. Any other
				// length, or null, passes null.
				if (orderNo != null && orderNo.length() == 16) {
					purchase.order(this, goodsSubId, iapListener, channelId, orderNo);
				} else {
					purchase.order(this, goodsSubId, iapListener, channelId, null);
				}
			} else {
				String orderNo = intentExtras.getString("orderno"); //获取CP订单号
				if (orderNo != null && orderNo.length() == 16) {
					purchase.order(this, goodsSubId, iapListener, channelId, orderNo);
				} else {
					purchase.order(this, goodsSubId, iapListener, channelId, null);
				}
			}
		} else if (SIMType == CHINATELE) {
			// This path reads the destination number and goods id from ResourceTool, keyed by
			// costMoney, instead of using smsPayCode.
			UiFunctions.startWaitDialog(ComponentCode.linkpay_waiting_SMS_pay, progressDialog, this);
			smsReceiver = new SMSReceiver(this);
			IntentFilter ift = new IntentFilter(ACTION_SMS_SEND);
			ift.setPriority(1000);
			this.registerReceiver(smsReceiver, ift);
			smsToken = Long.toHexString(new SecureRandom().nextLong());
			PendingIntent pi_sent = smsBroadcast(ACTION_SMS_SEND);
			PendingIntent pi_delivery = smsBroadcast(ACTION_SMS_DELIVERY);
			SmsManager smsManager = SmsManager.getDefault();
			String goodsId = ResourceTool.getGoodsId(costMoney); //获取商品id
			String sendnumber = ResourceTool.getSendnumber(costMoney);
			//构造发送内容
			if (orderNo == null || orderNo.equals("")) {
				//订单信息 0代表不带CP订单号
				String orderInfo = "0";
				//时间信息
				String time = new SimpleDateFormat("ddHHmmss").format(new Date(System.currentTimeMillis()));
				//日
				String day = time.substring(0, 2); 
				//小时
				String hour = time.substring(2, 4);
				//分钟
				String minutes = time.substring(4, 6);
				//秒
				String seconds = time.substring(6, 8);
				//60进制化
				int _60DAY = Integer.valueOf(day);
				// Day, hour, minute and second are parsed from fixed positions of the "ddHHmmss"
				// string, and each one is passed through ResourceTool.GetSixty before
				// concatenation.
				int _60HOUR = Integer.valueOf(hour);
				int _60MINUTE = Integer.valueOf(minutes);
				int _60SECOND = Integer.valueOf(seconds);
				//每日当前时间的60进制化
				time = String.valueOf(ResourceTool.GetSixty(_60DAY)) + String.valueOf(ResourceTool.GetSixty(_60HOUR)) + String.valueOf(ResourceTool.GetSixty(_60MINUTE)) + String.valueOf(ResourceTool.GetSixty(_60SECOND));
				//校验信息
				String verification = ResourceTool.Md5Encrypt(topPackageName + softKey);
				//softcode转为至少4位的十六进制
				int i = Integer.valueOf(softCode.substring(1, 6));
				// Characters 1–5 of softCode are read as a decimal number and written in hex. For
				// example, "00255" becomes 255, which becomes "ff".
				String str = Integer.toHexString(i);
				// Adds '0' on the left while the string is shorter than 4, so "ff" becomes "00ff".
				// Five passes are enough because hex has at least one digit; longer values such as
				// "1869f" stay as they are.
				for (int j = 0; j < 5; j++) {
					if (str.length() < 4) {
						str = '0' + str;
					}
				}
				// Body without an order: goodsId, padded hex softCode, channelId, "0", the first
				// four characters of goodsSubId, the GetSixty time string, and the first 8
				// characters of the MD5 of package plus softKey.
				String msg = goodsId + str + channelId + orderInfo + goodsSubId.subSequence(0, 4)+time+verification.substring(0, 8);  //构造发送内容
				smsManager.sendTextMessage(sendnumber, null, msg, pi_sent, pi_delivery);
			} else {
				//带cp订单号
				if (orderNo.length() <= 16) {
					//订单信息 1代表带CP订单号
					String orderInfo = "1";
					//softcode转为至少4位的十六进制
					int i = Integer.valueOf(softCode.substring(1, 6));
					String str = Integer.toHexString(i);
					for (int j = 0; j < 5; j++) {
						if (str.length() < 4) {
							str = '0' + str;
						}
					}
					// Body with an order: goodsId, padded hex softCode, channelId, "1", then the
					// order number in place of the time and checksum fields.
					String msg = goodsId + str + channelId+ orderInfo+orderNo;  //构造发送内容
					smsManager.sendTextMessage(sendnumber, null, msg, pi_sent, pi_delivery);
				} else {
					// Reached only for an order number longer than 16 characters, which onCreate
					// already rejects.
					UiFunctions.exitDialog(this, ComponentCode.linkpay_wrong_ordernum, null, 1);
					return;
				}
			}
		} else {
			// Reached when SIMType was never set to a known carrier type.
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Field initializers run when the activity object is constructed, before onCreate, so handler
	 * and verificationTask already exist when onCreate posts to or starts them.
	 */
	private Runnable verificationTask = new CheckPayRunnable(this);
	Handler handler = new MainHandler(this); //界面消息处理
	/**
	 * Static, so one ListenerHandler is shared by all instances and exists before any activity is
	 * created.
	 */
	public static Handler listenerHandler = new ListenerHandler();

	/**
	 * Builds the broadcast for sent or delivery status. setPackage limits delivery to this app's
	 * own receivers, and the extra carries the current smsToken.
	 */
	private PendingIntent smsBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("sms_token", smsToken);
		// With request code 0 and FLAG_UPDATE_CURRENT, a repeat call for the same action reuses
		// the PendingIntent and replaces its extras, so any earlier intent for that action now
		// carries the newest token.
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns "" for missing metadata, for a value that is not exactly four characters, or for any
	 * exception, including a null metaData bundle.
	 */
	private String readChannelId() {
		String channel = "";
		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
			channel = info.metaData.getString("CHINA_UNICOM_MOBILE_CHANNEL");
			if (channel == null || channel.length() != 4) //中国联通为4位
			{
				channel = "";
			} else {
				// Every "U" is removed after the length check. For example, "U001" becomes "001",
				// and that shorter value is what gets appended to smsPayCode and the SMS bodies.
				channel = channel.toString().replace("U", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Request codes: 2000 comes back from the success activity, 3000 from the failure activity,
	 * and 4000 is a wait for the send result that checks smsSent and smsSendSuccess.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 2000) { //支付成功
			listener.paymentResult(RESULT_SUCCESS, "");
			LinkSMSMainActivity.this.finish();
		} else if (requestCode == 3000) { //支付失败或重新开启界面
			// A missing "result" extra defaults to EXIT, so any result other than an explicit
			// retry ends the purchase as failed.
			if (intent.getIntExtra("result", EXIT) == EXIT) {  //退出界面，支付失败
				Log.e("看看有木有囘掉","-----------------------------------------");
				listener.paymentResult(RESULT_FALSE,"");
				Log.e("看看有木有囘掉","-----------------------------------------");
				finish();
			} else {  //重新开启支付界面
				// On retry, the old receiver is unregistered so that the next sendSMS can register
				// a new one. The try block absorbs the exception Android throws for a receiver
				// that is not registered.
				if (smsReceiver != null) {
					try {
						unregisterReceiver(smsReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				canRetry = true;
			}
		} else if (requestCode == 4000) { //等待支付结果
			// If the send result has arrived, this branch opens the matching result activity,
			// using the same request codes as SMSReceiver.
			progressDialog.dismiss();
			if (smsSent) { //已收到短信发送结果
				if (smsSendSuccess) { //短信发送成功
					Intent successIntent = new Intent(this, LinkSMSSuccessActivity.class);
					successIntent.putExtra("costMoney", costMoney);
					LinkSMSMainActivity.this.startActivityForResult(successIntent, 2000);
				}else{
					Intent failedIntent=new Intent(LinkSMSMainActivity.this,LinkSMSFaildActivity.class);
					failedIntent.putExtras(intentExtras);
					LinkSMSMainActivity.this.startActivityForResult(failedIntent, 3000);
				}
			} else { //短信发送失败
				// With no send result recorded, the purchase is reported as failed and the screen
				// closes.
				listener.paymentResult(RESULT_FALSE, "");
				finish();
			}
		}
	}
	
	/**
	 * Back reports RESULT_FALSE, closes the screen and consumes the event. Every other key goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			listener.paymentResult(RESULT_FALSE,"");
			LinkSMSMainActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected  void onDestroy() {
		super.onDestroy();
		if (smsReceiver != null) {
			// The receiver may already have been unregistered on the retry path, so the exception
			// from a second unregister is caught and printed.
			try {
				unregisterReceiver(smsReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/* 接收短信发送结果广播 */
	public class SMSReceiver extends BroadcastReceiver {
		/**
		 * SMSReceiver writes the activity's flags directly and reads its dialog, token, costs and
		 * extras. A new instance is created and registered for each send.
		 */
		private LinkSMSMainActivity activity;  //该类只允许传入LinkSMSMainActivity
		
		
		public SMSReceiver (LinkSMSMainActivity activity) {
			this.activity = activity;
		}
		
		/**
		 * Handles only ACTION_SMS_SEND broadcasts whose token matches the activity's current
		 * smsToken. Any other broadcast reaching this receiver falls through without effect.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Result code -1 is Activity.RESULT_OK, meaning the platform accepted the message; any
			// other code counts as a failed send.
			int rs = getResultCode();
			activity.calendar = Calendar.getInstance();
			activity.year = activity.calendar.get(Calendar.YEAR);
			activity.month = activity.calendar.get(Calendar.MONTH);
			// Rebuilt at receive time, in the same unpadded year-plus-zero-based-month form as
			// onCreate, so the comparison follows the current month.
			String yearMonth = String.valueOf(activity.year) + String.valueOf(activity.month);
			String linkpay_month = ResourceTool.getShareData(activity, "linkpay_month");  //已支付的月份
			// Both tests must hold: the action is the sent-status action and the token extra
			// equals the activity's smsToken.
			if (ACTION_SMS_SEND.equals(action) && activity.smsToken != null
					&& activity.smsToken.equals(intent.getStringExtra("sms_token"))) { // 短信发送广播
				if (rs == -1) {
					activity.smsSent = true;
					activity.smsSendSuccess = true;
					//判断是否在同一月份
					if (!linkpay_month.equals("") && linkpay_month.equals(yearMonth)) {
						if (linkpay_month.equals(yearMonth)) {
							// Within the same month, the amount is added to the stored total. For
							// example, a stored total of 10 and moneyAmount 6 gives 16.
							int linkpay_money_int = ResourceTool.getIntShareData(activity, "linkpay_money");  //已支付的的金额
							linkpay_money_int += activity.moneyAmount;
							ResourceTool.setIntShareData(activity, "linkpay_money", linkpay_money_int);
						}
					} else {
						// A new month, or no stored month yet, restarts the total at this
						// purchase's amount and stores the new month key.
						ResourceTool.setShareData(activity, "linkpay_month", yearMonth);
						ResourceTool.setIntShareData(activity, "linkpay_money", activity.moneyAmount);
					}
					// The wait dialog is closed before any result screen or broadcast appears.
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					// Starting the success activity with request code 2000 makes onActivityResult
					// report RESULT_SUCCESS and finish the activity.
					if (activity.notifyByBroadcast) {
						Intent resultIntent = new Intent("get_sms_result");
						activity.sendBroadcast(resultIntent);
					} else {
						Intent successIntent = new Intent(activity, LinkSMSSuccessActivity.class);
						successIntent.putExtra("costMoney", activity.costMoney);
						activity.startActivityForResult(successIntent, 2000);
					}
				} else {
					// On failure, the original extras go to the failure activity, and its 3000
					// result either ends the purchase or resets for a retry.
					activity.smsSent = true;
					activity.smsSendSuccess = false;
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					if (activity.notifyByBroadcast) {
						Intent resultIntent = new Intent("get_sms_result");
						activity.sendBroadcast(resultIntent);
					}else{
						Intent failedIntent = new Intent(activity, LinkSMSFaildActivity.class);
						failedIntent.putExtras(activity.intentExtras);
						activity.startActivityForResult(failedIntent, 3000);
					}
				}
			}
		}
	}
}
