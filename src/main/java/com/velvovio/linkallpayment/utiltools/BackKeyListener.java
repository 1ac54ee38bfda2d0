/*
 * Consumes the back key so it cannot dismiss the dialog, and passes every other key on to default
 * handling by returning false.
 */
package com.velvovio.linkallpayment.utiltools;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 解决点击返回键 自动关闭弹出框问题
 * KeyEvent.KEYCODE_BACK 即4
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			return true;
		} else {
			return false; //默认返回 false
		}
	}
}
