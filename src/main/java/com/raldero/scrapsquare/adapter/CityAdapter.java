/*
 * Lists cities with a letter header on the first city of each letter. A lazily built map from
 * letter to the index of that letter's first city, stored as a decimal string, decides which rows
 * show the header and answers getFirstPsotiton lookups. The map is created on the first getView
 * call and only gains keys afterwards.
 */
package com.raldero.scrapsquare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.City;

import java.util.HashMap;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private static final String TAG = CityAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private List<City> citys;
	private HashMap<String, String> hashMap;

	public CityAdapter(Context mContext, List<City> citys) {
		mInflater = LayoutInflater.from(mContext);
		this.citys = citys;
	}

	@Override
	public int getCount() {
		return citys == null || citys.isEmpty() ? 0 : citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_city, null);
			holder.tv_catalog = convertView
					.findViewById(R.id.catalog);
			holder.tv_name = convertView
					.findViewById(R.id.tv_carbarn_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		City city = citys.get(position);
		// Called for every row; the position argument is not used, and the scan walks the whole
		// list, adding only letters not yet present.
		HashMap<String, String> hashMap = getPositionForSection(position);
		String index = hashMap.get(city.getLetter());

		// The header shows only on a letter's first index: letters A, A, B give the map {A: "0",
		// B: "2"}, so rows 0 and 2 show headers. parseInt needs this city's letter to be in the
		// map, which the scan above ensures.
		if (Integer.parseInt(index) == position) {
			holder.tv_catalog.setVisibility(View.VISIBLE);
		} else {
			holder.tv_catalog.setVisibility(View.GONE);
		}
		// The letter is set even when the header is hidden, so the view always holds this row's
		// letter.
		holder.tv_catalog.setText(city.getLetter());
		holder.tv_name.setText(city.getCityName());
		return convertView;
	}

	final class ViewHolder {
		public TextView tv_catalog;
		public TextView tv_name;
	}

	/**
	 * Returns "-1" before any getView has built the map; afterwards it returns the stored index
	 * string, or null for a letter not in the map.
	 */
	public String getFirstPsotiton(String letter) {
		String key = "-1";
		if (hashMap != null) {
			key = hashMap.get(letter);
		}
		return key;
	}

	@SuppressLint("DefaultLocale")
	public HashMap<String, String> getPositionForSection(int position) {
		if (hashMap == null) {
			hashMap = new HashMap<String, String>();
		}
		for (int i = 0; i < getCount(); i++) {
			String sortStr = citys.get(i).getLetter();// 获取当前分类的第一个字母
			// containsKey keeps the first index seen for each letter, so later cities with the
			// same letter do not overwrite it.
			if (!hashMap.containsKey(sortStr)) {
				hashMap.put(sortStr, i + "");
			}
		}
		return hashMap;
	}
}
