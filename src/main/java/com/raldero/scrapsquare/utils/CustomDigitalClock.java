/*
 * Counts down whole seconds in the view's text. A Handler reposts one Runnable every second,
 * setEndTime restarts the count, and the listener is told when 300 seconds are left and again at
 * zero.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时：显示到 setEndTime 所设时间的剩余秒数，到时调用 ClockListener.timeEnd
 */
public class CustomDigitalClock extends TextView {

	/** 倒计时已结束；使用者在 timeEnd 中置回 false 后可再次开始 */
	public boolean mTickerStopped = false;
	private long mSeconds;
	private ClockListener mClockListener;
	private Handler mHandler = new Handler();

	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			if (mTickerStopped) {
				return;
			}
			if (mSeconds <= 0) {
				setText("0");
				mTickerStopped = true;
				if (mClockListener != null) {
					mClockListener.timeEnd();
				}
				return;
			}
			// Fires only if the count passes through exactly 300, so a countdown that starts below
			// five minutes never triggers it.
			if (mSeconds == 5 * 60 && mClockListener != null) {
				mClockListener.remainFiveMinutes();
			}
			setText(String.valueOf(mSeconds));
			mSeconds--;
			mHandler.postDelayed(mTicker, 1000);
		}
	};

	public CustomDigitalClock(Context context) {
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置结束时间（毫秒）并开始倒计时
	 */
	public void setEndTime(long endTime) {
		// While mTickerStopped is still true, the tick below returns at once and nothing restarts.
		mHandler.removeCallbacks(mTicker);
		// Rounds the remaining time up. Example: 1500 ms left gives (1500 + 999) / 1000 = 2. A
		// past end time gives 0 or less, and the count ends at once.
		mSeconds = (endTime - System.currentTimeMillis() + 999) / 1000;
		// The first tick runs at once on the calling thread; later ticks run on the thread that
		// created the view, where mHandler was made.
		mTicker.run();
	}

	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	}

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}
}
