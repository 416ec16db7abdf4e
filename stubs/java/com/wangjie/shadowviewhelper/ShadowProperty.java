// Stand-in for ShadowViewHelper's ShadowProperty (com.wangjie.shadowviewhelper), which no registry
// serves: the colour and radius of the shadow that ShadowViewHelper draws.
package com.wangjie.shadowviewhelper;

public class ShadowProperty {

	private int shadowColor;
	private int shadowRadius;

	public ShadowProperty setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		return this;
	}

	public ShadowProperty setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
		return this;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public int getShadowRadius() {
		return shadowRadius;
	}
}
