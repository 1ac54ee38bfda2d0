/*
 * Shows a waiting screen that is opened when no SMS was sent before the timeout. The screen has a
 * carrier-themed header, a spinner with a waiting message, a prompt and a back button, all built
 * in code. onCreate builds the view tree through initLayout and registers a SmsResultReceiver for
 * the get_sms_result broadcast, and that receiver finishes this screen. onDestroy unregisters the
 * receiver. The theme is read from the static LinkSMSMainActivity.SIMType, so that value must be
 * set before this activity starts.
 */
package com.velvovio.linkallpayment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvovio.linkallpayment.utiltools.DensityUtil;
import com.velvovio.linkallpayment.utiltools.Ids;
import com.velvovio.linkallpayment.utiltools.ResourceTool;

public class LinkSMSTimeOutActivity extends Activity {
	private RelativeLayout rootLayout;
	/**
	 * Built together with the activity so that it holds this instance. It is registered only in
	 * onCreate, and a get_sms_result broadcast makes it finish this activity.
	 */
	private BroadcastReceiver smsResultReceiver = new SmsResultReceiver(
			LinkSMSTimeOutActivity.this);
	/**
	 * Kept as a field but only assigned and wired inside initLayout.
	 */
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new RelativeLayout(LinkSMSTimeOutActivity.this);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Resources are looked up by name and type through ResourceTool.GetResourceId, not by
		// compiled constants, so a renamed resource fails only at runtime.
		rootLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_background_xml", "drawable"));
		// The whole tree is built into rootLayout before setContentView attaches it in one step.
		initLayout();
		setContentView(rootLayout);
		// Registered at runtime, so the receiver is active only between onCreate and onDestroy of
		// this activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("get_sms_result");
		registerReceiver(smsResultReceiver, filter);
	}

	public void initLayout() {
		TextView copyright;
		copyright = new TextView(this);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// These margins are raw pixels, not dip like most sizes here, so their on-screen spacing
		// changes with screen density.
		params1.setMargins(0, 10, 0, 5);
		copyright.setLayoutParams(params1);
		if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON) {
			copyright.setText(ResourceTool.GetResourceId(this,
					"linkpay_chinaunicon_copyright", "string"));
		} else if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE) {
			copyright.setText(ResourceTool.GetResourceId(this,
					"linkpay_chinamobile_copyright", "string"));
		} else if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE) {
			copyright.setText(ResourceTool.GetResourceId(this,
					"linkpay_chinatele_copyright", "string"));
		}
		copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		copyright.setTextColor(Color.parseColor("#666666"));
		copyright.setGravity(Gravity.CENTER);
		copyright.setId(Ids.LINKPAY_PAY_TIMEOUT_COPYRIGHT_TEXTVIEW_ID);
		rootLayout.addView(copyright);

		LinearLayout titlebar;
		titlebar = new LinearLayout(this);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 55));
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titlebar.setLayoutParams(params2);
		// Title bar background is picked by carrier. An unmatched SIMType leaves the bar without a
		// background.
		if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON) {
			titlebar.setBackgroundResource(ResourceTool.GetResourceId(this,
					"linkpay_header", "drawable"));
		} else if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE) {
			titlebar.setBackgroundResource(ResourceTool.GetResourceId(this,
					"linkpay_chinamobile_title_bg", "drawable"));
		} else if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE) {
			titlebar.setBackgroundResource(ResourceTool.GetResourceId(this,
					"linkpay_egame_titlebar_bg", "drawable"));
		}
		titlebar.setGravity(Gravity.CENTER);
		// This id is what the title strip's BELOW rule refers to.
		titlebar.setId(Ids.LINKPAY_PAY_TIMEOUT_HEADER_LINEAR_ID);

		ImageView titlelogo = new ImageView(this);
		// Sets the default logo size of 200 by 40 dip. Each carrier branch replaces it, and the
		// unmatched case keeps this size with no image.
		titlelogo.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
				.dipToPx(this, 200), DensityUtil.dipToPx(this, 40)));
		if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON) {
			titlelogo.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
					.dipToPx(this, 200), DensityUtil.dipToPx(this, 40)));
			titlelogo.setBackgroundResource(ResourceTool.GetResourceId(this,
					"linkpay_chinaunicom_logo", "drawable"));
		} else if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE) {
			titlelogo.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
					.dipToPx(this, 119), DensityUtil.dipToPx(this, 40)));
			titlelogo.setBackgroundResource(ResourceTool.GetResourceId(this,
					"linkpay_chinamobile_logo", "drawable"));
		} else if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE) {
			titlelogo.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
					.dipToPx(this, 93), DensityUtil.dipToPx(this, 40)));
			titlelogo.setBackgroundResource(ResourceTool.GetResourceId(this,
					"linkpay_egame_ct_logo", "drawable"));
		}
		titlebar.addView(titlelogo);
		rootLayout.addView(titlebar);

		RelativeLayout title_layout = new RelativeLayout(LinkSMSTimeOutActivity.this);
		RelativeLayout.LayoutParams param_title = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 40));
		// Puts the title strip directly under the 55 dip title bar.
		param_title.addRule(RelativeLayout.BELOW, Ids.LINKPAY_PAY_TIMEOUT_HEADER_LINEAR_ID);
		title_layout.setLayoutParams(param_title);
		title_layout.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_title", "drawable"));
		// This id anchors the shadow's BELOW rule.
		title_layout.setId(Ids.LINLPAY_PAY_TIMEOUT_TITLE_RELATIVE_ID);
		
		// Fills the 40 dip strip and centers the icon and title text inside it.
		LinearLayout linearL = new LinearLayout(LinkSMSTimeOutActivity.this);
		RelativeLayout.LayoutParams params_L = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearL.setLayoutParams(params_L);
		linearL.setGravity(Gravity.CENTER);
		ImageView icon;
		icon = new ImageView(this);
		LinearLayout.LayoutParams params_icon = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(LinkSMSTimeOutActivity.this, 30), 
				DensityUtil.dipToPx(LinkSMSTimeOutActivity.this, 30));
		icon.setLayoutParams(params_icon);
		icon.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSTimeOutActivity.this, "linkpay_icon", "drawable"));
		linearL.addView(icon);
		
		TextView title;
		title = new TextView(LinkSMSTimeOutActivity.this);
		LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A 5 dip left margin separates the title text from the 30 dip icon.
		params_title.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
		title.setLayoutParams(params_title);
		title.setText(ResourceTool.GetResourceId(LinkSMSTimeOutActivity.this, "linkpay_mobile_calls_pay", "string"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setTextColor(Color.parseColor("#666666"));
		linearL.addView(title);
		title_layout.addView(linearL);
		rootLayout.addView(title_layout);

		ImageView shadow;
		shadow = new ImageView(this);
		RelativeLayout.LayoutParams params_shadow = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 6));
		// Puts the 6 dip shadow directly under the title strip.
		params_shadow.addRule(RelativeLayout.BELOW, Ids.LINLPAY_PAY_TIMEOUT_TITLE_RELATIVE_ID);
		shadow.setLayoutParams(params_shadow);
		shadow.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_shadow", "drawable"));
		// This id anchors the ScrollView's BELOW rule.
		shadow.setId(Ids.LINKPAY_PAY_TIMEOUT_SHADOW_IMAGEVIEW_ID);
		rootLayout.addView(shadow);

		ScrollView body;
		body = new ScrollView(this);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params3.addRule(RelativeLayout.ABOVE, Ids.LINKPAY_PAY_TIMEOUT_COPYRIGHT_TEXTVIEW_ID);
		params3.addRule(RelativeLayout.BELOW, Ids.LINKPAY_PAY_TIMEOUT_SHADOW_IMAGEVIEW_ID);
		body.setLayoutParams(params3);

		LinearLayout content;
		content = new LinearLayout(this);
		// FrameLayout parameters are used because ScrollView is a FrameLayout. WRAP_CONTENT height
		// lets the content grow past the visible area so that it can scroll.
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(params4);
		content.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		content.setOrientation(LinearLayout.VERTICAL);
		// Padding is 10 dip on the sides and top and 5 dip at the bottom.
		content.setPadding(DensityUtil.dipToPx(this, 10),
				DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10),
				DensityUtil.dipToPx(this, 5));

		// Result box on a shaped background, stacked vertically: a spinner row, a 300 dip divider
		// line, then the prompt.
		LinearLayout resoultlayout;
		resoultlayout = new LinearLayout(this);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		resoultlayout.setLayoutParams(params5);
		resoultlayout.setBackgroundResource(ResourceTool.GetResourceId(this,
				"linkpay_shape", "drawable"));
		resoultlayout.setGravity(Gravity.CENTER);
		resoultlayout.setOrientation(LinearLayout.VERTICAL);
		resoultlayout.setPadding(0, 0, 0, DensityUtil.dipToPx(this, 10));

		LinearLayout p;
		p = new LinearLayout(this);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.setLayoutParams(params6);
		p.setGravity(Gravity.CENTER);
		p.setPadding(0, DensityUtil.dipToPx(this, 10), 0,
				DensityUtil.dipToPx(this, 10));

		ProgressBar progress;
		// The spinner turns with no end, and nothing here stops it; the screen simply closes when
		// the receiver fires or the back button is used.
		progress = new ProgressBar(this);
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(this, 30), DensityUtil.dipToPx(this, 30));
		progress.setLayoutParams(params7);
		p.addView(progress);

		TextView result;
		result = new TextView(this);
		LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(params8);
		result.setText(ResourceTool.GetResourceId(this, "linkpay_waiting_SMS_pay", "string"));
		// A 30 sp waiting message next to a 30 dip spinner makes the row's height follow the text.
		result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		result.setTextColor(Color.parseColor("#57964a"));
		p.addView(result);

		ImageView line;
		line = new ImageView(this);
		LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(this, 300), DensityUtil.dipToPx(this, 2));
		line.setLayoutParams(params9);
		line.setBackgroundResource(ResourceTool.GetResourceId(this, "linkpay_line", "drawable"));

		TextView prompt;
		prompt = new TextView(this);
		LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		prompt.setLayoutParams(params10);
		prompt.setText(ResourceTool.GetResourceId(LinkSMSTimeOutActivity.this, 
				"linkpay_sms_timeout_prompt", "string"));
		prompt.setTextColor(Color.parseColor("#666666"));
		prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		prompt.setGravity(Gravity.CENTER);

		// Order of addView sets the vertical order inside the box.
		resoultlayout.addView(p);
		resoultlayout.addView(line);
		resoultlayout.addView(prompt);

		content.addView(resoultlayout);
		// Button is 60 dip tall with a 10 dip top margin. Its pressed-state background selector is
		// chosen by carrier, and an unmatched SIMType gives the default button background.
		backButton = new Button(LinkSMSTimeOutActivity.this);
		LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 60));
		params13.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
		backButton.setLayoutParams(params13);
		if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAUNICON) {
			backButton.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSTimeOutActivity.this, "linkpay_chinaunicom_paymentbutton_selector", "drawable"));
		} else if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINAMOBILE) {
			backButton.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSTimeOutActivity.this, "linkpay_chinamobile_paymentbutton_selector", "drawable"));
		} else if (LinkSMSMainActivity.SIMType == LinkSMSMainActivity.CHINATELE) {
			backButton.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSTimeOutActivity.this, "linkpay_chinatele_paymentbutton_selector", "drawable"));
		}
		backButton.setText(ResourceTool.GetResourceId(
				LinkSMSTimeOutActivity.this, "linkpay_back", "string"));
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		backButton.setTextColor(Color.WHITE);
		// Click handling is delegated to TimeoutBackClickListener, which receives this activity.
		backButton.setOnClickListener(new TimeoutBackClickListener(this));
		content.addView(backButton);
		// A ScrollView hosts only one direct child, so every body view goes inside content.
		body.addView(content);
		// Added last, after the views its rules refer to have their ids.
		rootLayout.addView(body);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Wrapped because unregisterReceiver throws if the receiver is not registered, for example
		// when onCreate failed before registering it.
		try {
			unregisterReceiver(smsResultReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
