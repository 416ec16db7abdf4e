/*
 * Callback that receives the index of a newly selected tab.
 */
package com.raldero.scrapsquare.interfaces;

public interface OnTabChangeListener {

	public void onTabChange(int currentIndex);
}
