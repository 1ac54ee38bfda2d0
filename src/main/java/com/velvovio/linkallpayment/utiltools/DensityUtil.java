/*
 * Converts dp to pixels using the screen density, rounding to the nearest pixel; 10 dp at density
 * 1.5 gives 15.5, cut to 15.
 */
package com.velvovio.linkallpayment.utiltools;

import android.content.Context;

public class DensityUtil {

	/**
	 * 根据屏幕密度把dp转为像素
	 */
	public static int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
