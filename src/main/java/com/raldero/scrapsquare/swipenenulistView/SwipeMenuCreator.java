/*
 * Callback that fills a fresh SwipeMenu each time the list builds a new row view.
 */
package com.raldero.scrapsquare.swipenenulistView;

/**
 * 为列表的每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
