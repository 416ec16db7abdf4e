/*
 * Binds a list of Comment objects to rows that show an avatar, a name, a quoted reply, the content
 * and a time. getView reuses row views through a holder kept in each row's tag and hides each text
 * part that has nothing to show. Taps on the reply text and on the avatar do nothing locally. Each
 * sends a Message to the Handler given at construction, and that handler's owner decides what
 * follows.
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
import com.raldero.scrapsquare.bean.Comment;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class HotCommentListviewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment> commentList;
	private final String TAG = HotCommentListviewAdapter.class.getName();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Handler mhandler;

	public HotCommentListviewAdapter(Context context, List<Comment> list,
			Handler handler) {
		this.mContext = context;
		this.commentList = list;
		mhandler = handler;
		imageLoader = ImageLoader.getInstance();
		// The default avatar serves while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk and fade in over 200 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
				.showImageOnFail(R.drawable.icon_defaultavatar_44dp)
				.showImageOnLoading(R.drawable.icon_defaultavatar_44dp)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
	}

	/**
	 * Replaces the list reference only, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void upDateData(List<Comment> commentList) {
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views are looked up once per inflated row and kept in its tag, so recycled rows skip
		// findViewById.
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hot_comment_listview_item, null);
			itemView.user_head_pic = convertView
					.findViewById(R.id.user_head_pic);
			itemView.user_name = convertView
					.findViewById(R.id.user_name);
			itemView.floor_release = convertView
					.findViewById(R.id.floor_release);
			itemView.content_posts = convertView
					.findViewById(R.id.content_posts);
			itemView.content_posts_time = convertView
					.findViewById(R.id.content_posts_time);
			itemView.reply_text = convertView
					.findViewById(R.id.reply_text);
			itemView.reply_content = convertView
					.findViewById(R.id.reply_content);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		Comment comment = commentList.get(position);
		// Set again on every bind so the listener captures this row's position. The comment is
		// read from commentList at click time, not from the bound one.
		itemView.reply_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The login flag comes from shared preferences and counts as false when it was
				// never stored.
				boolean is_Login = (Boolean) SharedPreferenceUtils.get(
						mContext, "LOGIN_STATE", false);
				// When logged in, it sends what = 11 with the comment's id as obj. Otherwise it
				// sends what = 103 with no obj.
				if (is_Login) {
					Message msg = new Message();
					msg.obj = commentList.get(position).getId();
					msg.what = 11;
					mhandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 103;
					mhandler.sendMessage(msg);
				}
			}
		});
		// The floor label is hidden on every bind, whatever the comment holds.
		itemView.floor_release.setVisibility(View.INVISIBLE);
		// A null comment skips all of the binding below.
		if (comment != null) {
			if (comment.getUserIcon() != null) {
				imageLoader.displayImage(comment.getUserIcon(),
						itemView.user_head_pic, options);
			}
			if (comment.getUserName() != null) {
				itemView.user_name.setText(comment.getUserName());
			}
			// getRefContent and getContent must be non-null, since equals is called on them. The
			// quoted reply and the content show only when non-empty.
			if (!comment.getRefContent().equals("")) {
				itemView.reply_content.setText(comment.getRefContent());
				itemView.reply_content.setVisibility(View.VISIBLE);
			} else {
				itemView.reply_content.setVisibility(View.GONE);
			}
			if (!comment.getContent().equals("")) {
				itemView.content_posts.setText(comment.getContent());
				itemView.content_posts.setVisibility(View.VISIBLE);
			} else {
				itemView.content_posts.setVisibility(View.GONE);
			}
			// A null time hides the time view. Otherwise StringUtils.flushTime formats it for
			// display.
			if (comment.getcTime() != null) {
				itemView.content_posts_time.setText(StringUtils.flushTime(comment.getcTime()));
				itemView.content_posts_time.setVisibility(View.VISIBLE);
			} else {
				itemView.content_posts_time.setVisibility(View.GONE);
			}
		}
		// Sends what = 401 with the commenter's user id as obj, the same message the interest list
		// adapter sends for its avatars.
		itemView.user_head_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = commentList.get(position).getUserId();
				msg.what = 401;
				mhandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Holder for one row's child views, stored in that row's tag.
	 */
	class ItemView {
		public CircleImageView user_head_pic;
		public TextView user_name;
		public TextView floor_release;
		public TextView content_posts;
		public TextView content_posts_time;
		public TextView reply_text;
		public TextView reply_content;
	}

}
