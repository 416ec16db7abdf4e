/*
 * Binds a list of InterestTalkBean items into rows that show a picture, a title and a date, for
 * either an article or a video listing. The constructor works out the row picture width from the
 * screen width and builds one image-loading configuration that every row shares. getView then
 * reuses a recycled row's views, resizes the picture, shows or hides the video marker according to
 * the mode string, and fills the fields from the bean at that position. The list reference is kept
 * exactly as it was passed in.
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
import com.raldero.scrapsquare.bean.InterestTalkBean;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class InterestTalkAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = InterestTalkAdapter.class.getName();
	private LayoutInflater mLayoutInflater;
	private List<InterestTalkBean> mList;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Handler handler;
	/**
	 * Mode string from the caller: only "article" and "video" change the video marker, and any
	 * other value leaves the marker as the recycled row last had it.
	 */
	private String video_or_article = ""; 
    private int picWidth = 0;

	public InterestTalkAdapter(Context context, List<InterestTalkBean> List, String article_video) {
		mContext = context;
		mList = List;
		video_or_article = article_video;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Missing, failed and still-loading images all show the same placeholder; bitmaps are
		// cached in memory and on disk and fade in over 200 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(200)).build();
		// The picture width is 37.5% of the screen width, truncated to an int, so a 1080-pixel
		// screen gives 405.
		picWidth = (int)(ScreenUtils.getScreenWidth(mContext)*0.375);
	}

	public int getCount() {
		return ((mList == null) ? 0 : mList.size());
	}

	public Object getItem(int position) {
		return ((mList == null) ? null : mList.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemView itemView;
		// A new row stores its looked-up views in an ItemView tag, so findViewById runs only once
		// per inflated row and recycled rows read the holder back.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.interest_talk_listview_item, null);
			itemView.interest_talk_title = convertView.findViewById(R.id.interest_talk_title);
			itemView.interest_talk_time = convertView.findViewById(R.id.interest_talk_time);
			itemView.interest_tall_car_pic = convertView.findViewById(R.id.interest_tall_car_pic);
		    itemView.video_sign_pic = convertView.findViewById(R.id.video_sign_pic);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		FrameLayout.LayoutParams linearParams_line3 = (FrameLayout.LayoutParams) itemView.interest_tall_car_pic.getLayoutParams();
		// The height is two thirds of the width, with the integer division done first: 405 / 3 * 2
		// = 270, while a width of 400 gives 133 * 2 = 266.
		linearParams_line3.height = picWidth / 3 * 2;
		linearParams_line3.width = picWidth;
		itemView.interest_tall_car_pic.setLayoutParams(linearParams_line3);
		if (video_or_article.equals("article")) {
			itemView.video_sign_pic.setVisibility(View.GONE);
		} else if (video_or_article.equals("video")) {
			itemView.video_sign_pic.setVisibility(View.VISIBLE);
		}
		InterestTalkBean datas = mList.get(position);
		if (datas.getImgUrl() != null) {
			imageLoader.displayImage(datas.getImgUrl(), itemView.interest_tall_car_pic, options);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.pic_chaifuwu_default, itemView.interest_tall_car_pic, options);
		}
		if (datas.getTitle() != null) {
			itemView.interest_talk_title.setText(datas.getTitle());
		} else {
			itemView.interest_talk_title.setText("");
		}
		// Only the text before the first space is shown, so a value "A B" displays "A"; a value
		// with no space is shown whole.
		if (!datas.getcTime().equals("")) {
			String[] time_Data = datas.getcTime().split(" ");
			itemView.interest_talk_time.setText(time_Data[0]);
		} else {
			itemView.interest_talk_time.setText("");
		}
		return convertView;
	}

	class ItemView {
		TextView interest_talk_title;
		TextView interest_talk_time;
		ImageView interest_tall_car_pic;
		ImageView video_sign_pic;
	}
}
