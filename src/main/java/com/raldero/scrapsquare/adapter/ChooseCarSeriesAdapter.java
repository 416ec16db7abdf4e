/*
 * List adapter for a brand's car series that reuses row views through a ViewHolder kept in the
 * view tag. Each row shows the series name and its company name, but the company label appears
 * only where the company changes. Rows must therefore arrive grouped by company, with companyId
 * already filled in by DataCarSeriesOfBrand.Company.setCarSeriesCompany.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.CarSerie;

import java.util.List;

/**
 * 品牌下的车系，按厂商分组；厂商名称只显示在每组第一行
 */
public class ChooseCarSeriesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CarSerie> seriesList;

	static class ViewHolder {
		public TextView tv_company;
		public TextView tv_name;
	}

	public ChooseCarSeriesAdapter(Context mContext, List<CarSerie> seriesList) {
		mInflater = LayoutInflater.from(mContext);
		this.seriesList = seriesList;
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
			convertView = mInflater.inflate(R.layout.item_choose_car_series, parent, false);
			holder.tv_company = convertView.findViewById(R.id.tv_car_series_company);
			holder.tv_name = convertView.findViewById(R.id.tv_car_series_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarSerie serie = seriesList.get(position);
		holder.tv_name.setText(serie.getName());
		holder.tv_company.setText(serie.getCompanyName());
		// Header rule, e.g. companyIds [3, 3, 5]: rows 0 and 2 show the company and row 1 hides
		// it. Both branches set the visibility because a recycled row may still carry the previous
		// row's state.
		if (position == 0 || seriesList.get(position - 1).getCompanyId() != serie.getCompanyId()) {
			holder.tv_company.setVisibility(View.VISIBLE);
		} else {
			holder.tv_company.setVisibility(View.GONE);
		}
		return convertView;
	}
}
