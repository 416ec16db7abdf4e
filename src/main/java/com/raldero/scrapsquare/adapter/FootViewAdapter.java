/*
 * Lists comments: each row shows the commenter's avatar, name, a time string, the comment text
 * and, when present, the quoted reference text. One click listener supplied from outside handles
 * taps on the reply view and the avatar, and it learns which comment was tapped from the position
 * stored in that view's tag. Avatars load through the Universal Image Loader with a default avatar
 * in place while loading or on failure.
 */
package com.raldero.scrapsquare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.Comment;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class FootViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Comment> comments;
	private DisplayImageOptions options;
	/**
	 * Shared by the reply and avatar views of every row; it is attached only when a row is
	 * inflated, so setClickListener has to be called before the list builds its rows, or rows made
	 * earlier keep the old listener.
	 */
	private View.OnClickListener clickListener;
	private Context mContext;




	public View.OnClickListener getClickListener() {
	    return clickListener;
	}
	public void setClickListener(View.OnClickListener clickListener) { 
	    this.clickListener = clickListener;
	}

	public FootViewAdapter(final Context mContext, List<Comment> list) {
	    mInflater = LayoutInflater.from(mContext);
	    comments = list;
	    this.mContext = mContext;
	    initImageLoaderConfig();
	}



	/**
	 * Uses the default avatar for loading, an empty URL and failure; RGB_565 takes 2 bytes per
	 * pixel instead of 4 for ARGB_8888, at the cost of transparency. It runs from the constructor,
	 * so options is set before any getView.
	 */
	public void initImageLoaderConfig() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_defaultavatar_44dp)
				.showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
				.showImageOnFail(R.drawable.icon_defaultavatar_44dp)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows.
		return comments == null || comments.isEmpty() ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.item_footview, null);
		holder.icon = convertView.findViewById(R.id.img_item_foot_icon_icon);
		holder.nickName = convertView.findViewById(R.id.tv_item_foot_nickname);
		holder.time = convertView.findViewById(R.id.tv_item_foot_time);
		holder.context = convertView.findViewById(R.id.tv_item_foot_context);
		holder.reply = convertView.findViewById(R.id.tv_item_foot_reply);
			holder.ref = convertView.findViewById(R.id.tv_item_fooder_reply);
			holder.reply.setOnClickListener(clickListener);
			holder.icon.setOnClickListener(clickListener);
		    convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
		// The position is tagged on every bind, so the listener reads the row's current comment
		// from the view.
		holder.reply.setTag(position);
		holder.icon.setTag(position);

		ImageLoader.getInstance().displayImage(
				comments.get(position).getUserIcon(), holder.icon, options);
		holder.nickName.setText(comments.get(position).getUserName());
		// The empty-string prefix turns whatever flushTime returns into text, and shows "null" if
		// it returns null.
		holder.time.setText(""+StringUtils.flushTime(comments.get(position).getcTime()));
		holder.context.setText(comments.get(position).getContent());

        String refContent = comments.get(position).getRefContent();
        // The reference is shown trimmed, and only when it has text after trimming; otherwise it
        // is set to GONE so a recycled row neither keeps an earlier reference nor its space.
        if( refContent != null && !TextUtils.isEmpty(refContent.trim()) ){

            holder.ref.setVisibility(View.VISIBLE);
            holder.ref.setText(refContent.trim());
        }else{

            holder.ref.setVisibility(View.GONE);
        }
        return convertView;
    }

	 /**
	  * Child views of a row, stored in the row view's tag.
	  */
	 static class ViewHolder {
	     public CircleImageView icon;
	     public TextView nickName;
	     public TextView time;
	     public TextView context;
	     public TextView reply;

	     public TextView ref;
	 }


}
