/*
 * Supplies the rows of an Android list of topics. Each row shows the topic's image, its title, an
 * empty period label and its post count. Rows are reused: a holder with the row's views is kept in
 * the row's tag, so later binds skip the view lookups. The constructor fixes the image width once
 * from the screen width and builds one image-loading option set that every row shares. setData
 * swaps the backing list, and getCount, getItem and getView all read whichever list is current.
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
import com.raldero.scrapsquare.bean.WonderfulTopicBean;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class WonderfulTopicListviewAdapter extends BaseAdapter {
	
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<WonderfulTopicBean> topicList;
	
	private final String TAG = WonderfulTopicListviewAdapter.class.getName();
	private int picWidth=0;
	private Handler mhandler;

	public WonderfulTopicListviewAdapter(Context context,
			List<WonderfulTopicBean> topicList,Handler mhandler) {
		this.mContext = context;
		this.topicList = topicList;
		this.mhandler = mhandler;
	
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
		.showImageOnFail(R.drawable.pic_chaifuwu_default)
		.showImageOnLoading(R.drawable.pic_chaifuwu_default)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new FadeInBitmapDisplayer(200)).build();
		// The width is computed once, as 37.5% of the screen width truncated to an int. For
		// example, a 1080 px screen gives 405 px.
		this.picWidth=(int)(ScreenUtils.getScreenWidth(context)*0.375);
	}
	
	/**
	 * Only the list reference is replaced. Callers still have to notify the adapter before the
	 * list redraws with the new data.
	 */
	public void setData(List<WonderfulTopicBean> topics){
		this.topicList = topics;
	}

	@Override
	public int getCount() {
		// topicList must be non-null for as long as the list view queries the adapter.
		return topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow the position and not the topic when the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// A new row is inflated only when there is no recycled view to reuse. The holder is stored
		// in the tag so recycled rows can be bound without calling findViewById again.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wonderful_topic_listview_item, null);
			itemView.img_dismantling_item= convertView.findViewById(R.id.img_dismantling_item);
			itemView.tv_dismantling_item_title= convertView.findViewById(R.id.tv_dismantling_item_title);
			itemView.tv_dismantling_item_period= convertView.findViewById(R.id.tv_dismantling_item_period);
			itemView.tv_dismantling_item_score= convertView.findViewById(R.id.tv_dismantling_item_score);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		
		// The cast only works if the image's parent in the row layout is a RelativeLayout. The
		// size is set again on every bind, so recycled rows always get the same dimensions.
		RelativeLayout.LayoutParams linearParams_line1 =(RelativeLayout.LayoutParams) itemView.img_dismantling_item.getLayoutParams();
		linearParams_line1.width=picWidth;
		// The height is two thirds of the width, and the division happens before the
		// multiplication. For example, 405/3 = 135 and 135*2 = 270.
		linearParams_line1.height=picWidth/3*2;
		itemView.img_dismantling_item.setLayoutParams(linearParams_line1);
		WonderfulTopicBean topic = topicList.get(position);
		imageLoader.displayImage(topic.getImgUrl(), itemView.img_dismantling_item, options);
		itemView.tv_dismantling_item_title.setText(topic.getName());//标题
		// Cleared on every bind so that a recycled row never keeps text from an earlier topic.
		itemView.tv_dismantling_item_period.setText("");//期数
		itemView.tv_dismantling_item_score.setText(topic.getNoteNum()+"个帖子");//帖子数
		return convertView;
	}

	/**
	 * Holds the four views of one row so that rebinding a recycled row needs no new lookups.
	 */
	class ItemView {
		public ImageView img_dismantling_item;
		public TextView tv_dismantling_item_title;
		public TextView tv_dismantling_item_period;
		public TextView tv_dismantling_item_score;
	}

}
