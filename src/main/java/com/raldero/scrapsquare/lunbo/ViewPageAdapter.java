/*
 * Hands a prepared list of Views to a ViewPager. A View is added to the container when its page is
 * created and removed when the page is destroyed, and the View itself serves as the page key.
 */
package com.raldero.scrapsquare.lunbo;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 轮播图的 ViewPager 适配器，每页是一个已建好的 View
 */
public class ViewPageAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public ViewPageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	/**
	 * Clears the list the adapter holds, which is the caller's own list; the pager still needs
	 * notifyDataSetChanged to refresh.
	 */
	public void clearAllData() {
		views.clear();
	}

	public void changeList(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A View can have only one parent, so each View in the list can show on only one page at a
		// time.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// list swapped in by changeList shows up.
		return POSITION_NONE;
	}
}
