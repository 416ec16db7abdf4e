/*
 * Row of page-indicator dots. setSource rebuilds one ImageView per page and marks the first as
 * selected, and setSelctPos later moves the highlight, so setSource must run before setSelctPos
 * has any children to act on.
 */
package com.raldero.scrapsquare.lunbo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldero.scrapsquare.R;

public class FocusPointLayout extends LinearLayout{

	private Context context;
	private ResolutionUtil resolutionUtil;
	public FocusPointLayout(Context context) {
		super(context);
		init(context);
	}
	public FocusPointLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}

	private void init(Context context) {
		this.context=context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		resolutionUtil=new ResolutionUtil(context);
	}

	/**
	 * Old dots are cleared first so repeated calls don't pile up; a num of zero or less leaves the
	 * row empty.
	 */
	public void setSource(int num) {
		this.removeAllViews();
		for(int i=0;i<num;i++){
			ImageView child=new ImageView(context);
			if(i==0){
				child.setBackgroundResource(R.drawable.icon_point_pre);
			}else{
				child.setBackgroundResource(R.drawable.icon_point);
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(resolutionUtil.px2dp2px(15, true),resolutionUtil.px2dp2px(15, false));
			params.leftMargin=resolutionUtil.px2dp2px(12, true);
			this.addView(child,params);
		}
	}

	public void setSelctPos(int pos) {
		// Out-of-range positions, including any call before setSource, are ignored and keep the
		// current highlight.
		if(pos>=this.getChildCount()||pos<0){
			return;
		}
		for(int i=0;i<this.getChildCount();i++){
			this.getChildAt(i).setBackgroundResource(R.drawable.icon_point);
		}
		this.getChildAt(pos).setBackgroundResource(R.drawable.icon_point_pre);
	}

}
