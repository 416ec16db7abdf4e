/*
 * List adapter for series search results: each row shows a CarSerieOfFilt's name and brand name as
 * text and loads the brand picture from getBrandImagePath into the logo view. Row views are
 * inflated once and then reused, and their three child views are kept in a ViewHolder set as the
 * view tag.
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
import com.raldero.scrapsquare.bean.CarSerieOfFilt;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索车系结果：车系名称、品牌和品牌图片
 */
public class SearchSeriesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CarSerieOfFilt> seriesList;
	private DisplayImageOptions options;

	static class ViewHolder {
		public ImageView img_logo;
		public TextView tv_name;
		public TextView tv_brand;
	}

	public SearchSeriesAdapter(Context mContext, List<CarSerieOfFilt> seriesList) {
		mInflater = LayoutInflater.from(mContext);
		this.seriesList = seriesList;
		// Logo options: empty_photo is shown while loading, when the path is empty and when
		// loading fails, and loaded logos are kept in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return seriesList.size();
	}

	@Override
	public Object getItem(int position) {
		return seriesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_search_series, parent, false);
			holder.img_logo = convertView.findViewById(R.id.img_search_series_logo);
			holder.tv_name = convertView.findViewById(R.id.tv_search_series_name);
			holder.tv_brand = convertView.findViewById(R.id.tv_search_series_brand);
			convertView.setTag(holder);
		} else {
			// A recycled row gets its holder back from the tag instead of searching the layout
			// again. Every holder field is then rewritten below for the new position.
			holder = (ViewHolder) convertView.getTag();
		}
		CarSerieOfFilt serie = seriesList.get(position);
		holder.tv_name.setText(serie.getName());
		holder.tv_brand.setText(serie.getBrandName());
		ImageLoader.getInstance().displayImage(serie.getBrandImagePath(), holder.img_logo, options);
		return convertView;
	}
}
