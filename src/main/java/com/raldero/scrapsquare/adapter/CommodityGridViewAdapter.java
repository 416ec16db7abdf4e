/*
 * Backs a grid of products that are bought with points: each cell shows the product image, its
 * unit score, a quantity the user lowers or raises with the minus and plus views, and a submit
 * button. The point balance is parsed once in the constructor and is used both to pick the submit
 * button style and to check each order. Quantities are written straight back into the
 * CommodityBean objects of the list, so they survive rebinds. A valid order is not processed here;
 * it is posted as a message to the handler passed in by the owning activity.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.activitys.IntegrationConvert;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.bean.CommodityBean;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 积分兑换商品适配器
 * 
 */
public class CommodityGridViewAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Used as the Context for inflation, resources, toasts and starting the login screen.
	 */
	private IntegrationConvert context;
	private List<CommodityBean> datas;
	// 用来存储不同的convertView
	private SparseArray<View> sparseArray;
	private static final String TAG = CommodityGridViewAdapter.class.getName();
	private int screen_width = 0;
	private int pic_wid = 0;
	private int pic_hei = 0;
	/**
	 * Point balance from the constructor; it stays 0 when the scores string is null or empty.
	 */
	private int apart_coin;
	/**
	 * Receives the order message built by the submit button.
	 */
	private Handler mhandler;

	public CommodityGridViewAdapter(IntegrationConvert mcontext,
			List<CommodityBean> datas, String scores, Handler handler) {
		sparseArray = new SparseArray<View>();
		this.datas = datas;
		this.context = mcontext;
		// A non-empty string that is not an integer makes Integer.parseInt throw
		// NumberFormatException here.
		if (scores != null) {
			if (!scores.equals("")) {
				apart_coin = Integer.parseInt(scores);
			}else {
				apart_coin = 0;
			}
		}
		mhandler = handler;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		screen_width = ScreenUtils.getScreenWidth(context);
		// Two cells per row share the screen width less a 40 dp margin. For example, if
		// getScreenWidth gives 1080 and dp2px(40) gives 120, pic_wid is 480 and pic_hei is (480 /
		// 3) * 2 = 320; the division comes first, so a width of 481 also gives 320.
		pic_wid = (screen_width - DensityUtils.dp2px(context, 40)) / 2;
		pic_hei = (pic_wid / 3) * 2;
	}

	/**
	 * Only swaps the list reference; views already cached in sparseArray are kept, and the caller
	 * still has to call notifyDataSetChanged to refresh the grid.
	 */
	public void setData(List<CommodityBean> listdatas) {
		this.datas = listdatas;
	}

	@Override
	public int getCount() {
		return datas.isEmpty() ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// Each position inflates its own view once and keeps it in sparseArray for the adapter's
		// lifetime; the convertView passed in by the grid is not reused, and the cached view is
		// what the method returns.
		if (sparseArray.get(position) == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.integration_convert_gridview_item, null);
			// 显示商品图片
			itemView.integration_pic = convertView
					.findViewById(R.id.integration_pic);
			// 商品兑换=积分
			itemView.dec_grade = convertView
					.findViewById(R.id.dec_grade);
			// -
			itemView.dec = convertView.findViewById(R.id.dec);
			// 加减的商品数量
			itemView.add_dec_num = convertView
					.findViewById(R.id.add_dec_num);
			// +
			itemView.add = convertView.findViewById(R.id.add);
			// 提交订单
			itemView.submit_btn = convertView
					.findViewById(R.id.submit_btn);
			// 将itemView存储在convertView的tag中
			convertView.setTag(itemView);
			// 将convertView存储到sparseArray中
			sparseArray.put(position, convertView);
		} else {
			itemView = (ItemView) sparseArray.get(position).getTag();
		}
		// Sizes the image to the computed cell size on every bind; the cast requires the image's
		// parent in the layout to be a RelativeLayout.
		RelativeLayout.LayoutParams linearParams_line1 = (RelativeLayout.LayoutParams) itemView.integration_pic
				.getLayoutParams();
		linearParams_line1.height = pic_hei;
		linearParams_line1.width = pic_wid;
		itemView.integration_pic.setLayoutParams(linearParams_line1);
		itemView.integration_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage(datas.get(position).getImgUrl(),
				itemView.integration_pic, options);
		itemView.add_dec_num.setText("" + datas.get(position).getNum());
		// The button style depends on whether one unit costs more than the coins held, whatever
		// quantity is chosen. A product without a score gets the style of one that costs too much.
		if (datas.get(position).getScore() == null || datas.get(position).getScore() > apart_coin) {
			itemView.submit_btn.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.integration_text_grade_shape));
		} else {
			itemView.submit_btn.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.integration_text_red_shape));
		}
		if (datas.get(position).getScore() != null) {
			itemView.dec_grade.setText("" + datas.get(position).getScore());
		}
		final ItemView view = itemView;
		// Listeners are set again on each bind so they capture the current position; they read and
		// write the bean at that position and update the count text through the captured holder.
		itemView.dec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The quantity never drops below 0: at 0 a toast is shown and nothing changes.
				if (datas.get(position).getNum() > 0) {
					int commodity_num = datas.get(position).getNum() - 1;
					view.add_dec_num.setText("" + commodity_num);
					datas.get(position).setNum(commodity_num);
				} else {
					Toast.makeText(context, "数字为0", Toast.LENGTH_SHORT).show();
				}

			}
		});
		itemView.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No upper bound is applied here; the balance is checked only on submit.
				int commodity_num = datas.get(position).getNum() + 1;
				view.add_dec_num.setText("" + commodity_num);
				datas.get(position).setNum(commodity_num);
			}
		});

		itemView.submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state comes from shared preferences with false as the default; a user who
				// is not logged in is sent to LoginActivity instead.
				boolean is_Login = (Boolean) SharedPreferenceUtils.get(context,
						"LOGIN_STATE", false);
				if (is_Login) {
					Integer unitScore = datas.get(position).getScore();
					// Total cost is unit score times quantity. For example, 50 * 3 = 150 is
					// rejected when apart_coin is 100, and so is a product without a score.
					if (unitScore == null || unitScore * datas.get(position).getNum() > apart_coin) {
						Toast.makeText(context, "亲！拆车币不足", Toast.LENGTH_SHORT)
								.show();
					} else if (datas.get(position).getNum() != 0) {
						Message msg = new Message();
						// The payload is position, quantity and total joined by dashes: position
						// 2, quantity 3 and unit score 50 give "2-3-150", and the receiving
						// handler tells it apart by what = 11.
						msg.what = 11;
						int intprice = datas.get(position).getScore();
						msg.obj = position + "-" + datas.get(position).getNum()
								+ "-" + (datas.get(position).getNum() * intprice);
						mhandler.sendMessage(msg);
					} else {
						Toast.makeText(context, "亲！商品数量不能为0",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return sparseArray.get(position);
	}

	/**
	 * Holds a cell's child views and is stored as the tag of each cached view.
	 */
	class ItemView {
		ImageView integration_pic;
		TextView add_dec_num;
		TextView dec;
		TextView add;
		TextView submit_btn;
		TextView dec_grade;
	}
}
