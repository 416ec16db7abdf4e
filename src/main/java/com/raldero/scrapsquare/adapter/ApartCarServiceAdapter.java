/*
 * Feeds a list view with service entries, each row showing a picture, a title and the date part of
 * a creation time. The constructor fixes the shared image options and a picture width once from
 * the screen width. getView reuses row views through the ItemView holder kept in each view's tag,
 * resizes the picture, and asks the shared ImageLoader to fill it from the entry's URL or from a
 * bundled default drawable. The list is held by reference, so changes to it appear once the owner
 * notifies the adapter.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.ApartCarServiceBean;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ApartCarServiceAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private static final String TAG = ApartCarServiceAdapter.class.getName();
	private Handler handler;
	private List<ApartCarServiceBean.ApartCarServiceListBean> mList;
	private int picWidth = 0;

	/**
	 * Holder for the four child views of one row, stored in the row's tag so findViewById runs
	 * only once per inflated view.
	 */
	class ItemView {
		TextView interest_talk_title;
		TextView interest_talk_time;
		ImageView interest_tall_car_pic;
		ImageView video_sign_pic;
	}

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private DisplayImageOptions options;

	public ApartCarServiceAdapter(Context context,
			List<ApartCarServiceBean.ApartCarServiceListBean> List) {
		this.mContext = context;
		this.mList = List;
		mLayoutInflater = LayoutInflater.from(mContext);

		imageLoader = ImageLoader.getInstance();
		// Every load shows empty_photo while loading, for an empty URI and on failure, caches in
		// memory and on disk, subsamples by powers of two and fades in over 200 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		// Three eighths of the screen width, so a 1080-pixel screen gives 405.
		picWidth = (int) (ScreenUtils.getScreenWidth(mContext) * 0.375);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.interest_talk_listview_item, null);

			itemView.interest_talk_title = convertView
					.findViewById(R.id.interest_talk_title);
			itemView.interest_talk_time = convertView
					.findViewById(R.id.interest_talk_time);
			itemView.interest_tall_car_pic = convertView
					.findViewById(R.id.interest_tall_car_pic);
			itemView.video_sign_pic = convertView
					.findViewById(R.id.video_sign_pic);
			convertView.setTag(itemView);
		}

		else {
			itemView = (ItemView) convertView.getTag();
		}
		// picture is sized to picWidth with a 3:2 aspect ratio
		FrameLayout.LayoutParams linearParams_line3 = (FrameLayout.LayoutParams) itemView.interest_tall_car_pic
				.getLayoutParams();
		// Division comes first, so 405 gives 135 * 2 = 270, while a width of 401 gives 133 * 2 =
		// 266.
		linearParams_line3.height = picWidth / 3 * 2;
		linearParams_line3.width = picWidth;
		itemView.interest_tall_car_pic.setLayoutParams(linearParams_line3);
		// Rows in this list never show the video marker.
		itemView.video_sign_pic.setVisibility(View.GONE);
		ApartCarServiceBean.ApartCarServiceListBean datas = mList.get(position);

		if (datas.getImgUrl() != null) {
			imageLoader.displayImage(datas.getImgUrl(),
					itemView.interest_tall_car_pic, options);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.pic_chaifuwu_default,
					itemView.interest_tall_car_pic, options);
		}

		if (datas.getName() != null) {
			itemView.interest_talk_title.setText(datas.getName());
		}

		// Only the text before the first space is shown, so a value written as day, space, clock
		// time shows just the day part; a value without a space is shown whole.
		if (!datas.getcTime().equals("")) {
			String[] time_Data = datas.getcTime().split(" ");
			itemView.interest_talk_time.setText(time_Data[0]);
		}

		return convertView;
	}

}
