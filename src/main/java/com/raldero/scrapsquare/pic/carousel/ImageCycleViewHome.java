/*
 * Shows StrikeCar items in the ImageCycleBase carousel and also reports page changes; display,
 * click and selected each pass straight to the listener given together with the list.
 */
package com.raldero.scrapsquare.pic.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.raldero.scrapsquare.bean.StrikeCar;

import java.util.List;

/**
 * 首页拆车图片轮播，翻页时通知当前页
 */
public class ImageCycleViewHome extends ImageCycleBase<StrikeCar> {

	private ImageCycleViewListener listener;

	public ImageCycleViewHome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResources(List<StrikeCar> list, ImageCycleViewListener listener) {
		// Set before setItems, so display, click and selected calls all find the listener.
		this.listener = listener;
		setItems(list);
	}

	@Override
	void display(StrikeCar item, ImageView imageView) {
		listener.displayImage(item.getImgUrl(), imageView);
	}

	@Override
	void click(StrikeCar item, int position, View imageView) {
		listener.onImageClick(item, position, imageView);
	}

	@Override
	void selected(int position) {
		listener.onPageSelceted(position);
	}

	public interface ImageCycleViewListener {
		void onImageClick(StrikeCar info, int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);

		void onPageSelceted(int index);
	}
}
