/*
 * Shows every car model of one chosen series, fetched from a server, in a list with a sticky
 * displacement header, and acts on a tap according to the calling screen's UI_SOURCE extra.
 * onCreate sets up image options, the database and a receiver; onResume reads the series from the
 * intent, loads the stored MODEL_ID list and starts the fetch. The HTTP callback parses grouped
 * models into all_carmodel_data and posts message 10, whose handler flattens them into
 * all_carmodeldetail_data, the list that the adapter and the scroll listener share. A tap
 * broadcasts TEMP_IS_FINIFH_tab with type 1, which this screen's own receiver answers by
 * finishing; the tap then votes, opens the dismantling detail, or saves the model to the cached
 * user.
 */
package com.raldero.scrapsquare.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.ChooseCarModelAdapter;
import com.raldero.scrapsquare.bean.CarModel;
import com.raldero.scrapsquare.bean.CarSerie;
import com.raldero.scrapsquare.bean.DataBuyCarModelListBySeriesId1;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择意向车型界面
 * 
 */
@ContentView(R.layout.choose_car_model)
public class ChooseCarModel extends BaseActivity {
	private static final String TAG = ChooseCarModel.class.getSimpleName();// 定义Tag
	/**
	 * Registered in onCreate and unregistered in onDestroy; finishes this screen on a
	 * TEMP_IS_FINIFH_tab broadcast with type 1.
	 */
	private ReciverNews reNews;// 自定义接收广播类
	private DbManager dbManager;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu;
	@ViewInject(R.id.title_name)
	private TextView title_name;// 标题
	@ViewInject(R.id.ll_brands_title)
	private LinearLayout ll_brands_title;// 悬浮的分组标题
	@ViewInject(R.id.tv_brands_title_catalog)
	private TextView tv_brands_title_catalog;// item标题内容
	@ViewInject(R.id.pb_brands)
	private ProgressBar pb_brands;// 等待提示的进度条
	@ViewInject(R.id.lv_brands)
	private ListView lv_brands;// listview
	@ViewInject(R.id.car_series_pic)
	private ImageView car_series_pic;// imgview
	@ViewInject(R.id.car_series_name)
	private TextView car_series_name;// 选择的品牌名称
	@ViewInject(R.id.car_series_name1)
	private TextView car_company_name1;// 选择的车系名
	@ViewInject(R.id.cancel_carseries)
	private ImageView cancel_carseries;// 返回选择车系页
	@ViewInject(R.id.cancel_carseries1) // 返回选择车系
	private ImageView cancel_carseries1;
	@ViewInject(R.id.tv_brand_name)
	private TextView tv_brand_name;

	private String carBrandspic = "";// 品牌的图片地址
	private String carBrandsname = "";// 品牌名称
	private String carcompany_seriesnames = "";// 车系持有公司名称、车系名称
	private String carseriesnames1 = "";// 品牌名称、车系名称
	/**
	 * Stored model IDs from the MODEL_ID preference, split on commas; while null, the vote branch
	 * skips the duplicate check.
	 */
	private String[] car_Model_Id;
	private CarSerie mCarSeries;
	private ChooseCarModelAdapter mCarmodelAdapter;
	private int Brands_model_ID = 0;// 车系ID
	private String uI_Source = "";// 页面来源
	private String brandID = "";
	/**
	 * Only the vote branch assigns it, and once true it stays true for this instance.
	 */
	private boolean is_car = false;
	private User user;
	/**
	 * 车型listview的item的监听
	 */
	private OnItemClickListener brandsOnItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The same intent is broadcast first and then reused for the dismantling branch; its
			// type 1 makes ReciverNews finish this screen, so every tap also closes it.
			Intent intent = new Intent();
			intent.setAction("TEMP_IS_FINIFH_tab");
			intent.putExtra("type", 1);
			sendBroadcast(intent);// 发送广播
			if (uI_Source.equals("VOTECAR")) {// 投票页面
				if (car_Model_Id != null && car_Model_Id.length != 0) {
					// IDs are compared as strings, so the model's id is turned into text with +
					// ""; e.g. stored "12,34" matches a model with id 34.
					for (int i = 0; i < car_Model_Id.length; i++) {
						if (car_Model_Id[i].equals(all_carmodeldetail_data.get(
								position).getId()
								+ "")) {
							is_car = true;
							Toast.makeText(getApplicationContext(), "已有同型号车，请直接投票",
									Toast.LENGTH_SHORT).show();
							Message msg = new Message();
							msg.what = 11;
							// Message 11 hands navigation to the handler, which opens VoteApartCar
							// only for the VOTECAR source.
							mhandler.sendMessage(msg);
							break;
						}
					}
				}
				if (!is_car) {
					getVotedData("" + all_carmodeldetail_data.get(position)
							.getId());
				}
			} else if (uI_Source.equals("DISMANTLING_CAR")) {// 我要拆车
				intent.setClass(getApplicationContext(),
						DismantlingDetailActivity.class);
				intent.putExtra("modelId", ""
						+ all_carmodeldetail_data.get(position).getId());
				intent.putExtra("termId", "");
				startActivity(intent);
			} else if (uI_Source.equals("PEOPLE_INFO")) {// 我的页面
				try {
					user.setModelId(all_carmodeldetail_data.get(position)
							.getId() + "");
					// Display name joins brand, series, displacement, year name and model name
					// with single spaces, e.g. "B S 1.6 Y N".
					user.setModelName(all_carmodeldetail_data.get(position)
							.getBrandName()
							+ " "
							+ all_carmodeldetail_data.get(position)
									.getSeriesName()
							+ " "
							+ all_carmodeldetail_data.get(position)
									.getDisplacement()
							+ " "
							+ all_carmodeldetail_data.get(position)
									.getYearName()
							+ " "
							+ all_carmodeldetail_data.get(position).getName());
					// Writes the changed user row back to the local database; a DbException is
					// only printed.
					dbManager.saveOrUpdate(user);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * First visible position from the last onScroll pass, so the header text and margin are reset
	 * only when it changes; -1 forces a reset on the first pass.
	 */
	private int lastFirstVisibleItemPop = -1;
	private OnScrollListener carSeriesScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Both lists must be filled, since getItem and getSectionForPosition below index into
			// the model data.
			if (all_carmodel_data.size() != 0
					&& all_carmodeldetail_data.size() != 0) {
				if (firstVisibleItem != lastFirstVisibleItemPop) {
					MarginLayoutParams params = (MarginLayoutParams) ll_brands_title
							.getLayoutParams();
					// A new first item starts with the header fully shown; the push-up below may
					// then move it.
					params.topMargin = 0;
					ll_brands_title.setLayoutParams(params);

					if (all_carmodeldetail_data.size() != 0) {
						// Header text is the first visible model's displacement with a T suffix,
						// e.g. 1.6 becomes 1.6T.
						tv_brands_title_catalog
								.setText(((CarModel) mCarmodelAdapter
										.getItem(firstVisibleItem))
										.getDisplacement()
										+ "T");
					}
				}

				// Displacement of the next group after the first visible item, or an empty string
				// when none follows.
				String nextSpaceCompany = getSectionForPosition(firstVisibleItem);
				if (firstVisibleItem + 1 < mCarmodelAdapter.getCount()) {
					String nextCompany = ((CarModel) mCarmodelAdapter
							.getItem(firstVisibleItem + 1)).getDisplacement();
					LogUtils.i("nextCompany:" + nextCompany, TAG);
					// True only when the item right below the first visible one starts the next
					// group, so a group boundary is about to reach the header.
					if (nextSpaceCompany.equals(nextCompany)) {
						// 当前第一个可见项目，取其底部坐标
						View childView = view.getChildAt(0);
						if (childView != null) {
							int titleHeight = ll_brands_title.getHeight();
							int bottom = childView.getBottom();
							MarginLayoutParams params = (MarginLayoutParams) ll_brands_title
									.getLayoutParams();

							// Push-up example: header 60 px high and first child bottom at 40 px
							// give topMargin -20, so the header slides up as the next group
							// arrives; at bottom 60 or more the margin goes back to 0.
							if (bottom < titleHeight) {
								float pushedDistance = bottom - titleHeight;
								params.topMargin = (int) pushedDistance;
								ll_brands_title.setLayoutParams(params);
							} else {
								if (params.topMargin != 0) {
									params.topMargin = 0;
									ll_brands_title.setLayoutParams(params);
								}
							}
						}
					}
					// Updated only while a next item exists, so on the last item the reset above
					// runs on every scroll call.
					lastFirstVisibleItemPop = firstVisibleItem;
				}
			}
		}
	};

	/**
	 * Callbacks post results here: 10 rebuilds the list from all_carmodel_data, 11 moves to the
	 * vote screen.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				setCarModelsAdapter(all_carmodel_data);
				break;
			case 11:
				if (uI_Source.equals("VOTECAR")) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							VoteApartCar.class);
					startActivity(intent);
				}
				break;
			}
		}
	};
	/**
	 * Flat model list shared by reference with the adapter; it is cleared and refilled in place,
	 * never replaced, so notifyDataSetChanged sees the new rows.
	 */
	private List<CarModel> all_carmodeldetail_data = new ArrayList<CarModel>();
	/**
	 * Grouped server result; replaced wholesale by each successful fetch before message 10 is
	 * sent.
	 */
	private List<DataBuyCarModelListBySeriesId1> all_carmodel_data = new ArrayList<DataBuyCarModelListBySeriesId1>();
	private String url_path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// 设置显示图片的显示属性
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.empty_photo)// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnLoading(R.drawable.empty_photo)// 设置图片在下载期间显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
				.displayer(new FadeInBitmapDisplayer(200))// 是否图片加载好后渐入的动画时间
				.build();

		// getCacheData needs this database to load the user that the PEOPLE_INFO and vote branches
		// use.
		dbManager = x.getDb(daoConfig);
		getCacheData();
		reNews = new ReciverNews();
		IntentFilter filter = new IntentFilter();
		// 有一个action叫TEMP_IS_FINIFH_tab就会把他捕捉到.
		filter.addAction("TEMP_IS_FINIFH_tab");
		// Registered for the activity's whole lifetime; the unregister in onDestroy is its
		// matching call.
		registerReceiver(reNews, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reNews);
	}

	/** 获取本地缓存数据 */
	private void getCacheData() {
		try {
			// Takes the first User row; on DbException user stays null.
			user = dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Extras are read again on every resume, so the list is refetched each time the screen
		// returns to the foreground.
		uI_Source = getIntent().getStringExtra("UI_SOURCE");// 页面来源
		brandID = getIntent().getStringExtra("carSeries_brandID");// 品牌ID
		title_name.setText("意向车型");
		Intent intent = getIntent();
		// 获取传过来的品牌、车系名称、车系ID
		mCarSeries = (CarSerie) getIntent().getSerializableExtra("CarSeries");
		// A CarSerie extra takes priority; otherwise the separate string and int extras are used,
		// with carSeries_ID defaulting to 0.
		if (mCarSeries != null) {
			carBrandspic = mCarSeries.getBrandLogo();
			carBrandsname = mCarSeries.getBrandName();
			carcompany_seriesnames = mCarSeries.getName();
			Brands_model_ID = mCarSeries.getId();
		} else {
			carBrandspic = intent.getStringExtra("carBrandpic");
			carBrandsname = intent.getStringExtra("carBrandname");
			carcompany_seriesnames = intent.getStringExtra("carSeries_name1");
			Brands_model_ID = intent.getIntExtra("carSeries_ID", 0);
			carseriesnames1 = intent.getStringExtra("carSeries_name2");
		}
		imageLoader.displayImage(carBrandspic, car_series_pic, options);// 设置选择的车系图片
		car_series_name.setText(carBrandsname);// 品牌名称
		car_company_name1.setText(carcompany_seriesnames);// 车系名称
		lv_brands.setOnItemClickListener(brandsOnItemListener);
		lv_brands.setOnScrollListener(carSeriesScrollListener);
		getCarModelData(Brands_model_ID);
		title_bar_right_menu.setVisibility(View.INVISIBLE);
		// Preference value is a comma-separated ID list, e.g. "12,34" becomes two entries; an
		// empty value leaves car_Model_Id as it was.
		String car_Id = (String) SharedPreferenceUtils.get(
				getApplicationContext(), "MODEL_ID", "");
		if (!car_Id.equals("")) {
			car_Model_Id = car_Id.split(",");
		}
	}

	/**
	 * Scans forward from position and returns the first displacement that differs from the one
	 * there; e.g. displacements 1.6, 1.6, 2.0 give 2.0 at position 0 and "" at position 2.
	 */
	public String getSectionForPosition(int position) {
		String letter = ((CarModel) mCarmodelAdapter.getItem(position))
				.getDisplacement();

		for (int i = position; i < all_carmodeldetail_data.size(); i++) {
			if (!letter.equals(all_carmodeldetail_data.get(i).getDisplacement())) {
				return all_carmodeldetail_data.get(i).getDisplacement();
			}
		}
		return "";
	}

	/** 投票车型 */
	protected void getVotedData(String carModelID) {
		// No request is sent when isConnection is false, so no toast or navigation follows either.
		if (isConnection) {
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_MY_DEFINE_CAR);
			mparams.addQueryStringParameter("userId", user.getUserId());
			mparams.addQueryStringParameter("authcode", user.getAuthcode());
			mparams.addQueryStringParameter("carId", carModelID);
			if (uI_Source.equals("VOTECAR")) {// 投票车型
				// type 3 is added only for the VOTECAR source; other callers send no type.
				mparams.addQueryStringParameter("type", "3");
			}
			x.http().post(mparams, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					if (!result.equals("")) {
						String ret = "";
						JSONObject jsonObject;
						try {
							// If parsing fails, ret stays empty and the failure toast is shown.
							jsonObject = new JSONObject(result);
							ret = jsonObject.getString("ret");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (ret.equals("1")) {
							Toast.makeText(getApplicationContext(),
									"定义车型成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"定义车型失败", Toast.LENGTH_SHORT).show();
						}
						// Message 11 is sent whether or not the server accepted the vote.
						Message msg = new Message();
						msg.what = 11;
						mhandler.sendMessage(msg);
					}
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}

	protected void setCarModelsAdapter(
			List<DataBuyCarModelListBySeriesId1> list) {
		// Runs on message 10; hides the spinner even when the result is empty.
		pb_brands.setVisibility(View.GONE);
		all_carmodeldetail_data.clear();
		if (list.size() != 0) {
			// Flattens groups in order, e.g. groups [m1, m2] and [m3] give m1, m2, m3; groups with
			// empty model lists add nothing.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getModelList().size() != 0) {
					for (int j = 0; j < list.get(i).getModelList().size(); j++) {
						all_carmodeldetail_data.add(list.get(i)
								.getModelList().get(j));
					}
				}
			}
			if (all_carmodeldetail_data.size() != 0) {
				// Label shows the company of the first model only.
				tv_brand_name.setText(all_carmodeldetail_data.get(0)
						.getCompanyName());
			}
		} else {
			all_carmodeldetail_data.clear();
		}
		// Adapter is created once on the shared list; later loads only notify it.
		if (mCarmodelAdapter == null) {
			mCarmodelAdapter = new ChooseCarModelAdapter(this,
					all_carmodeldetail_data, uI_Source);
			lv_brands.setAdapter(mCarmodelAdapter);
		} else {
			mCarmodelAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取该车系所有车型
	 */
	private void getCarModelData(int Brands_model_ID) {
		if (isConnection) {
			// The dismantling source uses its own endpoint; every other source uses the brand
			// model endpoint, both with the same seriesId query.
			if (uI_Source.equals("DISMANTLING_CAR")) {
				url_path = UrlHelper.URL_APART_CAR_MODEL;
			} else {
				url_path = UrlHelper.URL_CAR_BRANDS_MODEL;
			}
			RequestParams mparams = new RequestParams(url_path);
			mparams.addQueryStringParameter("seriesId",
					String.valueOf(Brands_model_ID));
			x.http().get(mparams, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					LogUtils.v(TAG, result);
					if (!result.equals("")) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<DataBuyCarModelListBySeriesId1>>() {
						}.getType();
						// Gson parses the body as a list of grouped model entries.
						all_carmodel_data = gson.fromJson(result, listType);// 将result用gson解析
						Message msg = new Message();
						msg.what = 10;
						mhandler.sendMessage(msg);
					}
				}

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
			});
		}
	}

	@Event(value = { R.id.title_bar_left_menu, R.id.cancel_text, R.id.cancel_carseries, R.id.cancel_carseries1,
			R.id.btn_login }, type = View.OnClickListener.class)
	private void onButtonClick(View view) {
		// The two cancel-series buttons behave alike: toast, log, finish; cancel_text only toasts
		// and logs.
		switch (view.getId()) {
		case R.id.title_bar_left_menu:// 返回按钮
			finish();
			break;
		case R.id.cancel_carseries:// 取消车型按钮
			Toast.makeText(getApplicationContext(), "取消车型", Toast.LENGTH_SHORT)
					.show();
			LogUtils.v(TAG, "取消车型");
			finish();
			break;
		case R.id.cancel_carseries1:// 取消车型按钮
			Toast.makeText(getApplicationContext(), "取消车型", Toast.LENGTH_SHORT)
					.show();
			LogUtils.v(TAG, "取消车型");
			finish();
			break;
		case R.id.cancel_text:// 取消搜索按钮
			Toast.makeText(getApplicationContext(), "取消搜索", Toast.LENGTH_SHORT)
					.show();
			LogUtils.v(TAG, "取消搜索");
			break;
		}
	}

	/** 接收发送的广播，收到后关闭本页面 */
	class ReciverNews extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only type 1 finishes the screen; other type values are ignored.
			if (!action.equals(null) && action.equals("TEMP_IS_FINIFH_tab")) {
				int action_bt = intent.getExtras().getInt("type");
				switch (action_bt) {
				case 1:
					finish();
					break;
				}

			}
		}
	}
}
