/*
 * Click handler for the exit dialog's button: it closes the dialog, then ends the dialog's
 * activity and hands the caller the dialog's mode and the shared error text as the result.
 */
package com.velvovio.linkallpayment.utiltools;

import android.content.Intent;
import android.view.View;

import com.velvovio.linkallpayment.LinkSMSMainActivity;

/**
 * 退出对话框按钮的点击事件
 */
final class ExitDialogClickListener implements View.OnClickListener {
    private Exitdialog dialog;

    ExitDialogClickListener(Exitdialog exitdialog) {
        dialog = exitdialog;
    }
    @Override
    public final void onClick(View v) {
    	
        dialog.dismiss();
        Intent intent = new Intent();
    	intent.putExtra("result",dialog.mode);
    	intent.putExtra("errorstr",LinkSMSMainActivity.ERROR_STR);
		// The result code is fixed at 1000. The errorstr extra depends on UiFunctions.exitDialog
		// having stored ERROR_STR before the dialog was shown.
		dialog.activity.setResult(1000, intent);
		dialog.activity.finish();
        
    }
}
