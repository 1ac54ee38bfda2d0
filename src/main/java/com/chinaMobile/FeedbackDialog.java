/*
 * Builds the feedback dialog in code: a vertical layout holding a text box with a hint and two
 * spinners, plus a send button whose click goes to FeedbackClickListener. The three fields are
 * package-visible, so code in this package can read the text and selections.
 */
package com.chinaMobile;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * <p>普通反馈对话框。</p>
 */
final class FeedbackDialog extends AlertDialog {

	EditText feedbackText;

	Spinner ageSpinner;

	Spinner genderSpinner;

	FeedbackDialog(Context context) {
		super(context);
		setTitle("意见反馈");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		feedbackText = new EditText(context);
		feedbackText.setHint("请输入反馈信息");
		layout.addView(feedbackText);
		ageSpinner = new Spinner(context);
		// Position 0 of each spinner holds the label itself rather than a choice.
		ageSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
				new String[] {"年龄", "18岁以下", "18-24岁", "25-30岁", "31-40岁", "40岁以上"}));
		layout.addView(ageSpinner);
		genderSpinner = new Spinner(context);
		genderSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
				new String[] {"性别", "男", "女"}));
		layout.addView(genderSpinner);
		setView(layout);
		// Only the positive button is set; its listener receives this dialog and the context.
		setButton(BUTTON_POSITIVE, "发送", new FeedbackClickListener(this, context));
	}
}
