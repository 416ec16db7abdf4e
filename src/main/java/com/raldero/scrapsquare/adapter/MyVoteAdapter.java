/*
 * Shows voted items as rows, each with a sized picture, a model name and a vote count. Recycled
 * rows keep their looked-up views in an ItemView tag, and the picture size is worked out once from
 * the screen width. setData only replaces the list reference.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.MyVoteBean;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MyVoteAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = MyVoteAdapter.class.getName();
	private LayoutInflater mLayoutInflater;
	private List<MyVoteBean> mList;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@SuppressWarnings("unused")
	private Handler handler;
	private int picWidth = 0;
	public MyVoteAdapter(Context context, List<MyVoteBean> List) {
		mContext = context;
		mList = List;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// The default car picture stands in for empty, failed and loading images; bitmaps are
		// cached in memory and on disk and fade in over 200 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default).showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		// The width is 37.5% of the screen width, truncated, so a 720-pixel screen gives 270.
		picWidth = (int)(ScreenUtils.getScreenWidth(mContext)*0.375);
		
	}
	public void setData(List<MyVoteBean> lists){
		mList = lists;
	}
	public int getCount() {
		return ((mList == null) ? 0 : mList.size());
	}

	public Object getItem(int position) {
		return ((mList == null) ? null : (MyVoteBean) mList.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.my_vote_listview_item, null);
			itemView.vote_num = convertView.findViewById(R.id.vote_num);
			itemView.content_title = convertView.findViewById(R.id.content_title);
			itemView.img_item = convertView.findViewById(R.id.img_item);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		RelativeLayout.LayoutParams linearParams_line3 =  (android.widget.RelativeLayout.LayoutParams) itemView.img_item.getLayoutParams();
		// The height is two thirds of the width, with integer division first: 270 / 3 * 2 = 180.
		linearParams_line3.height = picWidth/3*2;
		linearParams_line3.width = picWidth;
		itemView.img_item.setLayoutParams(linearParams_line3);
		MyVoteBean datas = mList.get(position);
		// A null URL loads the default drawable directly; an empty one goes to the loader, which
		// shows the empty-URI placeholder configured above.
		if (datas.getImgUrl() != null) {
			imageLoader.displayImage(datas.getImgUrl(), itemView.img_item, options);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.pic_chaifuwu_default, itemView.img_item, options);
		}
		// The name and the vote count are set only when non-null, so otherwise a recycled row
		// keeps the text it was last given.
		if (datas.getModelName() != null) {
			itemView.content_title.setText(datas.getModelName());
		}
		if(datas.getScore() != null){
		// The score is shown after a fixed vote-count label, for example score 7 becomes "已投票数：7".
		itemView.vote_num.setText("已投票数：" + datas.getScore());
		}
		return convertView;
	}

	class ItemView {
		TextView content_title;
		ImageView img_item;
		TextView vote_num;

	}
}
