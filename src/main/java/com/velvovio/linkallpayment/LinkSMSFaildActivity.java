package com.velvovio.linkallpayment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

/**
 * Drawables are named by string and resolved through ResourceTool.GetResourceId with the
 * "drawable" type, so each name used here must match a drawable resource in the app.
 */
public class LinkSMSFaildActivity extends Activity {
	/**
	 * Root container that initLayout fills and onCreate installs as the content view.
	 */
	private RelativeLayout rootLayout;
	/**
	 * The back and retry controls are created inside initLayout and kept as fields so that
	 * onCreate can attach listeners to them after the layout is built.
	 */
	private TextView backButton;
	private Button payAgainButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout=new RelativeLayout(this);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootLayout.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_background_xml", "drawable"));
		// This must run before the listener calls below, because backButton and payAgainButton are
		// null until initLayout creates them.
		initLayout();
		setContentView(rootLayout);
		// Each listener gets this activity, so what back and retry actually do is decided in those
		// listener classes.
		backButton.setOnClickListener(new FaildBackClickListener(LinkSMSFaildActivity.this));
		payAgainButton.setOnClickListener(new FaildRetryClickListener(LinkSMSFaildActivity.this));
	}

	public void initLayout(){

		TextView text=new TextView(LinkSMSFaildActivity.this);

		RelativeLayout.LayoutParams paraMobileCopyRightText = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		paraMobileCopyRightText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// setMargins takes raw pixels. These 10 and 5 are not passed through DensityUtil.dipToPx
		// like the other sizes on this screen.
		paraMobileCopyRightText.setMargins(0, 10, 0, 5);
		text.setLayoutParams(paraMobileCopyRightText);

		// If SIMType matches none of the three constants, no text is set and the bottom line stays
		// empty.
		if(LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINAUNICON){
			text.setText(ComponentCode.linkpay_chinaunicon_copyright);
		}else if (LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINAMOBILE){
			text.setText(ComponentCode.linkpay_chinamobile_copyright);
		}else if (LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINATELE){
			text.setText(ComponentCode.linkpay_chinatele_copyright);
		}
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setTextColor(Color.parseColor("#666666"));
		text.setGravity(Gravity.CENTER);
		text.setId(Ids.LINKPAY_PAY_FAILD_COPYRIGHT_TEXTVIEW_ID);
		rootLayout.addView(text);

		LinearLayout headLayout=new LinearLayout(LinkSMSFaildActivity.this);	
		// The header is a fixed 55 dp tall and aligned to the top. The bar (40 dp) and the shadow
		// (6 dp) stack below it by id, so the scroll area starts 55 + 40 + 6 = 101 dp from the
		// top.
		RelativeLayout.LayoutParams paraHeadLayout=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(LinkSMSFaildActivity.this,55f));
		paraHeadLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headLayout.setLayoutParams(paraHeadLayout);
		if(LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINAUNICON){
			headLayout.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_header", "drawable"));	
		}else if (LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINAMOBILE){
			headLayout.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_chinamobile_title_bg", "drawable"));	
		}else if (LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINATELE){
			headLayout.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_egame_titlebar_bg", "drawable"));	
		}
		headLayout.setGravity(Gravity.CENTER);
		// The bar below finds the header through this id, so it must stay distinct from the other
		// ids set inside rootLayout.
		headLayout.setId(Ids.LINKPAY_PAY_FAILD_HEADER_LINEAR_ID);

		ImageView head=new ImageView(LinkSMSFaildActivity.this);
		// These 200 x 40 dp params are the fallback. Each SIMType branch below replaces them, and
		// with no match the logo keeps this size but gets no background image.
		LinearLayout.LayoutParams paraHead=new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSFaildActivity.this,200f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,40f));
		head.setLayoutParams(paraHead);

		if(LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINAUNICON){
			paraHead=new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSFaildActivity.this,200f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,40f));
			head.setLayoutParams(paraHead);
			head.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_chinaunicom_logo", "drawable"));
		}else if (LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINAMOBILE){
			// The logo widths differ per branch (200, 119 and 93 dp) while the height stays 40 dp.
			// The header's CENTER gravity keeps whichever width is chosen centred.
			paraHead=new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSFaildActivity.this,119f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,40f));
			head.setLayoutParams(paraHead);
			head.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_chinamobile_logo", "drawable"));
		}else if (LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINATELE){
			paraHead=new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSFaildActivity.this,93f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,40f));
			head.setLayoutParams(paraHead);
			head.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_egame_ct_logo", "drawable"));
		}

		headLayout.addView(head);
		rootLayout.addView(headLayout);

		RelativeLayout barLayout=new RelativeLayout(LinkSMSFaildActivity.this);
		RelativeLayout.LayoutParams paraBarLayout=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(LinkSMSFaildActivity.this,40f));
		// BELOW needs the header's id from above; without it the bar would sit at the top and
		// overlap the header.
		paraBarLayout.addRule(RelativeLayout.BELOW, Ids.LINKPAY_PAY_FAILD_HEADER_LINEAR_ID);
		barLayout.setLayoutParams(paraBarLayout);
		barLayout.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_title", "drawable"));
		barLayout.setId(Ids.LINLPAY_PAY_FAILD_TITLE_RELATIVE_ID);

		backButton=new TextView(LinkSMSFaildActivity.this);
		// The back control is a TextView with a selector background: 55 x 30 dp, at the bar's left
		// edge with a 10 dp margin, and centred vertically.
		RelativeLayout.LayoutParams backButtonPara=new RelativeLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSFaildActivity.this,55f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,30f));
		backButtonPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonPara.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonPara.setMargins(DensityUtil.dipToPx(LinkSMSFaildActivity.this,10f), 0, 0, 0);
		backButton.setLayoutParams(backButtonPara);
		backButton.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_backbutton_selector", "drawable"));
		backButton.setPadding(DensityUtil.dipToPx(LinkSMSFaildActivity.this,5f), 0, 0, 0);
		backButton.setGravity(Gravity.CENTER);
		backButton.setText(ComponentCode.linkpay_back);
		backButton.setTextColor(Color.WHITE);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		barLayout.addView(backButton);

		LinearLayout barleftIconLinerLayout=new LinearLayout(LinkSMSFaildActivity.this);
		// This row fills the whole bar and is added after the back control. Its icon and label are
		// therefore centred across the full bar width, not in the space to the right of the back
		// control.
		RelativeLayout.LayoutParams paraBarleftIconLinerLayout=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		barleftIconLinerLayout.setLayoutParams(paraBarleftIconLinerLayout);			
		barleftIconLinerLayout.setGravity(Gravity.CENTER);

		ImageView leftIcon=new ImageView(LinkSMSFaildActivity.this);
		LinearLayout.LayoutParams paraLeftIcon=new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSFaildActivity.this,30f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,30f));
		leftIcon.setLayoutParams(paraLeftIcon);
		leftIcon.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_icon", "drawable"));
		barleftIconLinerLayout.addView(leftIcon);

		TextView barleftText=new TextView(LinkSMSFaildActivity.this);
		LinearLayout.LayoutParams paraBarleftText=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paraBarleftText.setMargins(DensityUtil.dipToPx(LinkSMSFaildActivity.this,5f), 0, 0, 0);
		barleftText.setLayoutParams(paraBarleftText);
		barleftText.setText(ComponentCode.linkpay_mobile_calls_pay);
		barleftText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		barleftText.setTextColor(Color.parseColor("#666666"));
		barleftIconLinerLayout.addView(barleftText);

		barLayout.addView(barleftIconLinerLayout);
		rootLayout.addView(barLayout);

		ImageView barshadow=new ImageView(LinkSMSFaildActivity.this);
		RelativeLayout.LayoutParams paraBarshadow=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(LinkSMSFaildActivity.this,6f));
		// The shadow strip sits directly under the bar. Its id is the upper bound the scroll area
		// is placed BELOW.
		paraBarshadow.addRule(RelativeLayout.BELOW, Ids.LINLPAY_PAY_FAILD_TITLE_RELATIVE_ID);
		barshadow.setLayoutParams(paraBarshadow);
		barshadow.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_shadow", "drawable"));
		barshadow.setId(Ids.LINKPAY_PAY_FAILD_SHADOW_IMAGEVIEW_ID);
		rootLayout.addView(barshadow);

		ScrollView scrollLayout=new ScrollView(LinkSMSFaildActivity.this);
		RelativeLayout.LayoutParams scrollpara=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollpara.addRule(RelativeLayout.ABOVE,Ids.LINKPAY_PAY_FAILD_COPYRIGHT_TEXTVIEW_ID);
		scrollpara.addRule(RelativeLayout.BELOW,Ids.LINKPAY_PAY_FAILD_SHADOW_IMAGEVIEW_ID);
		scrollLayout.setLayoutParams(scrollpara);

		LinearLayout contentLayout=new LinearLayout(LinkSMSFaildActivity.this);
		// The ScrollView holds this single child, so the params are FrameLayout ones. Its
		// WRAP_CONTENT height lets it grow past the visible area and scroll; the platform allows a
		// ScrollView only one direct child.
		android.widget.FrameLayout.LayoutParams contentpara=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentpara);
		contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Padding is 10 dp on the left, top and right and 5 dp at the bottom.
		contentLayout.setPadding(DensityUtil.dipToPx(LinkSMSFaildActivity.this,10f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,10f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,10f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,5f));

		// This card, drawn with the linkpay_shape background, stacks three things vertically: the
		// icon-and-title row, a divider and the failure message.
		LinearLayout faildInfoLayout=new LinearLayout(LinkSMSFaildActivity.this);
		LinearLayout.LayoutParams paraFaildPromptLayout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		faildInfoLayout.setLayoutParams(paraFaildPromptLayout);
		faildInfoLayout.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_shape", "drawable"));
		faildInfoLayout.setGravity(Gravity.CENTER);
		faildInfoLayout.setOrientation(LinearLayout.VERTICAL);
		faildInfoLayout.setPadding(0, 0,0, DensityUtil.dipToPx(LinkSMSFaildActivity.this,10f));

		LinearLayout promptLayout =new LinearLayout(LinkSMSFaildActivity.this);
		LinearLayout.LayoutParams paraPromptLayout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		promptLayout.setLayoutParams(paraPromptLayout);
		promptLayout.setGravity(Gravity.CENTER);
		promptLayout.setPadding(0, DensityUtil.dipToPx(LinkSMSFaildActivity.this,10f),0, DensityUtil.dipToPx(LinkSMSFaildActivity.this,10f));

		ImageView faildIcon=new ImageView(LinkSMSFaildActivity.this);
		// The failure icon is a fixed 60 x 40 dp and sits left of the large failure title in the
		// same centred row.
		LinearLayout.LayoutParams paraPrompt=new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSFaildActivity.this,60f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,40f));
		faildIcon.setLayoutParams(paraPrompt);
		faildIcon.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_error", "drawable"));
		promptLayout.addView(faildIcon);

		TextView promptText=new TextView(LinkSMSFaildActivity.this);
		LinearLayout.LayoutParams paraPromptText=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		promptText.setLayoutParams(paraPromptText);
		promptText.setText(ComponentCode.linkpay_pay_faild);
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
		promptText.setTextColor(Color.parseColor("#57964a"));
		promptLayout.addView(promptText);					
		faildInfoLayout.addView(promptLayout);

		ImageView lineImage=new ImageView(LinkSMSFaildActivity.this);
		// The divider is a fixed 300 dp wide and 2 dp tall. The card's CENTER gravity centres it
		// horizontally.
		LinearLayout.LayoutParams paraLineImage=new LinearLayout.LayoutParams(DensityUtil.dipToPx(LinkSMSFaildActivity.this,300f), DensityUtil.dipToPx(LinkSMSFaildActivity.this,2f));
		lineImage.setLayoutParams(paraLineImage);
		lineImage.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_line", "drawable"));
		faildInfoLayout.addView(lineImage);

		TextView faildInfo=new TextView(LinkSMSFaildActivity.this);
		LinearLayout.LayoutParams paraFaildInfo=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		faildInfo.setLayoutParams(paraFaildInfo);
		faildInfo.setText(ComponentCode.linkpay_pay_faild_prompt);	
		faildInfo.setTextColor(Color.parseColor("#666666"));
		faildInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		faildInfo.setGravity(Gravity.CENTER);
		faildInfoLayout.addView(faildInfo);
		contentLayout.addView(faildInfoLayout);

		payAgainButton=new Button(LinkSMSFaildActivity.this);  
		// The retry button spans the full content width, is 60 dp tall and sits 10 dp below the
		// card.
		LinearLayout.LayoutParams confirmButtonPara = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dipToPx(LinkSMSFaildActivity.this,60f));  
		confirmButtonPara.setMargins(0, DensityUtil.dipToPx(LinkSMSFaildActivity.this,10f), 0, 0);
		payAgainButton.setLayoutParams(confirmButtonPara);

		// With no SIMType match, the button keeps the platform's default Button background.
		if(LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINAUNICON){
			payAgainButton.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_chinaunicom_paymentbutton_selector","drawable"));
		}else if (LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINAMOBILE){
			payAgainButton.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_chinamobile_paymentbutton_selector","drawable"));
		}else if (LinkSMSMainActivity.SIMType==LinkSMSMainActivity.CHINATELE){
			payAgainButton.setBackgroundResource(ResourceTool.GetResourceId(LinkSMSFaildActivity.this, "linkpay_chinatele_paymentbutton_selector","drawable"));
		}
		payAgainButton.setText(ComponentCode.linkpay_payagain);
		payAgainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
		payAgainButton.setTextColor(Color.WHITE);

		contentLayout.addView(payAgainButton);
		scrollLayout.addView(contentLayout);

		rootLayout.addView(scrollLayout);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the back key is intercepted. Every other key goes to the default Activity handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){

			Intent intent=new Intent();
			intent.putExtra("result", LinkSMSMainActivity.EXIT);
			// The result has to be set before finish so that the calling activity receives result
			// code 3000 together with the EXIT value.
			setResult(3000, intent);

			finish();
			// Returning true consumes the key, so the default back handling does not run as well.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
