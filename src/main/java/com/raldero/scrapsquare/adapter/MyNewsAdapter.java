/*
 * Builds message-list rows with the sender's avatar and name, an optional quoted title, optional
 * comment text, a relative time and a type-dependent action line. Unlike a recycling adapter, it
 * ignores the recycled view and keeps one inflated row per position in a SparseArray, so each
 * position's row is built once and rebound on every call. Rows whose action line is tagged 1
 * report taps to the handler given at construction, as message what 11 with the position as obj.
 * What happens next is decided by whoever owns that handler.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.MyNewsBean;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MyNewsAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = MyNewsAdapter.class.getName();
	private LayoutInflater mLayoutInflater;
	private List<MyNewsBean> mList;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Receives the click messages sent from the action line; it is supplied by the constructor and
	 * not checked here.
	 */
	private Handler handler;
	/**
	 * Maps each position to its row view. Entries are added but never removed in this class, so
	 * after setData a position keeps its old row object, which is then rebound with the new bean's
	 * data.
	 */
	private SparseArray<View> sparseArray = new SparseArray<View>();

	public MyNewsAdapter(Context context, List<MyNewsBean> List, Handler handler) {
		mContext = context;
		mList = List;
		this.handler = handler;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp).showImageOnFail(R.drawable.icon_defaultavatar_44dp)
				.showImageOnLoading(R.drawable.icon_defaultavatar_44dp).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(200)).build();
	}
	public void setData(List<MyNewsBean> List){
		mList = List;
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
		// Item views are cached per position instead of being recycled
		if (sparseArray.get(position) == null) {
			final  ItemView itemView = new ItemView();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.my_news_listview_item, null);
			itemView.posts_content = convertView.findViewById(R.id.posts_content);
			itemView.reply_content = convertView.findViewById(R.id.reply_content);
			itemView.reply_time = convertView.findViewById(R.id.reply_time);
			itemView.reply_more = convertView.findViewById(R.id.reply_more);
			itemView.user_name = convertView.findViewById(R.id.user_name);
			itemView.user_head_pic = convertView.findViewById(R.id.user_head_pic);
			itemView.post_reply_layout = convertView.findViewById(R.id.post_reply_layout);
			convertView.setTag(itemView);
			sparseArray.put(position, convertView);
		} else {
			convertView = sparseArray.get(position);
		}
		// The tag is read after either branch, so fresh and cached rows bind through the same
		// holder.
		ItemView itemView = (ItemView) convertView.getTag();
		final MyNewsBean datas = mList.get(position);
		if (datas.getUserIcon() != null) {
			imageLoader.displayImage(datas.getUserIcon(), itemView.user_head_pic, options);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp, itemView.user_head_pic, options);
		}
		// The name and the time are written only when non-null, so otherwise the cached row keeps
		// its previous text for those fields.
		if (datas.getUserName() != null) {
			itemView.user_name.setText(datas.getUserName());
		}
		// A non-empty title fills and shows the quoted block; an empty title hides the whole
		// block.
		if (!datas.getTitle().equals("")) {
			itemView.reply_content.setText(datas.getTitle());
			itemView.post_reply_layout.setVisibility(View.VISIBLE);
		}else {
			itemView.post_reply_layout.setVisibility(View.GONE);
		}
		// The comment goes into the body only when it is non-empty and the type is not "6",
		// because type 6 shows its comment in the action line instead. The non-short-circuit &
		// evaluates both sides every time.
		boolean isReplyContent =  (!datas.getComment().equals("")) & !datas.getType().equals("6");
		if (isReplyContent) {
			itemView.posts_content.setText(datas.getComment());
			itemView.posts_content.setVisibility(View.VISIBLE);
		} else {
			itemView.posts_content.setVisibility(View.GONE);
		}
		if (datas.getcTime() != null) {
			itemView.reply_time.setText(StringUtils.flushTime(datas.getcTime()));
		}
		// Types 1 and 2 make the action line a red, clickable link tagged 1. Types 3, 4 and 5 show
		// a blue count of likes, shares or saves tagged 2, with an empty count shown as 0. Type 6
		// is red, tagged 2 and shows the comment. Any other or empty type leaves the action line
		// as it was.
		if (!datas.getType().equals("")) {
			if (datas.getType().equals("1")) {
				itemView.reply_more.setTextColor(mContext.getResources().getColor(R.color.red_colors));
				itemView.reply_more.setText("更多评论>");
				itemView.reply_more.setClickable(true);
				itemView.reply_more.setTag(1);
			} else if (datas.getType().equals("2")) {
				itemView.reply_more.setTextColor(mContext.getResources().getColor(R.color.red_colors));
				itemView.reply_more.setText("更多回复>");
				itemView.reply_more.setClickable(true);
				itemView.reply_more.setTag(1);
			} else if (datas.getType().equals("3")) {
				itemView.reply_more.setTextColor(mContext.getResources().getColor(R.color.blue_colors));
				if(!datas.getNum().equals("")){
				itemView.reply_more.setText(datas.getNum()+ "人赞了我的帖子");
				} else{
					itemView.reply_more.setText("0人赞了我的帖子");
				}
				itemView.reply_more.setClickable(false);
				itemView.reply_more.setTag(2);
			} else if (datas.getType().equals("4")) {
				itemView.reply_more.setTextColor(mContext.getResources().getColor(R.color.blue_colors));
				if(!datas.getNum().equals("")){
				itemView.reply_more.setText(datas.getNum() + "人转发了我的帖子");
				}else{
					itemView.reply_more.setText("0人转发了我的帖子");
				}
				itemView.reply_more.setClickable(false);
				itemView.reply_more.setTag(2);
			} else if (datas.getType().equals("5")) {
				itemView.reply_more.setTextColor(mContext.getResources().getColor(R.color.blue_colors));
				if(!datas.getNum().equals("")){
				itemView.reply_more.setText(datas.getNum() + "人收藏了我的帖子");
				}else {
					itemView.reply_more.setText("0人收藏了我的帖子");
				}
				itemView.reply_more.setClickable(false);
				itemView.reply_more.setTag(2);
			}else if (datas.getType().equals("6")) {
				itemView.reply_more.setTextColor(mContext.getResources().getColor(R.color.red_colors));
				itemView.reply_more.setText(datas.getComment());
				itemView.reply_more.setClickable(false);
				itemView.reply_more.setTag(2);
			}
		}
		
		// The listener is replaced on every bind and captures this bind's position. The tag is
		// checked at click time: the Integer 1 set above turns into the string "1", so only tag-1
		// rows send a message.
		itemView.reply_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getTag() != null && v.getTag().toString().equals("1")) {
					Message msg = new Message();
					msg.what = 11;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			}
		});
		// Returns the cached row, which is the same object as convertView after either branch.
		return sparseArray.get(position);
	}

	class ItemView {
		TextView posts_content;
		TextView reply_content;
		TextView reply_time;
		TextView user_name;
		TextView reply_more;
		CircleImageView user_head_pic;
		LinearLayout post_reply_layout;
	}
}
