/*
 * Converts between dp and pixels using the display density, rounding to the nearest whole value by
 * adding 0.5 before truncating.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtils {

	public static int dp2px(Context context, float dpVal) {
		// Example: at density 1.5, 5 dp gives 7.5 + 0.5 = 8 px.
		return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float pxVal) {
		return (int) (pxVal / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
