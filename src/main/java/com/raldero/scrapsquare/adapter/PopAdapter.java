/*
 * Lists the names of DismantlePics.ImageSet entries, one item_popup row each. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.DismantlePics;
import com.raldero.scrapsquare.utils.LogUtils;

import java.util.List;

public class PopAdapter extends BaseAdapter{
	
	private LayoutInflater  mInflater;
	private List<DismantlePics.ImageSet>  imgSetList;
	
	public PopAdapter(Context mContext, List<DismantlePics.ImageSet>  imgSetList) {
		this.mInflater = LayoutInflater.from(mContext);
		this.imgSetList = imgSetList;
	}
    
	/**
	 * 返回列表中选项的数量
	 */
	@Override
	public int getCount() {		
		// There is no null check, so the list passed to the constructor must be non-null.
		return imgSetList.size();
	}
	
	/**
	 * 根据position返回imgSetList数据中的相应的项内容
	 */
	@Override
	public Object getItem(int position) {
		return imgSetList.get(position);
	}
	
	/**
	 * 返回position代表具体项的id
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	
	/**
	 * 视图的展现该方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder  viewHolder = null;
		// Only a new row inflates item_popup and looks up its text view. A recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			//新建一个view，由item_popup指明view的格式
			convertView = mInflater.inflate(R.layout.item_popup, null);
			
			viewHolder.tv_content = convertView.findViewById(R.id.tv_item_popup_context);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every bind, so a recycled row always shows the name at its current
		// position.
		viewHolder.tv_content.setText(imgSetList.get(position).getName());
		
		LogUtils.e("111111111111111",position+"");
		
		return convertView;
	}
	
	static class ViewHolder{
		public TextView  tv_content;
	}
	
}
