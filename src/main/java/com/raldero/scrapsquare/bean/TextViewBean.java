/*
 * Pairs a TextView with a clicked flag and an order number. The flag starts false and the order
 * starts at 0 until they are set. It holds a direct reference to the view.
 */
package com.raldero.scrapsquare.bean;

import android.widget.TextView;

public class TextViewBean {

	private TextView textview;
	private boolean isClick;
	private int order;
	public TextView getTextview() {
		return textview;
	}
	public void setTextview(TextView textview) {
		this.textview = textview;
	}
	public boolean isClick() {
		return isClick;
	}
	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	

}
