/*
 * Binds a list of PostsBean posts into rows of other_person_center_listview_item, each showing an
 * avatar, a name, a relative time, the content, praise and comment counts and a review-status tag.
 * The ui_Source string given to the constructor sets per-row behaviour. "MYPOSTS" shows the status
 * tag. "MYCOLLECT" makes the avatar clickable, which sends a what=401 message carrying the
 * poster's user id to the given handler. Images load through the shared ImageLoader instance with
 * options built once in the constructor.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.PostsBean;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 他人发帖历史记录Adapter
 */
public class OtherPersonCenterAdapter extends BaseAdapter {

	private static final String TAG = OtherPersonCenterAdapter.class.getName();

	private Context mContext;
	private Handler handler;
	private LayoutInflater mLayoutInflater;
	private List<PostsBean> mList;

	/**
	 * Compared with "MYPOSTS" and "MYCOLLECT" on every bind. Any other value hides the status tag
	 * and sets no avatar listener. It must not be null, since equals is called on it.
	 */
	private String ui_Source = "";// 页面来源
	private Handler mhandler;

	// 图片缓存
	private DisplayImageOptions options;
	private ImageLoader imageLoader ;

	public OtherPersonCenterAdapter(Context context, List<PostsBean> List,
			String ui_Source, Handler handler) {
		this.mContext = context;
		this.mList = List;
		this.ui_Source = ui_Source;
		this.mhandler = handler;
		mLayoutInflater = LayoutInflater.from(context);

		// 初始化图片库
		imageLoader = ImageLoader.getInstance();
		// The default avatar is shown for an empty URI, for a failed load and while loading.
		// Bitmaps are cached in memory and on disk, downsampled by a power of two, and faded in
		// over 200 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
				.showImageOnFail(R.drawable.icon_defaultavatar_44dp)
				.showImageOnLoading(R.drawable.icon_defaultavatar_44dp)
				.cacheInMemory(true) 
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
	}

	/**
	 * Only swaps the list reference. The adapter is not notified here, so the caller calls
	 * notifyDataSetChanged to redraw.
	 */
	public void setData(List<PostsBean> mLists) {
		this.mList = mLists;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : (PostsBean) mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when setData replaces the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemView item;
		// A fresh row inflates the layout once and caches its seven views in an ItemView tag; a
		// recycled row reads them back without findViewById.
		if (convertView == null) {
			item = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.other_person_center_listview_item, null);
			item.user_name = convertView.findViewById(R.id.user_name);
			item.time_release = convertView.findViewById(R.id.time_release);
			item.content_posts = convertView.findViewById(R.id.content_posts);
			item.comment_num = convertView.findViewById(R.id.comment_num);
			item.parise_num = convertView.findViewById(R.id.parise_num);
			item.check_result = convertView.findViewById(R.id.check_result);
			item.user_head_pic = convertView.findViewById(R.id.user_head_pic);

			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}

		// Each getter below is compared with "" through equals, so every field used must be
		// non-null.
		PostsBean datas = mList.get(position);

		// 判读用户头像是否为空，为空显示默认头像
		if (!datas.getUserIcon().equals("")) {
			imageLoader.displayImage(datas.getUserIcon(),item.user_head_pic, options);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp,item.user_head_pic, options);
		}

		// 判断用户名字是否为空
		if (!datas.getUserName().equals("")) {
			item.user_name.setText(datas.getUserName());
		}

		// 判断时间是否为空
		if (!datas.getcTime().equals("")) {
			item.time_release.setText(StringUtils.flushTime(datas.getcTime()));
		}
		if (!datas.getContent().equals("")) {
			item.content_posts.setText(datas.getContent());
		}

		// 判断赞的数量是否为空
		if (!datas.getPraiseNum().equals("")) {
			// For example, a praise count of "12" shows "12赞", and an empty count shows "0赞".
			item.parise_num.setText(datas.getPraiseNum() + "赞");
		} else {
			item.parise_num.setText("0赞");
		}
		
		// 判断评论的数量是否为空
		if (!datas.getCommentNum().equals("")) {
			item.comment_num.setText(datas.getCommentNum() + "评论");
		} else {
			item.comment_num.setText("0评论"); 
		}
		
        // Status codes: "1" shows a blue in-review tag, "0" a green passed tag and "3" a red
        // rejected tag.
        if (datas.getStatus().equals("1")) {
			item.check_result.setText("审核中");
			item.check_result.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.text_blue_shape));
			item.check_result.setTextColor(mContext.getResources().getColor(
					R.color.blue_colors));

		} else if (datas.getStatus().equals("0")) {
			item.check_result.setText("审核通过");
			item.check_result.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.text_green_shape));
			item.check_result.setTextColor(mContext.getResources().getColor(
					R.color.check_text_colors));
		} else if(datas.getStatus().equals("3")) {
			item.check_result.setText("审核未通过");
			item.check_result.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.text_red_shape));
			item.check_result.setTextColor(mContext.getResources().getColor(
					R.color.red_colors));
		}
        
        if(ui_Source.equals("MYPOSTS")){
        	item.check_result.setVisibility(View.VISIBLE);
        }else{
        	item.check_result.setVisibility(View.GONE);
        }
        
        if(ui_Source.equals("MYCOLLECT")){
        	item.user_head_pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The user id is read from mList at click time by the captured position, so
					// after setData it comes from the new list at that index.
					Message msg = new Message();
					msg.obj = mList.get(position).getUserId();
					msg.what = 401;
					mhandler.sendMessage(msg);
				}
			});
        }
		return convertView;
	}

	/**
	 * Holds the row's view references so lookups happen only when a row is inflated.
	 */
	class ItemView { // 自定义控件集合
		TextView user_name;
		TextView time_release;
		TextView content_posts;
		TextView comment_num;
		TextView parise_num;
		TextView check_result;
		CircleImageView user_head_pic;
	}

}
