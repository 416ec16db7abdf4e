/*
 * Endless image carousel with a dot indicator and a caption. setSourceData turns a FocusImg list
 * into pages and, for two or more items, pads them with a copy of the last page in front and a
 * copy of the first at the end, then opens on index 1. A Handler tick advances one page; each page
 * selection updates dots and caption and posts the next tick, and when scrolling settles on a copy
 * the pager jumps silently to the matching real page. dispatchTouchEvent decides whether the
 * parent may intercept, and a reflected scroller fixes the slide duration.
 */
package com.raldero.scrapsquare.lunbo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.FocusImg;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class PageGroupWidget extends RelativeLayout implements View.OnClickListener {

	private ResolutionUtil resolution;
	private RelativeLayout container;
	private ViewPager group_view_pager;
	private FocusPointLayout focus_point;
	private List<FocusImg> mDataSource;
	private ViewPageAdapter pageAdapter;
	private TextView tv_news_content;
	private boolean isOnTouch;
	private GestureDetector mGesture;
	// Where the last ACTION_DOWN landed; MOVE deltas are measured from it, not from the previous
	// move.
	private float mLastMotionX;
	private float mLastMotionY;
	// Pages as shown to the pager, copies included; rebuilt by each setSourceData call that has
	// data.
	private ArrayList<View> viewList;
	/** 焦点图轮播间隔 **/
	private static final int CHANGE_TIME = 5000;
	/** 闪屏轮播间隔 **/
	private static final int CHANGE_TIME_SPLASH = 1500;
	// True builds bare image pages and a 5000 ms first tick; false adds caption overlays and a
	// 1500 ms first tick.
	private boolean isFocusVp;
	private static final int FINISH = 99;
	/** 手势滑动最小距离20个像素 **/
	private static final int HORIZONTALMINDISTANCE = 20;
	/** 确立手势时速度须大于这个值 **/
	private static final int HORIZONTALMINVELOCITY = 0;

	private Context mContext;

	// Auto-advance timer. Each FINISH moves one page forward, and onPageSelected posts the next
	// FINISH, so the loop keeps itself running while the widget is on the window. Off the window a
	// FINISH (posted by new data, say) does nothing, and onAttachedToWindow starts the loop again.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FINISH:
					if (getWindowToken() == null) {
						break;
					}
					int currentItem = group_view_pager.getCurrentItem();
					// Only one tick stays queued: advancing fires onPageSelected, which posts the
					// next one, so a leftover tick would make the next step early.
					PageGroupWidget.this.mHandler.removeMessages(FINISH);
					group_view_pager.setCurrentItem(currentItem + 1);
					break;
			}

		}
	};

	private android.view.GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		// Needs more than 20 px of horizontal travel; with the speed bound at 0 any nonzero speed
		// passes. Example: down at x 300 and up at x 250 gives 50, so the next page. Only events
		// that reach this layout's own onTouchEvent get here.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1.getX() - e2.getX() > HORIZONTALMINDISTANCE && Math.abs(velocityX) > HORIZONTALMINVELOCITY) { // 当大于规定的最小滑动距离
				group_view_pager.setCurrentItem(group_view_pager.getCurrentItem() + 1);
				PageGroupWidget.this.mHandler.removeMessages(FINISH);
			} else if (e2.getX() - e1.getX() > HORIZONTALMINDISTANCE && Math.abs(velocityX) > HORIZONTALMINVELOCITY) {
				group_view_pager.setCurrentItem(group_view_pager.getCurrentItem() - 1);
				PageGroupWidget.this.mHandler.removeMessages(FINISH);
			}
			return true;
		}

	};

	public PageGroupWidget(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public PageGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public PageGroupWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	// The layout is inflated without a parent, so addView gives its root default layout params.
	private void init() {
		resolution = new ResolutionUtil(getContext());
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.widget_page_group, null);
		addView(view);
		initView(view);
	}

	private void initView(View view) {
		container = view.findViewById(R.id.home_top_container);

		group_view_pager = view.findViewById(R.id.group_view_pager);
		focus_point = view.findViewById(R.id.focus_point);
		// Keeps the dots drawn above the pager pages.
		focus_point.bringToFront();
		// Looked up on this widget itself, which works because init added the inflated view first.
		tv_news_content = findViewById(R.id.tv_news_content);
		tv_news_content.setLineSpacing(1f, 1.1f);
		// An empty adapter lets the pager exist before data arrives; setSourceData refills this
		// same instance.
		pageAdapter = new ViewPageAdapter(new ArrayList<View>());
		group_view_pager.setAdapter(pageAdapter);
		mGesture = new GestureDetector(getContext(), mOnGesture);
		/** 修改viewpage滑动速度 **/
		changeViewPageScroller();
		setListener();
	}

	private void setListener() {
		group_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Example with three items: viewList is [copy of 2, 0, 1, 2, copy of 0], size 5.
				// Position 2 selects dot 1 and caption 1, position 0 maps to item 2, and position
				// 4 maps to item 0.
				if (position > 0 && position < viewList.size() - 1) {
					focus_point.setSelctPos(position - 1);
					if (mDataSource != null && mDataSource.get(position - 1) != null) {
						changeNewsDesc(mDataSource.get(position - 1));
					}
				} else if (position == 0) {
					if (mDataSource != null
							&& mDataSource.get(mDataSource.size() - 1) != null) {
						focus_point.setSelctPos(mDataSource.size() - 1);
						changeNewsDesc(mDataSource.get(mDataSource.size() - 1));
					}
				} else if (position == viewList.size() - 1) {
					focus_point.setSelctPos(0);
					if (mDataSource != null && mDataSource.get(0) != null) {
						changeNewsDesc(mDataSource.get(0));
					}
				}
				// Posted after every selection, manual or timed, and always with the 5000 ms
				// interval.
				mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once a scroll settles on a copy page, jump without animation to the matching real
				// page (0 to size - 2, size - 1 to 1) so the loop looks seamless.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int currentIndex = group_view_pager.getCurrentItem();
					if (currentIndex == 0) {
						group_view_pager.setCurrentItem(viewList.size() - 2, false);
					} else if (currentIndex == viewList.size() - 1) {
						group_view_pager.setCurrentItem(1, false);
					}
				}
				switch (state) {
					// Dragging cancels the pending tick; the next selection posts a new one.
					case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
						isOnTouch = true;
						mHandler.removeMessages(FINISH);
						break;
					case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
						isOnTouch = false;
						break;
				}
			}
		});
	}

	// Null or empty lists return early, after isFocusVp is set, so the previous pages stay. With
	// one item no copies are added and the carousel shows a single page.
	@SuppressLint("ResourceAsColor")
	public void setSourceData(final List<FocusImg> newsEntityList, boolean isFocus) {

		this.isFocusVp = isFocus;
		if (newsEntityList == null || newsEntityList.size() < 1) {
			return;
		}
		this.mDataSource = newsEntityList;
		viewList = new ArrayList<View>();
		focus_point.setSource(newsEntityList.size());
		for (int i = 0; i < newsEntityList.size(); i++) {
			viewList.add(drawWidget(newsEntityList, isFocus, i));
		}
		if (null != newsEntityList && newsEntityList.size() > 1) {
			viewList.add(0, drawWidget(newsEntityList, isFocus, newsEntityList.size() - 1));
			viewList.add(drawWidget(newsEntityList, isFocus, 0));
		}
		// The existing adapter is refilled in place. A new one is created, and set on the pager,
		// only after emptyAdapterAndSource has cleared it.
		if (null != pageAdapter) {
			pageAdapter.clearAllData();
			pageAdapter.changeList(viewList);
			pageAdapter.notifyDataSetChanged();
		} else {
			pageAdapter = new ViewPageAdapter(viewList);
			group_view_pager.setAdapter(pageAdapter);
		}
		focus_point.setSource(newsEntityList.size());
		// Index 1 is the first real item once the copies are in place.
		group_view_pager.setCurrentItem(1);
		focus_point.setSelctPos(0);
		changeNewsDesc(mDataSource.get(0));

		// Only this first tick uses the splash interval; later ticks come from onPageSelected at
		// 5000 ms.
		if (isFocusVp) {
			mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
		} else {
			mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME_SPLASH);
		}
	}

	// Drops references only; the next setSourceData builds and sets a fresh adapter, and while
	// mDataSource is null reattaching starts no timer.
	public void emptyAdapterAndSource() {
		mDataSource = null;
		pageAdapter = null;
	}

	// The timer stops while the widget is off the window and starts again when it comes back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mDataSource != null) {
			mHandler.sendEmptyMessageDelayed(FINISH, CHANGE_TIME);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, a queued tick could still be waiting when the view returns, alongside the
		// one onAttachedToWindow posts.
		mHandler.removeMessages(FINISH);
		super.onDetachedFromWindow();
	}

	// Builds one page. The image carries its FocusImg as its tag for onClick. When isFocus is
	// false it also adds a badge box and a bottom bar with the title, and it right-aligns the
	// shared focus_point, which repeats for every page built.
	private RelativeLayout drawWidget(final List<FocusImg> newsEntityList, boolean isFocus,
			int i) {
		RelativeLayout rootView = new RelativeLayout(getContext());
		ImageView imgLoad = new ImageView(getContext());
		StringUtils.disPlayImageView(newsEntityList.get(i).getImgUrl(), imgLoad,
				R.drawable.title_image_normal);
		imgLoad.setTag(newsEntityList.get(i));
		imgLoad.setOnClickListener(this);
		imgLoad.setScaleType(ImageView.ScaleType.FIT_XY);
		rootView.addView(imgLoad);
		// Read only after addView, since rootView supplies these params at that point.
		RelativeLayout.LayoutParams imgLoadParam = (LayoutParams) imgLoad.getLayoutParams();
		imgLoadParam.width = LayoutParams.MATCH_PARENT;
		imgLoadParam.height = LayoutParams.MATCH_PARENT;

		if (!isFocus) {
			RelativeLayout img_source = new RelativeLayout(getContext());
			img_source.setBackgroundResource(R.drawable.news_source);
			img_source.setPadding(resolution.px2dp2px(15, true),
					resolution.px2dp2px(7, false), resolution.px2dp2px(15, true),
					resolution.px2dp2px(7, false));
			rootView.addView(img_source);
			TextView tv_source = new TextView(getContext());
			tv_source.setTextSize(resolution.px2sp2px(24));
			tv_source.setTextColor(Color.WHITE);
			img_source.addView(tv_source);
			((LayoutParams) tv_source.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout desc_bg = new RelativeLayout(getContext());
			desc_bg.setBackgroundResource(R.drawable.bottom_bg);
			rootView.addView(desc_bg);
			LayoutParams desc_bg_params = (LayoutParams) desc_bg.getLayoutParams();
			desc_bg_params.width = LayoutParams.MATCH_PARENT;
			desc_bg_params.height = resolution.px2dp2px(86, false);
			desc_bg_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			desc_bg_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			TextView tv_desc = new TextView(getContext());
			tv_desc.setText(newsEntityList.get(i).getTitle());
			tv_desc.setTextSize(resolution.px2sp2px(27));
			tv_desc.setTextColor(Color.WHITE);
			desc_bg.addView(tv_desc);
			LayoutParams tv_desc_params = (LayoutParams) tv_desc.getLayoutParams();
			tv_desc_params.width = LayoutParams.WRAP_CONTENT;
			tv_desc_params.height = LayoutParams.WRAP_CONTENT;
			tv_desc_params.leftMargin = resolution.px2dp2px(30, true);
			tv_desc_params.addRule(RelativeLayout.CENTER_VERTICAL);

			// focus_point belongs to the widget, not the page, so each caption page sets the same
			// rule and margin again.
			LayoutParams focus_point_params = (LayoutParams) focus_point.getLayoutParams();
			focus_point_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			focus_point_params.rightMargin = resolution.px2dp2px(30, true);

		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof ImageView) {
			FocusImg newsEntity = (FocusImg) v.getTag();
			Intent intent = new Intent();
			// Uri.parse(...).toString() returns the text it was given, so this just skips an empty
			// URL.
			if (!Uri.parse(newsEntity.getUrl()).toString().equals("")) {
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(newsEntity.getUrl());
				intent.setData(content_url);
				mContext.startActivity(intent);
			}
		}
	}

	// 兼容出现不响应touch事件 begin
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child consumed go to the fling detector.
		return mGesture.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Claims the gesture at first so the parent cannot take moves before their
				// direction is known.
				getParent().requestDisallowInterceptTouchEvent(true);
				// 记录手指按下时的位置
				mLastMotionX = x;
				mLastMotionY = y;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;

			case MotionEvent.ACTION_MOVE:
				// 计算手指移动了多少
				float deltaX = x - mLastMotionX;
				float deltaY = y - mLastMotionY;
				// Example: dx 5 with dy 30 counts as vertical and hands the gesture back to the
				// parent, while dx 30 with dy 5 keeps it. Equal moves are treated as horizontal.
				if (Math.abs(deltaX) < Math.abs(deltaY)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 兼容出现不响应touch事件 end
	/** 修改viewpage滑动速度 **/
	private void changeViewPageScroller() {
		// Swaps ViewPager's private mScroller by reflection; if the field is missing or
		// inaccessible, the exception is only printed and the default scroller stays.
		try {
			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(),
					new AccelerateDecelerateInterpolator());
			mField.set(group_view_pager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 以固定时长滑动的 Scroller
	class FixedSpeedScroller extends Scroller {

		// 滑动一屏所用的时长（毫秒），数字越大速度越慢
		private int mDuration = 400;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * Both overloads drop the requested duration, so every animated page change, timed or
		 * flung, slides in 400 ms unless setmDuration changes it.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}

	// An empty or null title leaves the previous caption in place.
	private void changeNewsDesc(FocusImg focusImg) {
		String title = focusImg.getTitle();
		if (!TextUtils.isEmpty(title)) {
			tv_news_content.setText(title);
		}
	}
}
