/*
 * Fills a ListView with InterestGatherSourceBean items grouped into three sections, and
 * getItemTitleName picks the section for each row. Each row layout holds the views for all three
 * sections, and getView shows the one sub-layout that matches the item's section and hides the
 * other two. A section header shows only on the first row of each run of equal section names, so
 * the list must keep items of one section next to each other. Taps either start an activity
 * through mContext or send a Message to the Handler passed in, which leaves the reaction to that
 * handler's owner.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.activitys.ApartCarService;
import com.raldero.scrapsquare.activitys.ArticleDetail;
import com.raldero.scrapsquare.bean.InterestGatherSourceBean;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class FramentInterestListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<InterestGatherSourceBean> sourceList;
	private final String TAG = FramentInterestListViewAdapter.class.getName();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Handler mhandler;
	/**
	 * Width in pixels of the picture in rows of the third section, fixed once in the constructor
	 * and applied on every bind.
	 */
	private int picWidth = 0;

	public FramentInterestListViewAdapter(Context context, List<InterestGatherSourceBean> sourceList, Handler mhandler) {
		this.mContext = context;
		this.sourceList = sourceList;
		this.mhandler = mhandler;
		imageLoader = ImageLoader.getInstance();
		// The same default drawable shows while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk and fade in over 200 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default).showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		// This is three eighths of the screen width, since 9/24 reduces to 3/8. On a 1080-pixel
		// screen it gives 405, truncated to int.
		picWidth = (int) (ScreenUtils.getScreenWidth(context) * (9.0 / 24.0));
	}

	/**
	 * Only swaps the list reference, so the caller must call notifyDataSetChanged for the ListView
	 * to redraw with the new items.
	 */
	public void setData(List<InterestGatherSourceBean> sourceList) {
		this.sourceList = sourceList;
	}

	@Override
	public int getCount() {
		return sourceList.size();
	}

	@Override
	public Object getItem(int position) {
		return sourceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place and not the item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemView itemView;
		// Views are looked up once when a row is inflated and kept in its tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.frament_interest_listview_item, null);
			// item 上边的标题
			itemView.line_top = convertView.findViewById(R.id.line_top);
			itemView.content_title = convertView.findViewById(R.id.content_title);
			itemView.tv_activity_interest_lv_item_catalog = convertView
					.findViewById(R.id.tv_activity_interest_lv_item_catalog);
			itemView.title_bar_right_arrow = convertView.findViewById(R.id.title_bar_right_arrow);
			// 热门帖子的item内容显示
			itemView.wonderful_posts_layout = convertView.findViewById(R.id.wonderful_posts_layout);
			itemView.user_head_pic = convertView.findViewById(R.id.user_head_pic);
			itemView.user_name = convertView.findViewById(R.id.user_name);
			itemView.time_release = convertView.findViewById(R.id.time_release);
			itemView.content_posts = convertView.findViewById(R.id.content_posts);
			itemView.count_posts_layout = convertView.findViewById(R.id.count_posts_layout);
			itemView.count_pic = convertView.findViewById(R.id.count_pic);
			itemView.count_num = convertView.findViewById(R.id.count_num);

			// 拆服务的item内容显示
			itemView.apart_service_pic_layout = convertView.findViewById(R.id.apart_service_pic_layout);
			itemView.apart_service_pic = convertView.findViewById(R.id.apart_service_pic);
			itemView.apart_car_name = convertView.findViewById(R.id.apart_car_name);

			// 拆车趣谈的item 内容显示
			itemView.apart_car_interest_talk_layout = convertView
					.findViewById(R.id.apart_car_interest_talk_layout);
			itemView.interest_tall_car_pic = convertView.findViewById(R.id.interest_tall_car_pic);
			itemView.interest_talk_title = convertView.findViewById(R.id.interest_talk_title);
			itemView.interest_talk_time = convertView.findViewById(R.id.interest_talk_time);
			itemView.video_sign_pic = convertView.findViewById(R.id.video_sign_pic);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// 设置宽度根据屏幕大小变化
		FrameLayout.LayoutParams linearParams_line3 =


		(FrameLayout.LayoutParams) itemView.interest_tall_car_pic.getLayoutParams(); // 取控件当前的布局参数
		// Height is two thirds of the width, with the integer division done first: 405 / 3 = 135,
		// and times 2 gives 270. This runs on every bind, before the section check, so rows of
		// every section get it.
		linearParams_line3.height = picWidth / 3 * 2;
		linearParams_line3.width = picWidth;
		itemView.interest_tall_car_pic.setLayoutParams(linearParams_line3); // 使设置好的布局参数应用到控件

		// With an empty list all binding below is skipped and only the listeners are set.
		if (sourceList.size() != 0) {
			InterestGatherSourceBean sourceBean = sourceList.get(position);

			RelativeLayout.LayoutParams linearParams_line1 = (RelativeLayout.LayoutParams) itemView.line_top
					.getLayoutParams();
			// The header and the divider above it stay only when this row starts a new section
			// compared with the row just before it. Row 0 always shows its header.
			if (position != 0) {
				if (sourceList.get(position).getItemTitleName().equals(sourceList.get(position - 1).getItemTitleName())) {
					itemView.content_title.setVisibility(View.GONE);
					// A zero height collapses the divider, so consecutive rows of one section read
					// as one group.
					linearParams_line1.height = 0;
					itemView.line_top.setLayoutParams(linearParams_line1);
				} else {
					itemView.content_title.setVisibility(View.VISIBLE);
					// Gives the divider its height again for a new section, since a recycled row
					// may still carry the zero height set above.
					linearParams_line1.height = DensityUtils.px2dp(mContext, 20);
					itemView.line_top.setLayoutParams(linearParams_line1);
				}
			} else {
				itemView.content_title.setVisibility(View.VISIBLE);
			}
			// The section name picks which of the three sub-layouts shows. Each branch sets all
			// three visibilities because a recycled row may still show another section's layout.
			if (sourceList.get(position).getItemTitleName().equals("热门帖子")) {
				itemView.wonderful_posts_layout.setVisibility(View.VISIBLE);
				itemView.apart_service_pic_layout.setVisibility(View.GONE);
				itemView.apart_car_interest_talk_layout.setVisibility(View.GONE);
				// INVISIBLE hides the header arrow for this section but keeps its space in the
				// header, unlike GONE.
				itemView.title_bar_right_arrow.setVisibility(View.INVISIBLE);

				itemView.tv_activity_interest_lv_item_catalog.setText("热门帖子");
				if (sourceBean.getUserIcon() != null) {
					imageLoader.displayImage(sourceBean.getUserIcon(), itemView.user_head_pic, options);
				} else {
					imageLoader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp, itemView.user_head_pic,
							options); // 头像的默认图片
				}
				itemView.user_name.setText(sourceBean.getUserName());
				if (!sourceBean.getcTime().equals("")) {
					itemView.time_release.setText(StringUtils.flushTime(sourceBean.getcTime()));
				}
				// An empty title makes the row show the post's content instead.
				if (!sourceBean.getTitle().equals("")) {
					itemView.content_posts.setText(sourceBean.getTitle());
				} else {
					itemView.content_posts.setText(sourceBean.getContent());
				}
				// A null comment count shows as 0.
				if (sourceBean.getCommentNum() != null) {
					itemView.count_num.setText(sourceBean.getCommentNum());
				} else
					itemView.count_num.setText("0");

			} else if (sourceList.get(position).getItemTitleName().equals("拆服务")) {
				itemView.wonderful_posts_layout.setVisibility(View.GONE);
				itemView.apart_service_pic_layout.setVisibility(View.VISIBLE);
				itemView.apart_car_interest_talk_layout.setVisibility(View.GONE);
				itemView.tv_activity_interest_lv_item_catalog.setText("拆服务");
				itemView.title_bar_right_arrow.setVisibility(View.VISIBLE);
				if (sourceBean.getImgUrl() != null) {
					imageLoader.displayImage(sourceBean.getImgUrl(), itemView.apart_service_pic, options);
				} else {
					imageLoader.displayImage("drawable://" + R.drawable.pic_chaifuwu_default,
							itemView.apart_service_pic, options); // 帖子照片
				}
				if (sourceBean.getName() != null) {
					itemView.apart_car_name.setText("" + sourceBean.getName());
				} else {
					itemView.apart_car_name.setText("");
				}

			} else if (sourceList.get(position).getItemTitleName().equals("拆车趣谈")) {
				itemView.wonderful_posts_layout.setVisibility(View.GONE);
				itemView.apart_service_pic_layout.setVisibility(View.GONE);
				itemView.apart_car_interest_talk_layout.setVisibility(View.VISIBLE);
				itemView.title_bar_right_arrow.setVisibility(View.VISIBLE);
				itemView.tv_activity_interest_lv_item_catalog.setText("拆车趣谈");
				// A type of "1" shows the video badge over the picture, and any other type hides
				// it.
				if (sourceBean.getType().equals("1")) {
					itemView.video_sign_pic.setVisibility(View.VISIBLE);
				} else {
					itemView.video_sign_pic.setVisibility(View.GONE);
				}
				// Both null and empty image URLs fall back to the default picture here, while the
				// service branch above checks only for null.
				if ((sourceBean.getImgUrl() != null) && (!sourceBean.getImgUrl().equals(""))) {
					imageLoader.displayImage(sourceBean.getImgUrl(), itemView.interest_tall_car_pic, options);
				} else {
					imageLoader.displayImage("drawable://" + R.drawable.pic_chaifuwu_default,
							itemView.interest_tall_car_pic, options); // 帖子照片
				}
				// Here only a null title falls back to the content, and an empty title is shown as
				// it is.
				if (sourceBean.getTitle() != null) {
					itemView.interest_talk_title.setText(sourceBean.getTitle());
				} else {
					itemView.interest_talk_title.setText(sourceBean.getContent());
				}
				if (!sourceBean.getcTime().equals("")) {
					// Only the text before the first space is shown, so a value that holds a date
					// and a clock time shows just the date part.
					String[] time_data = sourceBean.getcTime().split(" ");
					itemView.interest_talk_time.setText(time_data[0]);
				}

			}
		}
		// Listeners are set again on every bind so that they capture this row's position. They
		// read sourceList at click time, so the list in place at that moment decides the target.
		itemView.content_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A header tap in the first section does nothing, in the second it starts
				// ApartCarService, and in the third it sends what = 11 to the handler.
				if (sourceList.get(position).getItemTitleName().equals("热门帖子")) {

				} else if (sourceList.get(position).getItemTitleName().equals("拆服务")) {
					intent.setClass(mContext, ApartCarService.class);
					mContext.startActivity(intent);
				} else if (sourceList.get(position).getItemTitleName().equals("拆车趣谈")) {
					Message msg = new Message();
					msg.what = 11;
					mhandler.sendMessage(msg);
				}
			}
		});
		itemView.apart_service_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ArticleDetail.class);
				// The extra gets the URL of the row at this position, read from the list at click time.
				intent.putExtra("3G_DETAIL_URL", sourceList.get(position).getUrl());
				mContext.startActivity(intent);
			}
		});
		itemView.user_head_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends what = 401 with this row's user id as obj, and leaves the handling to the
				// handler.
				Message msg = new Message();
				msg.obj = sourceList.get(position).getUserId();
				msg.what = 401;
				mhandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row. It is stored as the row view's tag and reused
	 * along with that view.
	 */
	class ItemView {
		public View line_top;
		public ImageView title_bar_right_arrow;
		public RelativeLayout content_title;
		public TextView tv_activity_interest_lv_item_catalog;
		public RelativeLayout wonderful_posts_layout;
		public CircleImageView user_head_pic;
		public TextView user_name;
		public TextView time_release;
		public TextView content_posts;
		public LinearLayout count_posts_layout;
		public ImageView count_pic;
		public TextView count_num;
		public FrameLayout apart_service_pic_layout;
		public ImageView apart_service_pic;
		public TextView apart_car_name;
		public RelativeLayout apart_car_interest_talk_layout;
		public ImageView interest_tall_car_pic;
		public TextView interest_talk_title;
		public TextView interest_talk_time;
		public ImageView video_sign_pic;

	}

}
