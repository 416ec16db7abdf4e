/*
 * Shows a list of area names, one text row per entry, with each row's right arrow hidden. Rows
 * reuse their views through an ItemView holder kept in the view tag, and entries are read from the
 * list passed to the constructor.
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
import com.raldero.scrapsquare.bean.AreaName_Bean;

import java.util.List;

public class ChooseAreaAdapter extends BaseAdapter {
	private static final String TAG = ChooseAreaAdapter.class
			.getName();
	private Handler handler;
	private List<AreaName_Bean> mAreaList;

	class ItemView {
		TextView commonTitleName;
		ImageView rightArrow;
	}

	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public ChooseAreaAdapter(Context context, List<AreaName_Bean> areaList) {
		this.mContext = context;
		this.mAreaList = areaList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, and getItem returns null for it.
		return mAreaList == null ? 0 : mAreaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAreaList == null ? null : mAreaList.get(position);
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

		AreaName_Bean area = mAreaList.get(position);
		itemView.commonTitleName.setText(area.getAreaName());
		// INVISIBLE rather than GONE keeps the arrow's space in the row layout.
		itemView.rightArrow.setVisibility(View.INVISIBLE);
		return convertView;
	}

}
