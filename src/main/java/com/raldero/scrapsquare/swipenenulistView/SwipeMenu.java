/*
 * Holds one row's menu items; a SwipeMenuCreator fills it and SwipeMenuListView's rows read it.
 */
package com.raldero.scrapsquare.swipenenulistView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，按添加顺序从左到右排列菜单项
 */
public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
