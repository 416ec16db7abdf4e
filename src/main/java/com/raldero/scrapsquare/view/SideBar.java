/*
 * Draws A to Z as equal stacked rows and turns a touch's y position into a letter. While the
 * finger moves, each new letter is drawn red, passed to the listener and shown in the optional
 * TextView. Lifting or cancelling clears the choice and hides that TextView.
 */
package com.raldero.scrapsquare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧A-Z字母条：手指按住或滑过某个字母时通知监听器，并在中间的TextView上显示该字母
 */
public class SideBar extends View {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int choose = -1;// 当前按住的字母

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			// Each letter sits in a row of height h, with its baseline at the row top plus half of
			// h plus half the text size; h 40 and text 24 put letter 0's baseline at 32.
			canvas.drawText(LETTERS, i, i + 1, getWidth() / 2f, h * i + (h + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Scales y into 26 equal bands: with height 520, y 45 gives 45/520*26 = 2.25, truncated to
		// 2, which is C.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose && index >= 0 && index < LETTERS.length()) {
			choose = index;
			String letter = LETTERS.substring(index, index + 1);
			if (listener != null) {
				listener.onTouchingLetterChanged(letter);
			}
			if (textView != null) {
				textView.setText(letter);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
