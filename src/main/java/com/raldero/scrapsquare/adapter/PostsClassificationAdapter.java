/*
 * Binds PostsBean posts into posts_listview_item rows showing an avatar, a name, a relative time,
 * the title or content, and comment, praise and click counts. Tapping an avatar sends a message
 * with the poster's id to the handler passed to the constructor. Images load through the shared
 * ImageLoader instance, with display options built once in the constructor.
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

public class PostsClassificationAdapter extends BaseAdapter {

    private final String TAG = PostsClassificationAdapter.class.getName();

    private Context mContext;

    private List<PostsBean> postList;
    private Handler mhandler;

    // 缓存图片
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public PostsClassificationAdapter(Context context, List<PostsBean> data, Handler mHandler) {
	this.mContext = context;
	this.postList = data;
	this.mhandler = mHandler;

	// 初始化图片缓存
	imageLoader = ImageLoader.getInstance();
	// pic_chaifuwu_default is used for an empty URI, a failed load and the loading state. Bitmaps
	// are cached in memory and on disk, downsampled by a power of two, and faded in over 200 ms.
	options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
		.showImageOnFail(R.drawable.pic_chaifuwu_default)
		.showImageOnLoading(R.drawable.pic_chaifuwu_default)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new FadeInBitmapDisplayer(200)).build();
    }

    /**
     * Only the reference is replaced. getCount calls size() with no null check, so data must not
     * be null.
     */
    public void setData(List<PostsBean> data) {
	this.postList = data;
    }

    @Override
    public int getCount() {
	return postList.size();
    }

    @Override
    public Object getItem(int position) {
	return postList.get(position);
    }

    @Override
    public long getItemId(int position) {
	// The id is the position, so it is not tied to a particular post.
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

	ItemView item;
	// A fresh row inflates posts_listview_item and caches its seven views in an ItemView tag; a
	// recycled row takes them from the tag.
	if (convertView == null) {
	    item = new ItemView();
	    convertView = LayoutInflater.from(mContext).inflate(
		    R.layout.posts_listview_item, null);
	    item.user_head_pic = convertView
		    .findViewById(R.id.user_head_pic);
	    item.user_name = convertView.findViewById(R.id.user_name);
	    item.time_release = convertView
		    .findViewById(R.id.time_release);
	    item.content_posts = convertView
		    .findViewById(R.id.content_posts);
	    item.praise_text = convertView
		    .findViewById(R.id.praise_text);
	    item.content_comment = convertView
		    .findViewById(R.id.content_comment);
	    item.watch_comment_num = convertView
		    .findViewById(R.id.watch_comment_num);
	    convertView.setTag(item);
	} else {
	    item = (ItemView) convertView.getTag();
	}
	// An out-of-range position skips all binding, and the row is returned as inflated or recycled.
	if (position <= postList.size() - 1) {
	    PostsBean post = postList.get(position);

	    // 处理用户头像
	    if (!post.getUserIcon().equals("")) {
		imageLoader.displayImage(post.getUserIcon(),
			item.user_head_pic, options);
	    } else {
		imageLoader.displayImage("drawable://" + R.drawable.pic_chaifuwu_default, item.user_head_pic,
			options);
	    }

	    // 处理用户名字
	    if (!post.getUserName().equals("")) {
		item.user_name.setText(post.getUserName());
	    }

	    // 处理时间
	    if (!post.getcTime().equals("")) {
		item.time_release.setText(StringUtils.flushTime(post
			.getcTime()));
	    }
	    // 处理发表内容
	    if (!post.getTitle().equals("")) { // 判读用户是否又标题，有就设置上去，没有就空着
		// The title wins over the content. For example, a title "" and content "Hi" shows "Hi",
		// while a title "A" and content "Hi" shows "A".
		item.content_posts.setText(post.getTitle());
	    } else if (!post.getContent().equals("")) { // 判读用户是否有内容，有就设置上去，没有就空着
		item.content_posts.setText(post.getContent());
	    }
	    if (!post.getCommentNum().equals("")) { // 判读评论数量是否为空
		// For example, a count of "5" shows "5评论".
		item.content_comment.setText(post
			.getCommentNum() + "评论");
	    
	    }
	    // 判断赞的数量是否为空
	    if (!post.getPraiseNum().equals("")) {
		item.praise_text.setText(post.getPraiseNum() + "赞");
	    }

	    // 判断点击数量是否为空
	    if (!post.getClickNum().equals("")) {
		// For example, "30" shows "30浏览", and an empty click count falls back to "0浏览".
		item.watch_comment_num.setText(post
			.getClickNum() + "浏览");
	    } else {
		item.watch_comment_num.setText("0浏览");
	    }
	    // A new listener is set on every bind, so a recycled row reports its current position. The
	    // click sends what=11 with the user id, read from postList at click time.
	    item.user_head_pic.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		    // 点击头像获取其他用户的信息
		    Message msg = new Message();
		    msg.what = 11;
		    msg.obj = postList.get(position).getUserId();
		    mhandler.sendMessage(msg);
		}
	    });
	}

	return convertView;

    }

    /**
     * Holds the row's views so findViewById runs only when a row is inflated.
     */
    class ItemView { // 自定义控件集合

	public CircleImageView user_head_pic;

	public TextView user_name;

	public TextView time_release;

	public TextView content_posts;
	
	public TextView praise_text;
	
	public TextView content_comment;
	
	public TextView watch_comment_num;

    }
}
