/*
 * Key listener for the verification code box: it accepts only the ten digits, and its input type
 * asks for a numeric keyboard.
 */
package com.velvovio.linkallpayment;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * 验证码输入框只接受数字
 */
final class VerificationKeyListener extends NumberKeyListener {

	private static final char[] DIGITS = "0123456789".toCharArray();

	@Override
	protected final char[] getAcceptedChars() {
		return DIGITS;
	}

	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
