/*
 * First-launch guide: onCreate builds three plain coloured Views and serves them through an inline
 * PagerAdapter, while the activity itself listens for page changes. onPageSelected shows the start
 * button only on the last page. Tapping that button, which is bound through the xUtils @Event
 * annotation, opens MainActivity and closes this screen.
 */
package com.raldero.scrapsquare.activitys;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首次安装的引导页，最后一页进入主界面
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.vp_guide)
	private ViewPager vp_guide;
	@ViewInject(R.id.btn_guide_start)
	private Button btn_start;

	/**
	 * Holds the page Views for the whole life of the activity. The adapter hands out these same
	 * instances instead of creating new ones, so a page must be removed by destroyItem before it
	 * can be added to the pager again.
	 */
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] colors = { "#2196F3", "#4CAF50", "#FF9800" };
		for (String color : colors) {
			View page = new View(this);
			page.setBackgroundColor(Color.parseColor(color));
			pages.add(page);
		}
		vp_guide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_guide.addOnPageChangeListener(this);
	}

	@Event(R.id.btn_guide_start)
	private void onStartClick(View v) {
		// finish() takes the guide off the back stack, so pressing back in MainActivity does not
		// return here.
		jump(MainActivity.class);
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		// 只在最后一页显示“立即体验”
		btn_start.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
