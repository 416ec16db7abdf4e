/*
 * Full-screen image viewer: it reads the image_urls string array and the image_index int from the
 * launching Intent, then pages through the URLs with one new ImageView per page. Universal Image
 * Loader fetches each page's image with one shared option set. That set shows the same default
 * picture while loading, for an empty URL and on failure, and it caches in memory and on disk.
 */
package com.raldero.scrapsquare.activitys;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 全屏大图浏览：extra image_urls 为全部图片地址，image_index 为打开时的位置
 */
@ContentView(R.layout.activity_image_pager)
public class ImagePagerActivity extends BaseActivity {

	@ViewInject(R.id.vp_image_pager)
	private ViewPager vp_images;

	private String[] urls;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag goes on the window before super.onCreate, so it is already set when
		// the base class runs its setup.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("image_urls");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		vp_images.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing image_urls extra leaves urls null; the count is then 0 and the pager
				// shows nothing.
				return urls == null ? 0 : urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(urls[position], imageView, options);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Opens on page 0 when image_index is absent.
		vp_images.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
