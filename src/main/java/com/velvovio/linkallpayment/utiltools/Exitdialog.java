/*
 * Error dialog with one full-width confirm button, whose click goes to ExitDialogClickListener;
 * that listener receives this dialog, so it can reach the activity and mode kept here.
 */
package com.velvovio.linkallpayment.utiltools;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 错误提示对话框，只有一个确定按钮，点击后结束当前界面
 */
public class Exitdialog extends Dialog {
	/**
	 * Package-visible, so the click listener can get it from the dialog.
	 */
	Activity activity;
	int mode; //回传给调用者的结果

	public Exitdialog(Activity activity, int mode) {
		super(activity);
		this.activity = activity;
		this.mode = mode;
		LinearLayout layout = new LinearLayout(activity);
		Button confirmButton = new Button(activity);
		confirmButton.setText(ComponentCode.linkpay_confirm);
		confirmButton.setOnClickListener(new ExitDialogClickListener(this));
		layout.addView(confirmButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}
}
