/*
 * Handles a click on the feedback dialog's button. It reads the text and the age and gender
 * spinners from the owning FeedbackDialog and passes them to MobileAgent.sendFeedbackMessage.
 * Empty text only shows a toast, and nothing is sent.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * <p>普通反馈对话框按钮的监听处理类。</p>
 */
final class FeedbackClickListener implements DialogInterface.OnClickListener {

	/**
	 * 关联的普通反馈对话框实例对象。
	 */
    private FeedbackDialog owner;

    /**
     * 程序上下文环境。
     */
    private Context context;
    
    /**
     * 构造函数。
     * @param owner 普通反馈对话框对象。
     * @param context 上下文环境。
     */
    FeedbackClickListener(FeedbackDialog owner, Context context) {

        this.owner = owner;
        this.context = context;
    }

    /**
     * Every button takes this path, whatever the value of which.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (owner.feedbackText.getText() == null || owner.feedbackText.getText().toString().equals("")) {
            Toast.makeText(context, "请输入反馈信息", Toast.LENGTH_LONG).show();
        } else {
            String text = owner.feedbackText.getText().toString();
            String ages = owner.ageSpinner.getSelectedItem().toString();
            String sex = owner.genderSpinner.getSelectedItem().toString();
            // The spinners' placeholder labels count as no choice and are sent as empty strings.
            if (ages == null || ages.equals("年龄")) {
                ages = "";
            }
            if (sex == null || sex.equals("性别")) {
                sex = "";
            }
            MobileAgent.sendFeedbackMessage(context, ages, sex, text);
        }
    }
}
