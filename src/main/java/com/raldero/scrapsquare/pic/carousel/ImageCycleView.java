/*
 * Shows FocusImg items in the ImageCycleBase carousel and hands image loading and clicks to a
 * caller-supplied listener; display and click pass each item's URL, position and view straight to
 * it.
 */
package com.raldero.scrapsquare.pic.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.raldero.scrapsquare.bean.FocusImg;

import java.util.List;

/**
 * 广告图片轮播
 */
public class ImageCycleView extends ImageCycleBase<FocusImg> {

	private ImageCycleViewListener listener;

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResources(List<FocusImg> list, ImageCycleViewListener listener) {
		// Set before setItems, so the listener is already in place for any display or click the
		// base triggers.
		this.listener = listener;
		setItems(list);
	}

	@Override
	void display(FocusImg item, ImageView imageView) {
		listener.displayImage(item.getImgUrl(), imageView);
	}

	@Override
	void click(FocusImg item, int position, View imageView) {
		listener.onImageClick(item, position, imageView);
	}

	public interface ImageCycleViewListener {
		void onImageClick(FocusImg info, int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}
}
