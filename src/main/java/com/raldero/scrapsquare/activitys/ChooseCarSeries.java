/*
 * Shows the car series of one brand, grouped by manufacturer, with a header that stays pinned to
 * the top of the list. Each resume reads the brand extras, shows the brand picture and name, and
 * calls getCarSeriesData. That method posts the brand id, and on success parses the JSON into
 * mDataCarSeriesOfBrand and sends message 10 to mhandler, whose handler runs setCarSeriesAdapter.
 * setCarSeriesAdapter flattens every company's series into seriesList, the list shared by the
 * adapter, the scroll listener and the click listener. A tap opens ChooseCarModel for that series,
 * and a broadcast of type 1 closes the screen.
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
import android.view.View.OnClickListener;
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
import com.raldero.scrapsquare.adapter.ChooseCarSeriesAdapter;
import com.raldero.scrapsquare.bean.CarSerie;
import com.raldero.scrapsquare.bean.DataCarSeriesOfBrand;
import com.raldero.scrapsquare.utils.LogUtils;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.choose_car_series)
public class ChooseCarSeries extends BaseActivity{

	@ViewInject(R.id.ll_brands_title)
	private LinearLayout ll_brands_title;
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.title_name)
	private TextView title_name;
	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu;
	@ViewInject(R.id.tv_brands_title_catalog)
	private TextView tv_brands_title_catalog;
	@ViewInject(R.id.lv_brands)
	private ListView lv_brands;
	@ViewInject(R.id.car_series_pic)
	private ImageView car_Brandseries_pic;
	@ViewInject(R.id.car_series_name)
	private TextView car_Brandseries_name;
	@ViewInject(R.id.cancel_carseries)
	private ImageView cancel_carseries;
	@ViewInject(R.id.pb_brands)
	private ProgressBar pbbar;

	private ChooseCarSeriesAdapter mCarSeriesOfBrandAdapter;
	private DataCarSeriesOfBrand mDataCarSeriesOfBrand;
	
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageLoader imageLoader;
	private ReciverNews reNews;
	private String carBrandpic = "";
	private String carBrandname = "";
	/**
	 * Falls back to 0 when the intent carries no "carSeries_brandID" extra, and 0 is then sent as
	 * the brandId query value.
	 */
	private int BrandsID = 0; 
	private String uI_Source = "";
	private String url_path = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		
		lv_brands.setOnItemClickListener(brandsOnItemListener);
		lv_brands.setOnScrollListener(carSeriesScrollListener);
		
		reNews = new ReciverNews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TEMP_IS_FINIFH_tab");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(reNews, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reNews);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extras are re-read and the list is re-requested on every resume, not only on first
		// creation.
		uI_Source = getIntent().getStringExtra("UI_SOURCE");
		title_name.setText("意向车型");
		Intent intent = getIntent();
		carBrandpic = intent.getStringExtra("carBrand_pic");

		carBrandname = intent.getStringExtra("carBrand_name");
		BrandsID =  intent.getIntExtra("carSeries_brandID", 0);
		imageLoader.displayImage(carBrandpic, car_Brandseries_pic,
				options);
		car_Brandseries_name.setText(carBrandname);
		getCarSeriesData(BrandsID);
		title_bar_right_menu.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Starts at -1 so that the first scroll callback always counts as a change of first visible
	 * row.
	 */
	private int lastFirstVisibleItemPop = -1;//记录上一次第一个可见项的索引
	  /**
     * 品牌带款列表滑动监听
     */
    private OnScrollListener carSeriesScrollListener=new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

            // Returns until a load has produced a non-empty seriesList; only then does an adapter
            // exist for the calls below.
            if (mDataCarSeriesOfBrand == null || seriesList.size()==0) {
                return;
            }
            // When a new row becomes first visible, any earlier push is undone by resetting the
            // margin to 0. The header text then takes that row's company name.
            if (firstVisibleItem != lastFirstVisibleItemPop) {
                MarginLayoutParams params = (MarginLayoutParams) ll_brands_title.getLayoutParams();
                params.topMargin = 0;
                ll_brands_title.setLayoutParams(params);
                if(mDataCarSeriesOfBrand != null){
                tv_brands_title_catalog.setText(((CarSerie)mCarSeriesOfBrandAdapter.getItem(firstVisibleItem)).getCompanyName());
                }
            }

            // This is the id of the group that follows the first visible row's group, or -1 for
            // the last group.
            int nextSpaceCompany = getNextCompanyForPosition(firstVisibleItem);
            LogUtils.i("nextSpaceCompany:" + nextSpaceCompany, TAG);
            if (firstVisibleItem + 1 < mCarSeriesOfBrandAdapter.getCount()) {
                int nextCompany = ((CarSerie)mCarSeriesOfBrandAdapter.getItem(firstVisibleItem + 1)).getCompanyId();
                LogUtils.i("nextCompany:" + nextCompany, TAG);
                // A match means the second visible row starts the next company's group. The header
                // must then slide up out of its way.
                if (nextSpaceCompany == nextCompany) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = ll_brands_title.getHeight();
                        int bottom = childView.getBottom();
                        MarginLayoutParams params = (MarginLayoutParams) ll_brands_title.getLayoutParams();
                        // Worked example: with a header height of 60 and a first child bottom of
                        // 40, topMargin becomes -20, so the header is pushed up 20 pixels. Once
                        // the bottom reaches 60 or more, the margin returns to 0.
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
                // The remembered index is only updated when a row exists after the first visible
                // one.
                lastFirstVisibleItemPop = firstVisibleItem;
            }

		}
	};

	private static final String TAG = ChooseCarSeries.class.getSimpleName();

	private OnItemClickListener brandsOnItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ChooseCarModel.class);
			intent.putExtra("carBrandpic", carBrandpic);
			intent.putExtra("carBrandname", carBrandname);
			// The position is used as an index into seriesList, the same list the adapter was
			// built on, so row and series stay aligned.
			intent.putExtra("carSeries_name1", seriesList.get(position).getName());
			intent.putExtra("carSeries_name2", seriesList.get(position).getCompanyName());
			intent.putExtra("carSeries_ID", seriesList.get(position).getId());
			intent.putExtra("carSeries_brandID", BrandsID);
			intent.putExtra("UI_SOURCE", uI_Source);
			startActivity(intent);
		}

	};

	private List<CarSerie> seriesList = new ArrayList<CarSerie>();

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. So
	 * setCarSeriesAdapter runs there, not on the HTTP callback's thread.
	 */
	Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				setCarSeriesAdapter();
				break;
			default:
				break;
			}

		}
		
	};

	private void getCarSeriesData(int brandsID) {

		// isConnection comes from BaseActivity. When it is false no request is made, and the
		// progress bar stays visible because only setCarSeriesAdapter hides it.
		if (isConnection) {

			// The "DISMANTLING_CAR" source asks the dismantling endpoint, and any other source
			// asks the general brand-series endpoint. Both receive the same brandId parameter.
			if (uI_Source.equals("DISMANTLING_CAR")) {
				url_path = UrlHelper.URL_APART_CAR_SERIES;
			} else {
				url_path = UrlHelper.URL_CAR_BRANDS_SERIES;
			}

			RequestParams mparams = new RequestParams(url_path);
			mparams.addQueryStringParameter("brandId", brandsID + "");

			x.http().post(mparams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					LogUtils.v(TAG, result);
					String jsondatas = result;

					// An empty body is skipped entirely: nothing is parsed, no message is sent,
					// and the list and spinner stay as they were.
					if (!jsondatas.equals("")) {
						@SuppressWarnings("serial")
						Type resultType = new TypeToken<DataCarSeriesOfBrand>() {
						}.getType();
						Gson gson = new Gson();
						// The parsed result replaces the field that the scroll listener and
						// getNextCompanyForPosition read later.
						mDataCarSeriesOfBrand = gson.fromJson(jsondatas, resultType);
						LogUtils.i(mDataCarSeriesOfBrand.toString(), TAG);

						Message msg = new Message();
						msg.what = 10;
						mhandler.sendMessage(msg);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Only a short toast and a log entry follow; the list keeps whatever it last
					// showed.
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
					LogUtils.e(TAG, ex.toString());
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}

	}

	 /**
     * 获取指定位置的下一个厂商id
     */
    public int getNextCompanyForPosition(int firstVisibleItem) {
        LogUtils.v("getNextCompanyForPosition called!", TAG);
        // Stays -1 when the item's company is last in the list or is not in it.
        int id = -1;
        CarSerie mCarSerie = (CarSerie) mCarSeriesOfBrandAdapter.getItem(firstVisibleItem);

        // Companies are scanned in list order, and the id at index i + 1 is taken. Example: for
        // companies [7, 9], an item of company 7 yields 9, while one of company 9 yields -1.
        for(int i=0;i<mDataCarSeriesOfBrand.getCompanyList().size();i++){
            if(mCarSerie.getCompanyId()== mDataCarSeriesOfBrand.getCompanyList().get(i).getCompanyId()) {
                if ((i + 1) < mDataCarSeriesOfBrand.getCompanyList().size()) {
                    id = mDataCarSeriesOfBrand.getCompanyList().get(i + 1).getCompanyId();
                    break;
                }
            }
        }
       
        return id;
    }

	public void setCarSeriesAdapter() {
		LogUtils.v(TAG, "setCarSeriesAdapter called!");
		pbbar.setVisibility(View.GONE);
		// The list is cleared and refilled in place, because the adapter keeps a reference to this
		// same instance. Replacing it would leave the adapter showing old data.
		seriesList.clear();
		
		for(DataCarSeriesOfBrand.Company company : mDataCarSeriesOfBrand.getCompanyList()){
			// This is called on each company before its series are copied, and the scroll code
			// later reads company id and name from each series.
			company.setCarSeriesCompany();
			// Series are appended company by company, so rows of one company are contiguous. The
			// header push logic depends on that grouping.
			seriesList.addAll(company.getSeriesList());
		}
		
        if (seriesList.size() == 0) {
            LogUtils.e("seriesList is null!", TAG);
			Toast.makeText(getApplicationContext(), "暂无此品牌数据！",
					Toast.LENGTH_SHORT).show();
        } else {
        	// The adapter is created on the first non-empty load. Later loads only notify it of
        	// the refilled list.
        	if(mCarSeriesOfBrandAdapter ==null){
        		mCarSeriesOfBrandAdapter = new ChooseCarSeriesAdapter(this,seriesList);
				lv_brands.setAdapter(mCarSeriesOfBrandAdapter);
        	}else{
        		mCarSeriesOfBrandAdapter.notifyDataSetChanged();
        	}
		}
	}

	/**
	 * xUtils binds this method as the click listener for the listed view ids.
	 */
	@Event(value = { R.id.title_bar_left_menu, R.id.cancel_text, R.id.cancel_carseries, R.id.btn_login },
			type = OnClickListener.class)
	private void onButtonClick(View view) {

		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.cancel_text: // 取消搜索
			Toast.makeText(getApplicationContext(), "取消搜索", Toast.LENGTH_SHORT).show();
			LogUtils.v(TAG, "取消搜索");
			break;
		// A toast and a log line are shown before the screen closes.
		case R.id.cancel_carseries:
			Toast.makeText(getApplicationContext(), "取消车系", Toast.LENGTH_SHORT).show();
			LogUtils.v(TAG, "取消搜索");
			finish();
			break;
		default:
			break;
		}
	}
	
	class ReciverNews extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(null)) {
				return;
			}
			// Only a "type" extra of 1 closes this screen; any other value is ignored.
			if (action.equals("TEMP_IS_FINIFH_tab")) {
				int extra = intent.getExtras().getInt("type");
				switch (extra) {
				case 1:
					// 关闭当前页面
					finish();
					break;
				default:
					break;
				}
			}

		}
		
	}

}
