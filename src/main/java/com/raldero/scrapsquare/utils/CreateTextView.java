/*
 * Builds a small blue tag label and stores its index as the view tag, so one shared click handler
 * can tell the labels apart with getTag.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * 帖子标签
 */
public class CreateTextView {

	/**
	 * 生成一个标签 TextView，tag 为它的序号（Integer）
	 */
	public static TextView getTextView(Context context, String text, int index) {
		TextView textView = new TextView(context);
		// Adds 6 dp of padding, converted to pixels, on the left and right only.
		int padding = DensityUtils.dp2px(context, 6);
		textView.setPadding(padding, 0, padding, 0);
		textView.setTextSize(12);
		textView.setTextColor(Color.parseColor("#4a90e2"));
		textView.setText(text);
		textView.setTag(Integer.valueOf(index));
		return textView;
	}
}
