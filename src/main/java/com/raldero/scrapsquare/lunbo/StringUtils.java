/*
 * Static helpers that hand image loading to the Universal Image Loader singleton, which must
 * already be configured. One form reuses a lazily built shared options object, and the other
 * builds fresh options on each call that fade images in.
 */
package com.raldero.scrapsquare.lunbo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.raldero.scrapsquare.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class StringUtils {
	/**
	 * Built on the first call to getOptionsBySdCard() and returned unchanged afterwards.
	 */
	private static DisplayImageOptions options_square;
	
	
	public static void disPlayImageView(final String imagePath, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imagePath, imageView, getOptionsBySdCard());
	}

	/**
	 * Uses per-call options with a 200 ms fade-in, unlike the two-argument form.
	 */
	public static void disPlayImageView(final String imagePath, ImageView imageView, int drawable) {
		ImageLoader.getInstance().displayImage(imagePath, imageView, getOptionsBySdCard(drawable));
	}

	public static DisplayImageOptions getOptionsBySdCard() {
		if (options_square == null) {
			options_square = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.pic_chaifuwu_default)
					.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
					.showImageOnFail(R.drawable.pic_chaifuwu_default).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}
		return options_square;
	}

	/**
	 * Builds new options on each call. IN_SAMPLE_INT decodes by whole-number downsampling, while
	 * the shared options use EXACTLY scaling and RGB_565.
	 */
	public static DisplayImageOptions getOptionsBySdCard(int drawable) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pic_chaifuwu_default) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnLoading(R.drawable.pic_chaifuwu_default).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(200)).build();
	}
	
	
}
