/*
 * Shows provinces as a list of names, one text row per entry, reusing row views through an
 * ItemView holder kept in the view tag. Names are displayed with the 省 character removed.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.Province_Bean;

import java.util.List;

public class Choose_City_ListView_Adapter extends BaseAdapter {
	private static final String TAG = Choose_City_ListView_Adapter.class
			.getName();
	private Handler handler;
	/**
	 * Held by reference; a null list gives zero rows and a null getItem.
	 */
	private List<Province_Bean> mProvinceList;

	class ItemView {
		TextView commonTitleName;
		ImageView rightArrow;
	}

	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public Choose_City_ListView_Adapter(Context context,
			List<Province_Bean> provinceList) {
		this.mContext = context;
		this.mProvinceList = provinceList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mProvinceList == null ? 0 : mProvinceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProvinceList == null ? null : mProvinceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) // if it's not recycled, initialize some
									// attributes
		{
			itemView = new ItemView();
			// Inflated without a parent, so the list does not apply the item root's layout params.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_city_listview_item, null);
			itemView.commonTitleName = convertView
					.findViewById(R.id.listview_item_city_name);
			itemView.rightArrow = convertView
					.findViewById(R.id.right_arrow);
			convertView.setTag(itemView);
		}

		else {
			itemView = (ItemView) convertView.getTag();
		}

		Province_Bean province = mProvinceList.get(position);
		// replace removes every occurrence of the character, not just a trailing one; names
		// without it are shown unchanged.
		if (province.getProvince().contains("省")) {
			String provinceName = province.getProvince().replace("省", "");
			itemView.commonTitleName.setText(provinceName);
		} else {
			itemView.commonTitleName.setText(province.getProvince());
		}

		return convertView;
	}

}
