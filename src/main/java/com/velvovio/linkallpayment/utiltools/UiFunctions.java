/*
 * Shows the payment flow's two dialogs: a spinner the user cannot cancel while waiting, and an
 * error dialog that ignores the back key and ends the activity through its button.
 */
package com.velvovio.linkallpayment.utiltools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.velvovio.linkallpayment.LinkSMSMainActivity;

public class UiFunctions {

	/**
	 * 显示等待进度框
	 * @param msg 提示信息
	 */
	public  static void startWaitDialog(String msg,ProgressDialog myProgressDialog,Context mContext){
    	myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        myProgressDialog.setTitle(ComponentCode.linkpay_waiting_title); 
        myProgressDialog.setMessage(msg); 
      //设置滚动条的提示是否是模糊的false是非模糊的true是模糊的 
         myProgressDialog.setIndeterminate(false);
      //设置进度框是否可以取消true为可取消 
      myProgressDialog.setCancelable(false); 
          // Because the dialog cannot be cancelled, the caller must dismiss it.
          myProgressDialog.show();   
    }
	
	/**
     * 显示错误提示，点击后结束当前界面
     * @param err 错误提示
     */
    public static void exitDialog(Activity activity, String err,final AlertDialog alertDialog,int result) { 
    	// Stored before the dialog is built so the exit button's click handler can return this
    	// text in its errorstr extra.
    	LinkSMSMainActivity.ERROR_STR = err;
    	Exitdialog exitDialog = new Exitdialog(activity,result);
    	exitDialog.setTitle(err);
    	exitDialog.setOnKeyListener(new BackKeyListener());
    	exitDialog.show();
    }
}
