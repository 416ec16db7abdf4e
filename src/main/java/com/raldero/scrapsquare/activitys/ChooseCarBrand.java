/*
 * Shows the car brands for the user to choose from, fetched by a POST request whose URL depends on
 * the UI_SOURCE extra, and opens the series screen for the tapped brand. The network callback
 * parses the reply and posts it to mhandler, which sets brandAllList and binds the list adapter on
 * the main thread. The scroll listener then keeps the letter header in titleLayout in step with
 * the first visible row. A search popup sends each non-blank edit of its text field as a series
 * search; results pass through the same handler into keyList and open the model screen when
 * tapped. A TEMP_IS_FINIFH_tab broadcast with type 1 closes the screen.
 */
package com.raldero.scrapsquare.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.ChooseCarBrandAdapter;
import com.raldero.scrapsquare.adapter.SearchSeriesAdapter;
import com.raldero.scrapsquare.bean.BrandOfDataBrands;
import com.raldero.scrapsquare.bean.CarSerieOfFilt;
import com.raldero.scrapsquare.bean.DataBrands;
import com.raldero.scrapsquare.bean.Province_Bean;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 选择车型品牌界面
@ContentView(R.layout.choose_car_brand)
public class ChooseCarBrand extends BaseActivity {

	private static final String TAG = ChooseCarBrand.class.getSimpleName();

	@ViewInject(R.id.title_name)
	private TextView title_name;// 标题名称
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;// 返回
	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu;// 搜索车型

	@ViewInject(R.id.tv_brands_title_catalog)
	private TextView title;// title

	@ViewInject(R.id.ll_brands_title)
	private LinearLayout titleLayout;// title_layout

	@ViewInject(R.id.pbbar)
	private ProgressBar pbbar; // 车型品牌数据加载
	/**
	 * Built anew on each showPopUp call; the four popup views below are looked up again from each
	 * new layout.
	 */
	private PopupWindow popupWindow;// 搜索框

	private EditText search_text;// 搜索框
	private TextView cancel_text; // 取消
	private ListView cityList_pop;// 搜索后显示的列表
	private ProgressBar pbbar_pop; // popwindow
									// 车型品牌数据加载

	private String uI_Source = "";// 接受传递过来的UI_SOURCE

	@ViewInject(R.id.lv_brands)
	private ListView lv_brands;// 车型品牌 列表

	/**
	 * Created once, on the first brand load, from brandAllList; later loads only call
	 * notifyDataSetChanged on it.
	 */
	private ChooseCarBrandAdapter mBrandsAdapter; // 车型品牌 列表
	private SearchSeriesAdapter mSearchSeriesAdapter; // 搜索车型适配器
	private int mScrollState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Safe to attach before data exists, because both scroll callbacks do nothing while
		// brandAllList is null.
		lv_brands.setOnScrollListener(listListener);

		// 广播机制接收信息
		reNews = new ReciverNews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("TEMP_IS_FINIFH_tab");// 获取车系车型信息，结束当前页面
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity does.
		registerReceiver(reNews, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must stay paired with the registerReceiver call in onCreate; unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		unregisterReceiver(reNews);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume; when the extra is missing or matches none of the three values, the
		// title and search button keep their layout defaults.
		uI_Source = getIntent().getStringExtra("UI_SOURCE");

		// 来源为 DISMANTLING_CAR 时，不显示搜索车型选项
		if (uI_Source != null && uI_Source.equals("DISMANTLING_CAR")) {
			title_name.setText("选择车型");
			title_bar_right_menu.setVisibility(View.GONE);
		}
		// 来源为 PEOPLE_INFO
		else if (uI_Source != null && uI_Source.equals("PEOPLE_INFO")) {
			title_name.setText("意向车型");
			title_bar_right_menu.setVisibility(View.VISIBLE);
		}
		// 来源为 VOTECAR
		else if (uI_Source != null && uI_Source.equals("VOTECAR")) {
			title_name.setText("意向车型");
			title_bar_right_menu.setVisibility(View.VISIBLE);
		}

		// Runs on every resume, so coming back from the series screen requests the brand list
		// again.
		getAllBrandData();
		lv_brands.setOnItemClickListener(brandsOnItemListener);// 品牌列表进入详细车系

	}

	/**
	 * 品牌列表
	 */
	private OnItemClickListener brandsOnItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes brandAllList directly, which relies on the list rows mapping one to
			// one onto that list with no header rows.
			LogUtils.v("indexOnItemListener called!", TAG);

			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ChooseCarSeries.class);
			intent.putExtra("carBrand_pic",
					brandAllList.get(position).getImagePath());
			intent.putExtra("carBrand_name", brandAllList.get(position)
					.getName());
			intent.putExtra("carSeries_brandID", brandAllList.get(position)
					.getId());
			// Passing the source on lets the next screen pick the same data source and title.
			intent.putExtra("UI_SOURCE", uI_Source);
			startActivity(intent);
		}
	};

	/**
	 * Last visible position recorded when a finger scroll starts; it is compared with the position
	 * where scrolling stops.
	 */
	private int lvIndext = -1;
	/**
	 * Starts at -1 so the first onScroll call always resets the header margin and letter.
	 */
	private int lastFirstVisibleItem = -1;
	/**
	 * lv滑动事件
	 */
	private OnScrollListener listListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;

			if (brandAllList != null) {
				switch (scrollState) {
				// 滚动停止
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Example: a touch scroll starts with row 12 last visible; if it stops with
					// row 20 last visible, 20 >= 12 sends 41, and if it stops at row 8 it sends
					// 42.
					int scrolled = view.getLastVisiblePosition();
					if (scrolled >= lvIndext) {
						mhandler.sendEmptyMessage(41);
					} else {
						mhandler.sendEmptyMessage(42);
					}
					break;

				// 触摸手指滑动状态
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					lvIndext = view.getLastVisiblePosition();
					break;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (brandAllList != null) {
				if (firstVisibleItem != lastFirstVisibleItem) {
					// Only when a new row reaches the top is the header put back at margin 0 and
					// given that row's letter.
					MarginLayoutParams mlpTitle = (MarginLayoutParams) titleLayout
							.getLayoutParams();
					mlpTitle.topMargin = 0;
					titleLayout.setLayoutParams(mlpTitle);

					// 设置title的字母
					title.setText(((BrandOfDataBrands) mBrandsAdapter
							.getItem(firstVisibleItem)).getLetter());
				}
				// 用于判断
				// 判断第一条手否在顶端
				// 第一条的下一条是否和第一条首字母一样
				String nextSpaceletter = getSectionForPosition(firstVisibleItem);
				LogUtils.i("nextSpaceletter:" + nextSpaceletter, TAG);
				// Letter of the row just below the top one, used to decide whether the header
				// should be pushed up.
				String nextLetter = ((BrandOfDataBrands) mBrandsAdapter
						.getItem(firstVisibleItem + 1)).getLetter();
				LogUtils.i("nextletter:" + nextLetter, TAG);

				if (nextSpaceletter.equals(nextLetter)) {

					// The top row currently on screen; its bottom edge drives how far the header
					// is pushed.
					View childView = view.getChildAt(0);

					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						MarginLayoutParams mlp = (MarginLayoutParams) titleLayout
								.getLayoutParams();
						// Example: header height 60 and top row bottom 45 give topMargin -15,
						// sliding the header up 15 px; once the bottom is at 60 or more the margin
						// goes back to 0.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							mlp.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(mlp);
						} else {
							// Layout params are reset only when the margin is not already 0,
							// avoiding a new layout pass on every scroll event.
							if (mlp.topMargin != 0) {
								mlp.topMargin = 0;
								titleLayout.setLayoutParams(mlp);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		}
	};

	/**
	 * Looks up the adapter item at position and logs its letter; it needs mBrandsAdapter, which
	 * exists whenever brandAllList is non-null because the handler creates the adapter right after
	 * setting that list.
	 */
	public String getSectionForPosition(int position) {
		LogUtils.v("getSectionForPosition called! position:" + position, TAG);
		String nextSpec = "";
		String currentLetter = ((BrandOfDataBrands) mBrandsAdapter
				.getItem(position)).getLetter();

		LogUtils.v("getSectionForPosition called! currentLetter:"
				+ currentLetter, TAG);
		return nextSpec;
	}

	private String url_path = "";// 访问网络地址
	/**
	 * Null until handler message 10 arrives; the scroll listener uses null to mean the brands have
	 * not loaded yet.
	 */
	private List<BrandOfDataBrands> brandAllList = null;
	private DataBrands mDataBrands; // 获取的品牌列表数据
	/**
	 * Search results shown in the popup list; cleared when pageNo is 1 and appended to otherwise.
	 */
	private List<CarSerieOfFilt> keyList = new ArrayList<CarSerieOfFilt>();

	/**
	 * 获取所有品牌型号
	 */
	private void getAllBrandData() {
		// When isConnection is false no request is sent and the progress bar stays visible, since
		// only setBrandsAdapter hides it.
		if (isConnection) {
			// Putting the constant first keeps this working when uI_Source is null, which then
			// selects the general brands URL.
			if ("DISMANTLING_CAR".equals(uI_Source)) {
				url_path = UrlHelper.URL_APART_CAR_BRAND;
			} else {
				url_path = UrlHelper.URL_CAR_BRANDS;
			}

			RequestParams mparams = new RequestParams(url_path);
			x.http().post(mparams, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// On failure only a toast is shown; pbbar stays visible and brandAllList stays
					// as it was.
					Toast.makeText(getApplicationContext(), "请检查网络",
							Toast.LENGTH_SHORT).show();
					LogUtils.e(TAG, ex.toString());
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String result) {
					String json = result;
					LogUtils.v(TAG, json);
					// An empty reply is ignored, leaving the list unchanged.
					if (!json.equals("")) {
						parseJson(json);
					}

				}
			});

		}

	}

	/**
	 * Expects a JSON array whose first element is a DataBrands object, e.g. [{...}], and hands its
	 * brands to the main thread as message 10; a JSONException sends message 101 instead.
	 */
	private void parseJson(String json) {
		JSONArray jsonArray;
		if (json != null) {
			try {
				jsonArray = new JSONArray(json);

				Gson g = new Gson();
				java.lang.reflect.Type lt = new TypeToken<DataBrands>() {
				}.getType();
				// getString(0) returns the first element as JSON text, which Gson then maps onto
				// DataBrands.
				mDataBrands = g.fromJson(jsonArray.getString(0).toString(),
						lt);

				Message msg = new Message();
				msg.obj = mDataBrands.getBrands();
				msg.what = 10;
				mhandler.sendMessage(msg);

			} catch (JSONException e) {
				Message msg = new Message();
				msg.what = 101;
				mhandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置车品牌Adapter
	 * 
	 * @param brands
	 */
	protected void setBrandsAdapter(List<BrandOfDataBrands> brands) {
		// The spinner is hidden as soon as any brand data reaches this point.
		pbbar.setVisibility(View.GONE);
		// The adapter is built from brandAllList, which the handler assigns just before calling
		// this method.
		if (mBrandsAdapter == null) {
			mBrandsAdapter = new ChooseCarBrandAdapter(this, brandAllList);
			lv_brands.setAdapter(mBrandsAdapter);
		}
		mBrandsAdapter.notifyDataSetChanged();
	}

	/**
	 * 为cityListView设置adapter
	 */
	protected void setPopAdapter() {
		// A new adapter is created and attached for each result batch, so the popup list shows the
		// current contents of keyList.
		mSearchSeriesAdapter = new SearchSeriesAdapter(this, keyList);
		cityList_pop.setAdapter(mSearchSeriesAdapter);
	}

	/**
	 * 响应按钮点击事件
	 * 
	 * @param view
	 */
	@Event(type = OnClickListener.class, value = { R.id.title_bar_left_menu,
			R.id.title_bar_right_menu })
	private void onButtonClick(View view) {
		// Wired by the xUtils @Event annotation to both title bar buttons.
		switch (view.getId()) {

		// 返回
		case R.id.title_bar_left_menu:
			finish();
			break;

		// 搜索
		case R.id.title_bar_right_menu:
			LogUtils.v(TAG, "搜索");
			showPopUp(view);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示popupWindow
	 */
	private void showPopUp(View v) {

		// Inflated with no parent, so the popup size is set explicitly on the PopupWindow.
		View view = LayoutInflater.from(this).inflate(
				R.layout.search_popupwindow, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		search_text = view.findViewById(R.id.search_text);
		cancel_text = view.findViewById(R.id.cancel_text);
		cityList_pop = view.findViewById(R.id.cityList);
		pbbar_pop = view.findViewById(R.id.pbbar_pop);

		search_text.addTextChangedListener(mTextWatcher);

		popupWindow.setAnimationStyle(R.style.Pop_AnimationFade);
		// Focusable lets the EditText take keyboard input; together with the background drawable
		// set below, a touch outside dismisses the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		search_text.setHint("搜索车型");

		cityList_pop.setOnItemClickListener(mCityListItemClickListener_pop);
		cancel_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 设置背景颜色变暗
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the whole activity window to 40% opacity while the popup is up; the dismiss
		// listener restores it to 1.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		// 添加pop窗口关闭事件，主要是实现关闭时改变背景透明度
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every way of closing the popup, whether the cancel text, an outside touch or
				// back, runs this listener, so the window is never left dimmed.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// 在状态栏下方显示
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0,
				ScreenUtils.getStatusHeight(this));

	}

	/**
	 * 输入框响应事件
	 * 
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			LogUtils.v("beforeTextChanged called!", TAG);

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtils.v("onTextChanged called!", TAG);
		}

		@Override
		public void afterTextChanged(Editable s) {
			LogUtils.v("afterTextChanged called!", TAG);

			// Trimmed, so input made only of spaces counts as empty.
			key = s.toString().trim();// 输入框中的内容

			// Clearing the field empties proList_pop only; keyList and the popup list keep their
			// last results.
			if (key.equals("")) {
				if (proList_pop != null) {
					proList_pop.clear();
				}
			} else {
				// Every edit with non-blank text sends its own request.
				getSearchCarModelData(key);
			}

		}
	};

	private String key = "";
	/**
	 * No code here changes pageNo, so it stays 1 and each search replaces the earlier results.
	 */
	private int pageNo = 1;
	/**
	 * Sent under the query key "pageSzie", spelled exactly as here.
	 */
	private int pageSzie = 20;
	private List<Province_Bean> proList_pop = null;
	/**
	 * Collects the same parsed results that the handler copies into keyList.
	 */
	private List<CarSerieOfFilt> list = new ArrayList<CarSerieOfFilt>();

	/**
	 * 获取车型搜索数据
	 */
	private void getSearchCarModelData(String key) {
		if (isConnection) {
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_CAR_SEARCH_SERIES);

			// The keyword is URL-encoded twice; for example a space becomes "+" and then "%2B".
			mparams.addQueryStringParameter("wd",
					URLEncoder.encode(URLEncoder.encode(key)));
			mparams.addQueryStringParameter("pageNo", pageNo + "");
			mparams.addQueryStringParameter("pageSzie", pageSzie + "");

			x.http().post(mparams, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络",
							Toast.LENGTH_SHORT).show();

					LogUtils.e(TAG, ex.toString());
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String result) {
					String json = result;

					LogUtils.v(TAG, json);

					if (!json.equals("")) {

						Gson g = new Gson();
						java.lang.reflect.Type lt = new TypeToken<List<CarSerieOfFilt>>() {
						}.getType();
						// Unlike the brand reply, this one is parsed directly as a JSON array of
						// series.
						List<CarSerieOfFilt> data = g.fromJson(json, lt);

						if (pageNo == 1) {
							list.clear();
						}
						list.addAll(data);

						Message msg = new Message();
						msg.obj = data;
						msg.what = 11;
						mhandler.sendMessage(msg);

					}

				}
			});

		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there; 10
	 * carries brands and 11 carries search results.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 10:
				brandAllList = (List<BrandOfDataBrands>) msg.obj;
				setBrandsAdapter(brandAllList);
				break;

			case 11:
				List<CarSerieOfFilt> data = (List<CarSerieOfFilt>) msg.obj;

				// An empty batch gives "no data" on page 1 and "all loaded" on later pages, and
				// keyList is left unchanged.
				if (data != null && data.size() != 0) {
					if (pageNo == 1) {
						keyList.clear();
					}
					keyList.addAll(data);
					setPopAdapter();
				} else {
					if (pageNo == 1) {
						Toast.makeText(getApplicationContext(), "暂无数据！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "数据已加载完！",
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
			case 12:
				Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取",
						Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(getApplicationContext(), "注册成功",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * cityListView事件监听
	 */
	private OnItemClickListener mCityListItemClickListener_pop = new OnItemClickListener() {

		// position indexes keyList, which is the same list the popup adapter was built from.
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(ChooseCarBrand.this,
					ChooseCarModel.class);
			intent.putExtra("carBrandpic",
					keyList.get(position).getBrandImagePath()); // 品牌图片
			intent.putExtra("carBrandname", keyList.get(position).getBrandName()); // 车型品牌
			intent.putExtra("carSeries_name1", keyList.get(position).getName()); // 车系名称
			intent.putExtra("carSeries_ID", keyList.get(position).getId()); // 车系ID
			// Search results go on with the source this screen was opened with.
			intent.putExtra("UI_SOURCE", uI_Source);
			startActivity(intent);

		}
	};

	/***
	 * 该类是个内部广播接收器，用于各个界面（Tab和二级页面）之间通讯
	 */
	class ReciverNews extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(null)) {

			} else {
				if (action.equals("TEMP_IS_FINIFH_tab")) {
					// getInt returns 0 when "type" is absent, so only an explicit type 1 closes
					// the screen.
					switch (intent.getExtras().getInt("type")) {

					// 获取车型信息成功，结束当前页面
					case 1:
						finish();
						break;

					default:
						break;
					}
				}
			}

		}

	}

	/**
	 * Assigned in onCreate before registration and used again in onDestroy.
	 */
	ReciverNews reNews; // 广播通信

}
