/*
 * Sizes views relative to the screen and converts dp to pixels.
 */
package com.raldero.scrapsquare.view;

import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewUtils {

	public static void SoundViewLength(Context mContext, int soundLength, ImageView imageView) {
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int defultMinSoundLength=8;
		double defultMinSoundLengthAdd = 0.1;
		int wmanagerWidth = manager.getDefaultDisplay().getWidth();
		int MinWidthWay = wmanagerWidth / 4;

		int maxWidth = (wmanagerWidth * 3) / 4;

		if (soundLength > defultMinSoundLength) {
			// Each unit past 8 adds 10% of the minimum width. On a 1080px screen the minimum is
			// 270; a length of 12 gives 270+108=378, and the result is capped at 810.
			MinWidthWay += (int) (MinWidthWay * defultMinSoundLengthAdd * (soundLength - defultMinSoundLength));
			if (MinWidthWay >= maxWidth) {
				MinWidthWay = maxWidth;
			}
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MinWidthWay, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(layoutParams);

	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 5.
		return (int) (dpValue * scale + 0.5f);

	}

}
