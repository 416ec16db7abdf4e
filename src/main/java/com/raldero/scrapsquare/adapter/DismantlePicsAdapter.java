/*
 * Grid adapter for dismantling photos: each cell is the inflated item layout used directly as an
 * ImageView, and Universal Image Loader fills it asynchronously from the Img's imgUrl.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.DismantlePics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 拆车组图的图片网格
 */
public class DismantlePicsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DismantlePics.Img> imgList;
	private DisplayImageOptions options;

	public DismantlePicsAdapter(Context mContext, List<DismantlePics.Img> imgList) {
		mInflater = LayoutInflater.from(mContext);
		this.imgList = imgList;
		// One option set serves every cell: the default picture stands in while loading, for an
		// empty URL and on failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_dismantle_pics, parent, false);
		}
		// The cast requires item_dismantle_pics to have an ImageView as its root view.
		ImageLoader.getInstance().displayImage(imgList.get(position).getImgUrl(),
				(ImageView) convertView, options);
		return convertView;
	}
}
