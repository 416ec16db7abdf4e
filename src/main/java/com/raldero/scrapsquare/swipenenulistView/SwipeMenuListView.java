/*
 * Makes a ListView whose rows slide left to reveal buttons. setAdapter wraps the caller's adapter
 * in MenuAdapter, which puts every row view inside a MenuRow with the creator's buttons laid out
 * past its right edge. Touch handling tracks the row under the finger. Once horizontal movement
 * wins, the list cancels its own handling and scrolls that row sideways, then snaps it fully open
 * or closed on release. Only one row stays open, and touching another row closes it.
 * setMenuCreator must be called before setAdapter.
 */
package com.raldero.scrapsquare.swipenenulistView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可侧滑的ListView：设置了SwipeMenuCreator后，每一行的右侧跟着它的菜单，
 * 向左滑动一行即露出菜单，点击菜单项回调OnMenuItemClickListener
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	/**
	 * Finger travel in pixels that a move must exceed before it counts as a swipe, taken from the
	 * platform's scaled touch slop.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * The row's scrollX at ACTION_DOWN, so dragging a row that is already open continues from its
	 * open offset instead of jumping.
	 */
	private int downScroll;
	private boolean swiping;
	private MenuRow row;// 按下时手指所在的行
	private MenuRow openRow;// 菜单已展开的行

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Without a creator the adapter is used as it is and no row has a menu; a creator set
		// after this call does not change the current adapter.
		super.setAdapter(creator == null ? adapter : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each gesture starts fresh. Off any item pointToPosition gives INVALID_POSITION, so
			// getChildAt gets a negative index and returns null. Header and footer views are not
			// MenuRow. Both cases leave row null and disable swiping.
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			row = child instanceof MenuRow ? (MenuRow) child : null;
			// A touch anywhere but on the open row closes that row at once.
			if (openRow != null && openRow != row) {
				openRow.scrollTo(0, 0);
				openRow = null;
			}
			downScroll = row == null ? 0 : row.getScrollX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && (swiping || startSwipe(ev))) {
			// A finger moving left raises the offset. Example: an open row with menu width 300 has
			// downScroll 300; the finger moves 120 px right, so scroll = 300 - 120 = 180, which is
			// then clamped to 0..300.
			int scroll = downScroll + (int) (downX - ev.getX());
			row.scrollTo(Math.max(0, Math.min(row.getMenuWidth(), scroll)), 0);
			return true;
		}
		// Only a gesture that became a swipe ends here; taps and list scrolls fall through to
		// ListView.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
			swiping = false;
			// 滑过菜单一半宽度即展开，否则收回
			if (row.getScrollX() > row.getMenuWidth() / 2) {
				// Example: with width 300, a release at 160 is past 150 and opens the row; a
				// release at exactly 150 closes it, because the test is strict.
				row.scrollTo(row.getMenuWidth(), 0);
				// Remembered so the next touch on another row can close it.
				openRow = row;
			} else {
				row.scrollTo(0, 0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 横向移动超过触摸阈值且大于纵向移动时开始侧滑，并取消列表自身的点击和滚动
	 */
	private boolean startSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// No row, too little horizontal travel, or movement that is mostly vertical means this is
		// not a swipe yet.
		if (row == null || dx <= touchSlop || dx <= dy) {
			// Once vertical travel passes the slop, row is cleared, so the rest of this gesture
			// stays a list scroll even if it later turns sideways.
			if (dy > touchSlop) {
				row = null;
			}
			return false;
		}
		swiping = true;
		// A copy of the event turned into ACTION_CANCEL makes ListView drop its pending press,
		// long press and scroll tracking before the swipe takes over; the copy is recycled right
		// after.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * 一行：左边是适配器给出的内容（与列表同宽），右边依次是菜单项
	 */
	private class MenuRow extends ViewGroup {

		/**
		 * Adapter position last bound by MenuAdapter.getView and reported on a button tap; rows
		 * are recycled, so this value changes over time.
		 */
		int position;

		MenuRow(Context context, View content, final SwipeMenu menu) {
			super(context);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(content);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView view = new TextView(context);
				view.setBackgroundDrawable(item.background);
				view.setText(item.title);
				view.setTextSize(item.titleSize);
				view.setTextColor(item.titleColor);
				view.setGravity(Gravity.CENTER);
				final int index = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row slides shut first, then the listener gets the position bound at
						// the moment of the tap and the button's index in add order.
						MenuRow.this.scrollTo(0, 0);
						if (listener != null) {
							listener.onMenuItemClick(position, menu, index);
						}
					}
				});
				// Height fills the row because onMeasure forces each button to the content's
				// height.
				addView(view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}

		/**
		 * Sums the laid-out widths of every child after the content, so it is 0 before the first
		 * layout. Example: buttons of 200 and 150 px give 350.
		 */
		int getMenuWidth() {
			int width = 0;
			for (int i = 1; i < getChildCount(); i++) {
				width += getChildAt(i).getWidth();
			}
			return width;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content is forced to the row's full width, so the buttons fall outside the
			// visible area; the content's height decides the row height.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			View content = getChildAt(0);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
			int height = content.getMeasuredHeight();
			for (int i = 1; i < getChildCount(); i++) {
				View item = getChildAt(i);
				item.measure(MeasureSpec.makeMeasureSpec(item.getLayoutParams().width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			// The reported width leaves the buttons out; scrolling the row by up to getMenuWidth
			// is the only way to show them.
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Children sit side by side from x = 0. Example: width 1080 with buttons of 200 and
			// 150 puts the content at 0 to 1080 and the buttons at 1080 to 1280 and 1280 to 1430.
			int x = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
				x += child.getMeasuredWidth();
			}
		}
	}

	/**
	 * 包装原适配器：把它给出的每一行放进带菜单的MenuRow
	 */
	private class MenuAdapter extends BaseAdapter {

		/**
		 * Data, ids, view types and observers all pass through to this adapter, so its
		 * notifyDataSetChanged refreshes the list.
		 */
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow menuRow;
			if (convertView == null) {
				// The creator runs only when a new row is built and gets no position, so the menus
				// cannot differ between rows.
				SwipeMenu menu = new SwipeMenu();
				creator.create(menu);
				menuRow = new MenuRow(getContext(), adapter.getView(position, null, parent), menu);
			} else {
				// Every view this adapter returns is a MenuRow, so a recycled view can be cast;
				// the wrapped adapter's view types still decide which views are reused.
				menuRow = (MenuRow) convertView;
				View old = menuRow.getChildAt(0);
				// The old content is offered to the wrapped adapter for reuse; if it returns a
				// different view, that view replaces child 0 and the buttons stay where they are.
				View content = adapter.getView(position, old, parent);
				if (content != old) {
					menuRow.removeViewAt(0);
					menuRow.addView(content, 0);
				}
				// A recycled row may have been left open, so it is shown closed for its new
				// position.
				menuRow.scrollTo(0, 0);
			}
			menuRow.position = position;
			return menuRow;
		}
	}
}
