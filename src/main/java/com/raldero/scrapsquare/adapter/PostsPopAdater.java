/*
 * Shows the name of each QuestionTayBean type as a row. It reuses the choose_city_listview_item
 * layout, whose listview_item_city_name text view receives the name. The right-arrow view is
 * looked up and cached but never changed here.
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
import com.raldero.scrapsquare.bean.QuestionTayBean;

import java.util.List;

public class PostsPopAdater extends BaseAdapter {

	private static final String TAG = PostsPopAdater.class.getName();
	
	private Context mContext;
	private Handler handler;
	private LayoutInflater mLayoutInflater;
	private List<QuestionTayBean> mTypeList;


	public PostsPopAdater(Context context,	List<QuestionTayBean> typeList) {
		
		this.mContext = context;
		this.mTypeList = typeList;
		mLayoutInflater = LayoutInflater.from(context);

	}

	
	@Override
	public int getCount() {
		// A null list counts as zero rows, and getItem then returns null.
		return mTypeList == null ? 0 : mTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypeList == null ? null : mTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(final int position , View convertView, ViewGroup parent) {	

		ItemView item;
		// A fresh row inflates the layout and caches both views in an ItemView tag; a recycled row
		// reads the tag back.
		if (convertView == null) {
			item = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_city_listview_item, null);
			item.commonTitleName = convertView
					.findViewById(R.id.listview_item_city_name);
			item.rightArrow = convertView
					.findViewById(R.id.right_arrow);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		
		// The name is set on every bind, so a recycled row shows its current type.
		QuestionTayBean datas = mTypeList.get(position);
		item.commonTitleName.setText(datas.getName());
		return convertView;
	}


	class ItemView { // 自定义控件集合
		TextView commonTitleName;
		ImageView rightArrow;
	}
}
