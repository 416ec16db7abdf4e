/*
 * Fills a list of dismantling entries, one row each: a heading built from the term number, the
 * title, the score text, a comment count with its digits in red, and an image loaded through the
 * Universal Image Loader. Rows are recycled through a ViewHolder kept in each row view's tag, so
 * child views are looked up only when a row is first inflated.
 */
package com.raldero.scrapsquare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.DismantleContent;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DismantlingAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DismantleContent> contents;
    /**
     * Shared by every row: the default picture for loading, an empty URL and failure, with memory
     * and disk caching and a 300 ms fade-in.
     */
    private DisplayImageOptions options;

    static class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView score_text;
        public TextView score;
        public TextView context;
        public TextView period;
    }
    private int picWidth;
    private Context mContext;

    public DismantlingAdapter(final Context mContext, List<DismantleContent> contents) {
    	mInflater = LayoutInflater.from(mContext);
    	this.mContext=mContext;
        this.contents = contents;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.pic_chaifuwu_default)
		.showImageForEmptyUri(R.drawable.pic_chaifuwu_default).showImageOnFail(R.drawable.pic_chaifuwu_default)
		.resetViewBeforeLoading(false)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
        // Image width is 37.5% of the screen width, truncated; a 1080 px screen gives 405.
        picWidth = (int) (ScreenUtils.getScreenWidth(mContext)*0.375);
    }
	@Override
	public int getCount() {
		// A null or empty list yields 0 rows.
		return null != contents && !contents.isEmpty() ? contents.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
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
			convertView = mInflater.inflate(R.layout.item_dismantling, null);
			
			holder.img = convertView.findViewById(R.id.img_dismantling_item);
			holder.title = convertView.findViewById(R.id.tv_dismantling_item_title);
			holder.context = convertView.findViewById(R.id.tv_dismantling_item_context);
			holder.period = convertView.findViewById(R.id.tv_dismantling_item_period);
			holder.score = convertView.findViewById(R.id.tv_dismantling_item_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Term 12, for example, gives "第12期".
		holder.title.setText("第" + contents.get(position).getTerm()+"期");
		holder.context.setVisibility(View.VISIBLE);
		holder.context.setText(contents.get(position).getTitle());
		// The period view shows the entry's score string, while the score view below shows the
		// comment count.
		holder.period.setText(contents.get(position).getScore());

		String changeTextString = contents.get(position).getCommentNum();
		// The red span covers only the count digits: for "12" the text is "12人参与评论" and characters
		// 0 to 1 are coloured.
		holder.score.setText(changeTextStyle(changeTextString + "人参与评论", R.color.red_colors, 0, changeTextString.length()));
		
		ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
		layoutParams.width = picWidth;
		// Height keeps a 3:2 ratio to the width, so 405 wide gives 810 / 3 = 270.
		layoutParams.height = ((picWidth*2)/3);
		holder.img.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(contents.get(position).getImgUrl(), holder.img, options);
		
		return convertView;
	}
	/**
	 * 将文字中 start 到 end 的部分改为红色
	 */
	private SpannableStringBuilder changeTextStyle(String str, int colorID, int start, int end) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// 改变颜色
		ForegroundColorSpan redSpan = new ForegroundColorSpan(
				mContext.getResources().getColor(R.color.red_colors));
		style.setSpan(redSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

}
