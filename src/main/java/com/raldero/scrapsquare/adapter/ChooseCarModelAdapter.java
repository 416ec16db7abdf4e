/*
 * Lists car models grouped by displacement, each row showing year and name, with a displacement
 * header on the first model of each group. Instead of recycling, it keeps one inflated row per
 * position in a SparseArray for the adapter's lifetime and ignores convertView, so each position
 * always gets back the same view object. The vote picture is hidden and made unclickable on every
 * call.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.CarModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ChooseCarModelAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private final String TAG = ChooseCarModelAdapter.class.getName();

	class ItemView {
		public TextView titleTextView;
		public TextView commonTitleName;
		public ImageView vote_pic;
		public View line;
	}

	public ChooseCarModelAdapter(Context mContext,
			List<CarModel> modelList, String ui_Source) {
		this.mContext = mContext;
		this.modelList = modelList;
		ui_Sources = ui_Source;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
	}

	private List<CarModel> modelList;
	private Context mContext;
	private String ui_Sources = "";
	/**
	 * Maps position to row view; entries are only added and never removed here, so a position
	 * keeps its first view for as long as the adapter lives.
	 */
	private SparseArray<View> sparseArray = new SparseArray<View>();

	@Override
	public int getCount() {
		// modelList must be non-null, because it is not checked here.
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		return modelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 排量: the displacement header is shown only for the first model of each
	 * displacement group. Views are cached per position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemView itemView = null;
		// A position seen before gets its cached view and holder; the convertView offered by the
		// list is not used on either branch.
		if (sparseArray.get(position) == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_car_model_listview_item, null);
			itemView.titleTextView = convertView
					.findViewById(R.id.tv_activity_carseriesofbrand_lv_item_catalog);
			itemView.commonTitleName = convertView
					.findViewById(R.id.commonTitleName);
			itemView.line = convertView.findViewById(R.id.line);
			itemView.vote_pic = convertView
					.findViewById(R.id.vote_pic);
			convertView.setTag(itemView);
			sparseArray.put(position, convertView);
		} else {
			itemView = (ItemView) sparseArray.get(position).getTag();
		}

		CarModel carModel = modelList.get(position);

		// The header shows when the displacement differs from the previous model's: displacements
		// 1.5, 1.5, 2.0 show headers at positions 0 and 2, reading 1.5T and 2.0T. equals is called
		// on the current displacement, so it must be non-null.
		if (position == 0
				|| (position != 0 && !carModel.getDisplacement().equals(
						modelList.get(position - 1).getDisplacement()))) {
			itemView.titleTextView.setVisibility(View.VISIBLE);
			itemView.titleTextView.setText(carModel.getDisplacement()
					+ "T");
			itemView.line.setVisibility(View.VISIBLE);
		} else {
			itemView.titleTextView.setVisibility(View.GONE);
			itemView.line.setVisibility(View.GONE);
		}
		// Hidden but still taking space, and made unclickable; the listener attached below has an
		// empty body.
		itemView.vote_pic.setVisibility(View.INVISIBLE);
		itemView.vote_pic.setClickable(false);
		itemView.commonTitleName.setText(carModel.getYearName() + "款 "
				+ carModel.getName());
		itemView.vote_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Returns the cached view for this position, which on the first branch is the view just
		// inflated.
		return sparseArray.get(position);
	}

}
