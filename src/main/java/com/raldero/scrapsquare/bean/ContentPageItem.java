/*
 * Describes one content page: a title, an indicator color and a divider color fixed at
 * construction, plus a car type that stays null until setCarType is called.
 */
package com.raldero.scrapsquare.bean;

public class ContentPageItem {
	private final String mTitle;
	private final int mIndicatorColor;
	private final int mDividerColor;
	private CarType carType;
	
	public CarType getCarType() {
		return carType;
	}

	public void setCarType(CarType carType) {
		this.carType = carType;
	}

	public ContentPageItem(String title, int indicatorColor, int dividerColor) {
		mTitle = title;
		mIndicatorColor = indicatorColor;
		mDividerColor = dividerColor;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public int getIndicatorColor() {
		return mIndicatorColor;
	}
	
	public int getDividerColor() {
		return mDividerColor;
	}
}
