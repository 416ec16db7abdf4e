/*
 * Reads the screen width and the status bar height, in pixels, from the current resources.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 状态栏高度（px）
	 */
	public static int getStatusHeight(Context context) {
		// Looks up the system dimen by name and returns 0 when that resource does not exist.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
