/*
 * Computes separate horizontal and vertical scale factors once from the display metrics. It then
 * multiplies design sizes by one of these factors.
 */
package com.raldero.scrapsquare.lunbo;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 按设计稿（720 x 1280 px）的尺寸换算成当前屏幕的尺寸
 */
public class ResolutionUtil {

	private static final float DESIGN_WIDTH = 720f;
	private static final float DESIGN_HEIGHT = 1280f;

	private float scaleX;
	private float scaleY;
	private float scaledDensity;

	public ResolutionUtil(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		scaleX = dm.widthPixels / DESIGN_WIDTH;
		scaleY = dm.heightPixels / DESIGN_HEIGHT;
		scaledDensity = dm.scaledDensity;
	}

	/**
	 * 设计稿上的 px 换算为屏幕 px；isWidth 为 true 按宽度比例，否则按高度比例
	 */
	public int px2dp2px(int px, boolean isWidth) {
		// On a 1080-pixel-wide screen scaleX is 1.5, so a design width of 100 becomes 150.
		return Math.round(px * (isWidth ? scaleX : scaleY));
	}

	/**
	 * 设计稿上的字号 px 换算为 sp（供 setTextSize）
	 */
	public float px2sp2px(int px) {
		// Font size scales with width only and is then divided by scaledDensity. A 30 px design
		// font with scaleX 1.5 and scaledDensity 3 gives 30 * 1.5 / 3 = 15 sp.
		return px * scaleX / scaledDensity;
	}
}
