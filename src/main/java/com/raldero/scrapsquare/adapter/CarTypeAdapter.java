/*
 * Lists car series, each row with a picture, model name, term number and score, while the row's
 * extra text field is hidden. Child views are looked up through ViewHolderUtils on every call, and
 * images go through the ImageLoader singleton using options built once in the constructor. The
 * picture is given a fixed 3:2 box derived from the screen width.
 */
package com.raldero.scrapsquare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.DismantleCarType;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.ViewHolderUtils.ViewHolderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 
 * @summary 车系适配器.
 */
public class CarTypeAdapter extends BaseAdapter {

	private List<DismantleCarType> carTypes;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private int picWidth;

	public CarTypeAdapter(Context mContext, List<DismantleCarType> modelList) {
		mInflater = LayoutInflater.from(mContext);
		carTypes = modelList;
		// Loading, empty-URI and failed images all show the default series picture; the view is
		// not cleared before a new load, results are cached in memory and on disk, EXIF
		// orientation is honoured and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		picWidth = (int) (ScreenUtils.getScreenWidth(mContext) * 0.375);

	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getView is never reached for it.
		return carTypes != null && !carTypes.isEmpty() ? carTypes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No null check here; callers must only pass positions below getCount.
		return carTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		TextView title;
		TextView context;
		TextView period;
		TextView score;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_dismantling, null);
		}
		// Lookups go through ViewHolderUtils on each call instead of a holder class kept in this
		// adapter.
		img = (ImageView) ViewHolderUtils.get(convertView, R.id.img_dismantling_item);
		title = (TextView) ViewHolderUtils.get(convertView,
				R.id.tv_dismantling_item_title);
		context = (TextView) ViewHolderUtils.get(convertView,
				R.id.tv_dismantling_item_context);
		period = (TextView) ViewHolderUtils.get(convertView,
				R.id.tv_dismantling_item_period);
		score = (TextView) ViewHolderUtils.get(convertView,
				R.id.tv_dismantling_item_score);
		title.setText(carTypes.get(position).getModelName());
		context.setVisibility(View.GONE);
		// Term number and score are wrapped in fixed label text before display.
		period.setText("第" + carTypes.get(position).getTerm() + "期");
		score.setText("综合评分:" + carTypes.get(position).getScore());
		ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
		layoutParams.width = picWidth;
		// Multiplying before dividing keeps one more pixel in some cases: a width of 401 gives 802
		// / 3 = 267.
		layoutParams.height = picWidth * 2 / 3;
		img.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(
				carTypes.get(position).getImgUrl(), img, options);
		return convertView;
	}

}
