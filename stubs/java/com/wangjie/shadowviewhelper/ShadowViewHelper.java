// Stand-in for ShadowViewHelper (com.wangjie.shadowviewhelper), which no registry serves. It gives the
// view a white background with rounded corners (rx, ry) edged in the shadow colour, as wide as the
// shadow radius.
package com.wangjie.shadowviewhelper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShadowViewHelper {

	public static void bindShadowHelper(ShadowProperty shadowProperty, View view, float rx, float ry) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		drawable.setCornerRadii(new float[] { rx, ry, rx, ry, rx, ry, rx, ry });
		drawable.setStroke(shadowProperty.getShadowRadius(), shadowProperty.getShadowColor());
		view.setBackgroundDrawable(drawable);
	}
}
