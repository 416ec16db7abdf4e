/*
 * Lists car brands grouped by first letter: each row shows the brand name and its logo, plus a
 * letter header that appears only on the first brand of each letter. Headers and section jumps
 * assume brands with the same letter sit next to each other, because getView compares each entry
 * only with the one before it and getPositionForSection returns the first match scanning from the
 * start. Rows reuse views through an ItemView holder in the tag, and images come from the shared
 * ImageLoader. A click listener and a fifth-of-screen width are held for callers behind getters
 * and setters.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.BrandOfDataBrands;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ChooseCarBrandAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private static final String TAG = ChooseCarBrandAdapter.class.getName();
	private View.OnClickListener brandListener;

	private String[] index;

	private List<BrandOfDataBrands> brandAllList;
	private Context mContext;

	private int with;

	class ItemView {
		TextView titleTextView;
		ImageView iv_brandspic_item;
		TextView commonTitleName;

	}

	public ChooseCarBrandAdapter(Context mContext,
			List<BrandOfDataBrands> brandAllList) {
		this.mContext = mContext;
		this.brandAllList = brandAllList;
		// A fifth of the display width in pixels, for example 1080 / 5 = 216.
		with = mContext.getResources().getDisplayMetrics().widthPixels / 5;
		imageLoader = ImageLoader.getInstance();
		// Same placeholder, caching, subsampling and 200 ms fade settings for every brand logo.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
	}

	@Override
	public int getCount() {
		return brandAllList == null ? 0 : brandAllList.size();
	}

	@Override
	public Object getItem(int position) {
		return brandAllList == null ? null : brandAllList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) // if it's not recycled, initialize some
									// attributes
		{
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_car_brand_listview_item, null);
			itemView.titleTextView = convertView
					.findViewById(R.id.shortName);
			itemView.iv_brandspic_item = convertView
					.findViewById(R.id.iv_activity_carseriesofbrand_lv_item);
			itemView.commonTitleName = convertView
					.findViewById(R.id.commonTitleName);
			convertView.setTag(itemView);

		} else {
			itemView = (ItemView) convertView.getTag();
		}
		BrandOfDataBrands mBrandOfDataBrands = brandAllList.get(position);
		itemView.commonTitleName.setText(brandAllList.get(position).getName());
		itemView.titleTextView.setText(mBrandOfDataBrands.getLetter());
		imageLoader.displayImage(brandAllList.get(position).getImagePath(),
				itemView.iv_brandspic_item, options);

		// 当前首字母
		if (position == 0) {
			itemView.titleTextView.setVisibility(View.VISIBLE);
		} else if (brandAllList.size() > position && position - 1 >= 0) {
			String currentBrandFirstStr = brandAllList.get(position)
					.getLetter();// 当前汽车的首字母
			String lastBrandFirstStr = brandAllList.get(position - 1)
					.getLetter();// 上一个汽车的首字母
			// equals is called on the current letter, so each brand needs a non-null letter.
			if (currentBrandFirstStr.equals(lastBrandFirstStr)) {
				itemView.titleTextView.setVisibility(View.GONE);
			} else {
				itemView.titleTextView.setVisibility(View.VISIBLE);
			}
		} else {
			itemView.titleTextView.setVisibility(View.GONE);
		}

		return convertView;
	}

	public View.OnClickListener getBrandListener() {
		return brandListener;
	}

	public void setBrandListener(View.OnClickListener brandListener) {
		this.brandListener = brandListener;
	}

	/**
	 * 对ListView的提示字母处理
	 */
	public int getPositionForSection(String sectionIndex) {
		// Returns the index of the first brand whose letter equals sectionIndex, or -1 when none
		// matches; with letters A, A, B, asking for B returns 2.
		int position = -1;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = brandAllList.get(i).getLetter();
			if (sectionIndex.equals(sortStr)) {
				position = i;
				break;
			}
		}
		return position;
	}

	public int getWith() {
		return with;
	}

	public void setWith(int with) {
		this.with = with;
	}

}
