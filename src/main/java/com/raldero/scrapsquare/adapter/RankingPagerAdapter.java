/*
 * Serves a list of fragments to a ViewPager, with tab titles from the ContentPageItem at the same
 * index. mTabs needs at least as many entries as fragments.
 */
package com.raldero.scrapsquare.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.raldero.scrapsquare.bean.ContentPageItem;

import java.util.List;

public class RankingPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = RankingPagerAdapter.class
			.getSimpleName();

	private List<Fragment> fragments;
	private List<ContentPageItem> mTabs;
	private FragmentManager fm;
	
 
	public RankingPagerAdapter(FragmentManager fm,List<Fragment> fragments,List<ContentPageItem> mTabs) {
		super(fm);
		this.fm = fm;
		this.mTabs = mTabs;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.isEmpty() ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Returns the adapter's own list reference, not a copy.
	 */
	public List<Fragment> getFragments() {
		return fragments;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).getTitle();
	}

	@Override
	public int getItemPosition(Object object) {
		// With POSITION_NONE, every page is treated as removed on notifyDataSetChanged, so the
		// pager instantiates each page again. FragmentPagerAdapter then reattaches fragments it
		// finds by tag.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

}
