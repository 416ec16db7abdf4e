/*
 * Shows a grid of square image thumbnails, one for each string in datas, and ImageLoader loads
 * each one using that string as a URI. The side of each square is fixed in the constructor from
 * the screen width so that three fit across. Every bind applies that size along with centre
 * cropping.
 */
package com.raldero.scrapsquare.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.activitys.CreatePosts;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private CreatePosts context;
	private List<String> datas;
	private static final String TAG = GridViewAdapter.class.getName();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int screen_width = 0;
	private int pic_wid_hei = 0;
	/**
	 * One holder field serves all rows. getView overwrites it on each call before using it, so it
	 * carries nothing from one call to the next.
	 */
	private ItemView itemView = null;

	public GridViewAdapter(CreatePosts context, List<String> datas) {
		this.datas = datas;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		screen_width = ScreenUtils.getScreenWidth(context);
		// Screen width minus a 34 dp margin and 50 more pixels, split in three. For example, if
		// dp2px(34) gives 102 on a 1080-pixel screen, (1080 - 102 - 50) / 3 = 309.
		pic_wid_hei = (screen_width - DensityUtils.dp2px(context, 34) - 50) / 3;
	}

	/**
	 * Swaps the list reference only, so notifyDataSetChanged must follow for the grid to redraw.
	 */
	public void setData(List<String> listdatas) {
		this.datas = listdatas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string stored at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			itemView = new ItemView();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.add_pic_item, null);
			itemView.pic_show = convertView
					.findViewById(R.id.pic_show);

			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		LinearLayout.LayoutParams linearParams_line1 = (LinearLayout.LayoutParams) itemView.pic_show
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams_line1.height = pic_wid_hei;
		linearParams_line1.width = pic_wid_hei;
		itemView.pic_show.setLayoutParams(linearParams_line1); // 使设置好的布局参数应用到控件
		// CENTER_CROP fills the square and cuts off what overflows, so pictures of any aspect
		// ratio show without empty bands.
		itemView.pic_show.setScaleType(ImageView.ScaleType.CENTER_CROP);

		imageLoader.displayImage(datas.get(position), itemView.pic_show,
				options);
		return convertView;
	}

	class ItemView {
		ImageView pic_show;
	}
}
