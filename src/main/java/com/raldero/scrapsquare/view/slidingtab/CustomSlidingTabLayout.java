/*
 * Builds one clickable tab per ViewPager page inside a horizontal strip and listens to the pager.
 * The strip's indicator slides between tabs, and the scroll view keeps the current tab centered.
 * Page events are passed on to the listener set here, which is read at each event, so it may be
 * set before or after setViewPager. The strip draws its dividers and indicator from the position
 * and offset that the pager listener writes into it.
 */
package com.raldero.scrapsquare.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签（文字取适配器的页标题），点击标签切换到该页，
 * 当前页下方画指示条，标签之间画分隔线，颜色由TabColorizer按位置给出
 */
public class CustomSlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final TabStrip strip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public CustomSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// With fill-viewport and a weight of 1 per tab, tabs that fit stretch to share the width;
		// otherwise the strip scrolls.
		setFillViewport(true);
		strip = new TabStrip(context);
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		strip.colorizer = colorizer;
		strip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		strip.removeAllViews();
		// The pager must already have its adapter, because tabs are built once from its count and
		// titles.
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextSize(15);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		strip.position = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				strip.position = position;
				strip.offset = offset;
				strip.invalidate();
				View tab = strip.getChildAt(position);
				if (tab != null) {
					// Centers the point the indicator has reached: tab left 200, width 100, offset
					// 0.5 and view width 400 give 200 + 50 - 150 = 100.
					scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
				}
				if (listener != null) {
					listener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * 放标签的横向布局，负责画指示条和分隔线
	 */
	private static class TabStrip extends LinearLayout {

		TabColorizer colorizer;
		int position;
		float offset;
		private final Paint paint = new Paint();
		private final float density;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default, so without this no indicator or divider would
			// appear.
			setWillNotDraw(false);
			density = getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int count = getChildCount();
			int height = getHeight();
			for (int i = 0; i < count - 1; i++) {
				int x = getChildAt(i).getRight();
				paint.setColor(colorizer == null ? 0x20000000 : colorizer.getDividerColor(i));
				// Draws one divider at each tab's right edge except the last, one density unit
				// wide, from a quarter to three quarters of the height.
				canvas.drawRect(x, height / 4, x + density, height * 3 / 4, paint);
			}
			// Guards a position that has no tab, as when the pager has no pages.
			if (position < count) {
				View tab = getChildAt(position);
				float left = tab.getLeft();
				float right = tab.getRight();
				if (offset > 0 && position < count - 1) {
					View next = getChildAt(position + 1);
					// Slides both edges toward the next tab by the offset: left 100, right 200,
					// next tab 200 to 320 and offset 0.25 give 125 to 230.
					left += offset * (next.getLeft() - left);
					right += offset * (next.getRight() - right);
				}
				paint.setColor(colorizer == null ? 0xFF33B5E5 : colorizer.getIndicatorColor(position));
				canvas.drawRect(left, height - 3 * density, right, height, paint);
			}
		}
	}
}
