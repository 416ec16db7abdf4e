/*
 * Wraps a ViewPager created in code. Subclasses supply how an item is shown and what a click does,
 * and they may react to page changes through selected. Pages are fresh ImageViews built on demand
 * from the current item list. A Runnable that reposts itself advances the pager while the cycle
 * runs.
 */
package com.raldero.scrapsquare.pic.carousel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * 图片轮播的公共部分：每项一页图片，点击回调，startImageCycle后每隔几秒自动翻到下一页（末页后回到首页）
 */
abstract class ImageCycleBase<T> extends FrameLayout {

	private static final long CYCLE_DELAY = 4000;
	private final ViewPager pager;
	private List<T> items;

	/**
	 * Moves to the next index modulo the item count, so with 3 items page 2 goes to 0. It always
	 * reposts itself, so it runs until removeCallbacks takes it off.
	 */
	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (items.size() > 0) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
			}
			postDelayed(this, CYCLE_DELAY);
		}
	};

	ImageCycleBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page change, whether from a swipe or from the cycle, is passed on to
				// selected.
				selected(position);
			}
		});
	}

	abstract void display(T item, ImageView imageView);

	abstract void click(T item, int position, View imageView);

	void selected(int position) {
	}

	void setItems(List<T> list) {
		items = list;
		// A new adapter on every call, so all pages are rebuilt from the new list.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured when the page is built, so the click reports the
						// item at that index of the current list.
						click(items.get(position), position, v);
					}
				});
				display(items.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Setting an adapter does not report the first page through the listener, so page 0 is
		// passed to selected here, but only when there is at least one item.
		if (!items.isEmpty()) {
			selected(0);
		}
	}

	/**
	 * 开始轮播
	 */
	public void startImageCycle() {
		// Removing first keeps a repeated start from queuing a second copy, which would advance
		// pages twice as often.
		removeCallbacks(cycle);
		postDelayed(cycle, CYCLE_DELAY);
	}

	/**
	 * 停止轮播
	 */
	public void pushImageCycle() {
		// Removing the pending post is enough to stop the cycle, since the runnable reposts itself
		// only from inside run.
		removeCallbacks(cycle);
	}
}
