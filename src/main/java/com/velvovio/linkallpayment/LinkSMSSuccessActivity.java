package com.velvovio.linkallpayment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvovio.linkallpayment.utiltools.ComponentCode;
import com.velvovio.linkallpayment.utiltools.DensityUtil;
import com.velvovio.linkallpayment.utiltools.Ids;
import com.velvovio.linkallpayment.utiltools.ResourceTool;

public class LinkSMSSuccessActivity extends Activity {
	/**
	 * Created in onCreate before initLayout runs; initLayout adds every child view to it, so it
	 * must already be non-null when initLayout is called.
	 */
	private RelativeLayout rootLayout;
	/**
	 * Assigned only inside initLayout. onCreate attaches its click listener afterwards, so moving
	 * that call above initLayout would throw a NullPointerException.
	 */
	private Button confirmButton;
	/**
	 * A TextView styled with a selector background so it acts as the back button; like
	 * confirmButton, it exists only after initLayout has run.
	 */
	private TextView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_background_xml", "drawable"));
		
		// Populates rootLayout and creates both button fields. The listener lines below depend on
		// this call having run first.
		initLayout();
		this.setContentView(rootLayout);
		confirmButton.setOnClickListener(new SuccessConfirmClickListener(this));
		backButton.setOnClickListener(new SuccessCloseClickListener(this) );
	}
	
	public void initLayout()
	{
		TextView copyrightTextView = new TextView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// These margins are raw pixel values; most other sizes in this method go through
		// DensityUtil.dipToPx.
		layoutParams.setMargins(0, 10, 0, 5);
		copyrightTextView.setLayoutParams(layoutParams);
		// If SIMType matches none of the three constants, no text is set and the footer stays
		// empty. The same fall-through applies to every SIMType chain in this method.
		if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON)
		{
			copyrightTextView.setText(ComponentCode.linkpay_chinaunicon_copyright);
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE)
		{
			copyrightTextView.setText(ComponentCode.linkpay_chinamobile_copyright);
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE)
		{
			copyrightTextView.setText(ComponentCode.linkpay_chinatele_copyright);
		}
		
		copyrightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		copyrightTextView.setTextColor(Color.parseColor("#666666"));
		copyrightTextView.setGravity(Gravity.CENTER);
		// The scroll view's ABOVE rule refers to this ID, which keeps the content from overlapping
		// the footer.
		copyrightTextView.setId(Ids.LINKPAY_PAY_SUCCESS_COPYRIGHT_TEXTVIEW_ID);
		
		rootLayout.addView(copyrightTextView);
		
		// Carrier logo header
		LinearLayout logoLinearLayout = new LinearLayout(this);
		// The header is 55 dip tall and pinned to the top. Its ID is the anchor for the title
		// bar's BELOW rule.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DensityUtil.dipToPx(this, 55));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logoLinearLayout.setLayoutParams(layoutParams);

		if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON)
		{
			logoLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_header", "drawable"));
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE)
		{
			logoLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinamobile_title_bg", "drawable"));
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE)
		{
			logoLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_egame_titlebar_bg", "drawable"));
		}
		
		logoLinearLayout.setGravity(Gravity.CENTER);
		logoLinearLayout.setId(Ids.LINKPAY_PAY_SUCCESS_HEADER_LINEAR_ID);
		
		ImageView imageView = new ImageView(this);
		// This is the default 200x40 dip size. Each carrier branch below replaces it with the
		// width of its own logo (200, 119 or 93 dip, all 40 dip high). With an unmatched SIMType,
		// the default size is kept and no image is set.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 200),
				DensityUtil.dipToPx(this, 40)));
		
		if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON)
		{
			imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 200),
					DensityUtil.dipToPx(this, 40)));
			imageView.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinaunicom_logo", "drawable"));
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE)
		{
			imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 119),
					DensityUtil.dipToPx(this, 40)));
			imageView.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_chinamobile_logo", "drawable"));
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE)
		{
			imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 93),
					DensityUtil.dipToPx(this, 40)));
			imageView.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_egame_ct_logo", "drawable"));
		}
		
		
		logoLinearLayout.addView(imageView);
		
		rootLayout.addView(logoLinearLayout);
		
		RelativeLayout titleRelativeLayout = new RelativeLayout(this);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dipToPx(this, 40));
		// Stacks the 40 dip title bar directly under the 55 dip header.
		layoutParams.addRule(RelativeLayout.BELOW, Ids.LINKPAY_PAY_SUCCESS_HEADER_LINEAR_ID);
		titleRelativeLayout.setLayoutParams(layoutParams);
		titleRelativeLayout.setBackgroundResource(ResourceTool.GetResourceId(
				this, "linkpay_title", "drawable"));
		
		// The shadow strip's BELOW rule references this same constant, so both places must keep
		// using it.
		titleRelativeLayout.setId(Ids.LINLPAY_PAY_SUCCESS_TITLE_RELATIVE_ID);
		backButton = new TextView(this);
		// The back button is 55x30 dip, aligned to the left edge, vertically centered, with a 10
		// dip left margin.
		RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 55),
				DensityUtil.dipToPx(this, 30));
		backButtonLayoutParams.addRule(RelativeLayout. ALIGN_PARENT_LEFT);
		backButtonLayoutParams.addRule(RelativeLayout. CENTER_VERTICAL);
		backButtonLayoutParams.setMargins(DensityUtil.dipToPx(this, 10), 0, 0, 0);
		backButton.setLayoutParams(backButtonLayoutParams);
		backButton.setBackgroundResource(ResourceTool.GetResourceId(
				this, "linkpay_backbutton_selector", "drawable"));
		backButton.setPadding(DensityUtil.dipToPx(this, 5), 0, 0, 0);
		backButton.setGravity(Gravity.CENTER);
		backButton.setText(ComponentCode.linkpay_back);
		backButton.setTextColor(Color.WHITE);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleRelativeLayout.addView(backButton);
		
		
		
		LinearLayout payMobileCallsPayLayout = new LinearLayout(this);
		// Fills the whole title bar and centers the icon and label. Because of this, they are
		// centered across the full width and not in the space to the right of the back button.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		payMobileCallsPayLayout.setLayoutParams(layoutParams);
		payMobileCallsPayLayout.setGravity(Gravity.CENTER);
		
		ImageView payMobileCallsPayImageView = new ImageView(this);
		payMobileCallsPayImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 30),
				DensityUtil.dipToPx(this, 30)));
		payMobileCallsPayImageView.setBackgroundResource(ResourceTool.GetResourceId(this,"linkpay_icon", "drawable"));
		payMobileCallsPayLayout.addView(payMobileCallsPayImageView);
		
		TextView payMobileCallsPayTextView = new TextView(this);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textLayoutParams.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
		payMobileCallsPayTextView.setLayoutParams(textLayoutParams);
		payMobileCallsPayTextView.setText(ComponentCode.linkpay_mobile_calls_pay);
		payMobileCallsPayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		payMobileCallsPayTextView.setTextColor(Color.parseColor("#666666"));
		payMobileCallsPayLayout.addView(payMobileCallsPayTextView);
		
		titleRelativeLayout.addView(payMobileCallsPayLayout);
		rootLayout.addView(titleRelativeLayout);
		
		ImageView shadowImageView = new ImageView(this);
		// A 6 dip shadow strip placed under the title bar. Its ID is the scroll view's top anchor.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dipToPx(this, 6));
		layoutParams.addRule(RelativeLayout.BELOW, Ids.LINLPAY_PAY_SUCCESS_TITLE_RELATIVE_ID);
		shadowImageView.setLayoutParams(layoutParams);
		shadowImageView.setBackgroundResource(ResourceTool.GetResourceId(
				this, "linkpay_shadow", "drawable"));
		shadowImageView.setId(Ids.LINKPAY_PAY_SUCCESS_SHADOW_IMAGEVIEW_ID);
		rootLayout.addView(shadowImageView);
		
		ScrollView scrollView = new ScrollView(this);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ABOVE, Ids.LINKPAY_PAY_SUCCESS_COPYRIGHT_TEXTVIEW_ID);
		layoutParams.addRule(RelativeLayout.BELOW, Ids.LINKPAY_PAY_SUCCESS_SHADOW_IMAGEVIEW_ID);
		scrollView.setLayoutParams(layoutParams);
		
		LinearLayout contentLinearLayout = new LinearLayout(this);
		// Uses FrameLayout.LayoutParams because ScrollView extends FrameLayout, and this layout is
		// its direct child.
		contentLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		contentLinearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		contentLinearLayout.setPadding(DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), 
				DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));
		
		// A bordered box that holds the success check mark and title, a divider line and the
		// deduction message.
		LinearLayout blackboxLinearLayout = new LinearLayout(this);
		blackboxLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		blackboxLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shape", "drawable"));
		blackboxLinearLayout.setGravity(Gravity.CENTER);
		blackboxLinearLayout.setOrientation(LinearLayout.VERTICAL);
		blackboxLinearLayout.setPadding(0, 0, 0, DensityUtil.dipToPx(this, 10));
		
		LinearLayout textlayout = new LinearLayout(this);
		textlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		textlayout.setGravity(Gravity.CENTER);
		textlayout.setPadding(0, DensityUtil.dipToPx(this, 10), 0, DensityUtil.dipToPx(this, 10));
		
		ImageView hookimage = new ImageView(this);
		hookimage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 40),
				DensityUtil.dipToPx(this, 50)));
		hookimage.setBackgroundResource(ResourceTool.GetResourceId(
				this, "linkpay_success", "drawable"));
		
		textlayout.addView(hookimage);
		
		TextView successTextView = new TextView(this);
		successTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		successTextView.setText(ComponentCode.linkpay_pay_success);
		successTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		successTextView.setTextColor(Color.parseColor("#57964a"));
		
		textlayout.addView(successTextView);
		
		blackboxLinearLayout.addView(textlayout);
		
		ImageView lineImage = new ImageView(this);
		lineImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 300),
				DensityUtil.dipToPx(this, 2)));
		lineImage.setBackgroundResource(ResourceTool.GetResourceId(
				this, "linkpay_line", "drawable"));
		
		blackboxLinearLayout.addView(lineImage);
		
		// The extra must be present, because costMoney.length() is called on it when the span
		// below is built.
		String costMoney = this.getIntent().getStringExtra("costMoney");
		// The message is prefix, amount, currency unit and suffix, joined in that order. The span
		// offsets below depend on the prefix coming first.
		String success_tips = ComponentCode.linkpay_deduction_from_your_phonenum + costMoney + ComponentCode.linkpay_yuan + ComponentCode.linkpay_callss;
		
		// Highlight the deducted amount
		SpannableString mSpannableString = new SpannableString(success_tips);
		// The colored range covers only the amount. It starts at the prefix length and ends at
		// that plus the amount length. For example, a 6-character prefix and costMoney "2.00"
		// color indices 6 to 10, exclusive of 10. SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at
		// either edge is not colored.
		mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600"))
				, ComponentCode.linkpay_deduction_from_your_phonenum.length(), ComponentCode.linkpay_deduction_from_your_phonenum.length() + costMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView remindTextView = new TextView(this);
		remindTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		remindTextView.setText(mSpannableString);
		remindTextView.setTextColor(Color.parseColor("#666666"));
		remindTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		remindTextView.setGravity(Gravity.CENTER);

		blackboxLinearLayout.addView(remindTextView);

		contentLinearLayout.addView(blackboxLinearLayout);
		// Created here, not in onCreate; onCreate attaches SuccessConfirmClickListener to it after
		// this method returns.
		confirmButton = new Button(this);
		LinearLayout.LayoutParams confirmButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DensityUtil.dipToPx(this, 60));
		confirmButtonLayoutParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
		confirmButton.setLayoutParams(confirmButtonLayoutParams);
		
		if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON)
		{
			confirmButton.setBackgroundResource(ResourceTool.GetResourceId(
						this, "linkpay_chinaunicom_paymentbutton_selector", "drawable"));
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE)
		{
			confirmButton.setBackgroundResource(ResourceTool.GetResourceId(
						this, "linkpay_chinamobile_paymentbutton_selector", "drawable"));
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE)
		{
			confirmButton.setBackgroundResource(ResourceTool.GetResourceId(
					this, "linkpay_chinatele_paymentbutton_selector", "drawable"));
		}
		
		confirmButton.setText(ComponentCode.linkpay_confirm);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		confirmButton.setTextColor(Color.WHITE);
		
		contentLinearLayout.addView(confirmButton);
		
		TextView consumerAlertTextView = new TextView(this);
		LinearLayout.LayoutParams consumerAlertTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		consumerAlertTextViewLayoutParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
		consumerAlertTextView.setLayoutParams(consumerAlertTextViewLayoutParams);
		// Reuses the same linkpay_shape drawable as the message box, so the alert appears as a
		// matching bordered panel.
		consumerAlertTextView.setBackgroundResource(ResourceTool.GetResourceId(
				this, "linkpay_shape", "drawable"));

		if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON)
		{
			consumerAlertTextView.setText(ComponentCode.linkpay_chinaunicom_payment_alert);
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE)
		{
			consumerAlertTextView.setText(ComponentCode.linkpay_chinamobile_payment_alert);
		}
		else if(LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE)
		{
			consumerAlertTextView.setText(ComponentCode.linkpay_chinaltele_payment_alert);
		}
		
		consumerAlertTextView.setTextColor(Color.parseColor("#666666"));
		consumerAlertTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		
		contentLinearLayout.addView(consumerAlertTextView);
		
		// The ScrollView gets this single child, which holds all the scrolling content.
		scrollView.addView(contentLinearLayout);
		
		rootLayout.addView(scrollView);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is handled here: it sets result code 2000 with an extra "result" of 0, then
		// finishes. Returning true consumes the event, so the default back handling does not run
		// as well. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("result", 0);
			// The caller receives this code in onActivityResult only if it started this activity
			// with startActivityForResult.
			setResult(2000, data);
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
