/*
 * Fills rows of saved car-type entries, each with a sized picture, a title, an issue number and,
 * for one type, a score. Views are looked up once per inflated row and kept in an ItemView tag for
 * recycling. setData only replaces the list reference and does not notify observers, so the caller
 * refreshes the list view itself. Each bind hides the secondary text line and derives all visible
 * text from the bean at that position.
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
import com.raldero.scrapsquare.bean.ApartCarListBean;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MyCollectCarTypeAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = MyCollectCarTypeAdapter.class.getName();
	private LayoutInflater mLayoutInflater;
	private List<ApartCarListBean.ApartCarBean> mList;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@SuppressWarnings("unused")
	private Handler handler;
    private int picWidth = 0;

	public MyCollectCarTypeAdapter(Context context, List<ApartCarListBean.ApartCarBean> List) {
		mContext = context;
		mList = List;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Every missing, failed or loading image shows the default car picture; bitmaps are cached
		// in memory and on disk and fade in over 200 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default).showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		// The width is 37.5% of the screen width, truncated, so a 1080-pixel screen gives 405.
		picWidth = (int)(ScreenUtils.getScreenWidth(mContext)*0.375);
	}
	public void setData(List<ApartCarListBean.ApartCarBean> List){
		mList = List;
	}
	public int getCount() {
		return ((mList == null) ? 0 : mList.size());
	}

	public Object getItem(int position) {
		return ((mList == null) ? null : (ApartCarListBean.ApartCarBean) mList.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.item_dismantling, null);
			itemView.img = convertView.findViewById(R.id.img_dismantling_item);
			itemView.title = convertView.findViewById(R.id.tv_dismantling_item_title);
			itemView.context = convertView.findViewById(R.id.tv_dismantling_item_context);
			itemView.period = convertView.findViewById(R.id.tv_dismantling_item_period);
			itemView.score = convertView.findViewById(R.id.tv_dismantling_item_score);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		RelativeLayout.LayoutParams linearParams_line3 =  (RelativeLayout.LayoutParams) itemView.img.getLayoutParams();
		// The height is two thirds of the width, with integer division first: 405 / 3 * 2 = 270.
		linearParams_line3.height = picWidth/3*2;
		linearParams_line3.width = picWidth;
		itemView.img.setLayoutParams(linearParams_line3);
		// The context line is hidden on every bind, so this adapter never shows that text view.
		itemView.context.setVisibility(View.GONE);
		ApartCarListBean.ApartCarBean datas = mList.get(position);
		if(!datas.getImgUrl().equals("")){
			imageLoader.displayImage(datas.getImgUrl(), itemView.img, options);
		}else {
			imageLoader.displayImage("drawable://" + R.drawable.pic_chaifuwu_default, itemView.img, options);
		}
		if(!datas.getTitle().equals("")){
			itemView.title.setText(datas.getTitle());
		}else {
			itemView.title.setText("");
		}
		if(!datas.getTerm().equals("")){
			// The term is wrapped in a fixed prefix and suffix, so term "12" shows as "第12期".
			itemView.period.setText("第"+datas.getTerm()+"期");
		}else {
			itemView.period.setText("");
		}
		// Only type "3" shows the score, after a fixed label. Visibility is set in both branches,
		// so a recycled row never keeps another row's score.
		if(datas.getType().equals("3")){
			itemView.score.setVisibility(View.VISIBLE);
			itemView.score.setText("综合评分"+datas.getScore());
		}else {
			itemView.score.setVisibility(View.GONE);
		}
		return convertView;
	}


	class ItemView {
		public ImageView img;
		public TextView title;
		public TextView context;
		public TextView period;
		public TextView score;

	}
}
