/*
 * Adds load-more to SwipeRefreshLayout. On its first layout it finds its list child and becomes
 * that list's scroll listener, and dispatchTouchEvent records finger positions. onLoad is called
 * when the list shows its last item after an upward drag. isLoading blocks repeat calls until the
 * caller resets it with setLoading(false).
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * 下拉刷新，并在列表滑到底部后上拉时加载更多（OnLoadListener.onLoad）
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private AbsListView mListView;
	private OnLoadListener mOnLoadListener;
	private RefreshScrollStateChanged mRefreshScrollStateChanged;
	private int mTouchSlop;
	private float mYDown;
	private float mLastY;
	private boolean isLoading = false;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Done once, after layout, when the children exist, and only the first AbsListView child
		// is used. Becoming the list's scroll listener replaces any listener set on it before, so
		// other code should use setRefreshScrollStateChanged instead.
		if (mListView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof AbsListView) {
					mListView = (AbsListView) child;
					mListView.setOnScrollListener(this);
					break;
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Down records where the drag starts and each move records the latest point; only the
		// upward distance between them matters.
		case MotionEvent.ACTION_DOWN:
			mYDown = event.getRawY();
			mLastY = mYDown;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Handles a drag released at the bottom; onScroll handles the list reaching the bottom
			// while it moves.
			if (canLoad()) {
				loadData();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** 在底部、是上拉操作且不在加载中 */
	private boolean canLoad() {
		return isBottom() && isPullUp() && !isLoading;
	}

	private boolean isBottom() {
		// True when the last adapter item is visible.
		return mListView != null && mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
	}

	private boolean isPullUp() {
		// Example: down at 800 and last at 760 with a slop of 24 give 800 - 760 = 40, which is at
		// least 24, so it is an upward drag.
		return mYDown - mLastY >= mTouchSlop;
	}

	private void loadData() {
		if (mOnLoadListener != null) {
			// Set before onLoad, so a scroll caused during onLoad does not call it again.
			setLoading(true);
			mOnLoadListener.onLoad();
		}
	}

	/**
	 * 设置加载状态，加载完成后调用 setLoading(false)
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (!isLoading) {
			// Clearing both positions keeps isPullUp false until a new drag, so the next onScroll
			// at the bottom does not reload at once.
			mYDown = 0;
			mLastY = 0;
		}
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	public void setRefreshScrollStateChanged(RefreshScrollStateChanged refreshScrollStateChanged) {
		mRefreshScrollStateChanged = refreshScrollStateChanged;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mRefreshScrollStateChanged != null) {
			mRefreshScrollStateChanged.onRefreshScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// A fling that reaches the bottom after an upward drag loads without waiting for a new
		// touch.
		if (canLoad()) {
			loadData();
		}
	}

	/** 加载更多 */
	public interface OnLoadListener {
		void onLoad();
	}

	/** 列表滑动 */
	public interface RefreshScrollStateChanged {
		void onRefreshScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}
}
