/*
 * Screen listing service articles fetched from a server, with pull-to-refresh and a tap-through to
 * each article's page. A network call parses the JSON reply with Gson and, on a success code,
 * hands off to a Handler that swaps in a new adapter. Until the first non-empty list arrives,
 * failures and empty results show a placeholder image, and the failure placeholder can be tapped
 * to retry. Each resume both requests data directly and schedules a second request through
 * onRefresh two seconds later.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.ApartCarServiceAdapter;
import com.raldero.scrapsquare.bean.ApartCarServiceBean;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.apart_car_service)
public class ApartCarService extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private final static String TAG = ApartCarService.class.getSimpleName();
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView left_back_menu;
	@ViewInject(R.id.lv_apart_car_service)
	private ListView lv_apart_car_service;
	@ViewInject(R.id.title_name)
	private TextView title_name;
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	private ApartCarServiceAdapter apartCarServiceAdapter;
	/**
	 * Backs the current adapter; item clicks index into it by position, so it must be the list the
	 * adapter was built with.
	 */
	private List<ApartCarServiceBean.ApartCarServiceListBean> all_apart_service_data;
	// 相应的是否第一次进入拆服务页面
	private boolean is_first_ui = true;
	// 拆服务数据
	private ApartCarServiceBean apartCarServiceBean;
	/**
	 * position comes from the ListView and is used directly as an index into
	 * all_apart_service_data to pick the article url.
	 */
	private AdapterView.OnItemClickListener apartCarOnItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ArticleDetail.class);
			intent.putExtra("3G_DETAIL_URL",
					all_apart_service_data.get(position).getUrl());
			startActivity(intent);
		}

	};
	// 刷新和加载数据相关标记
	private boolean loadmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		title_name.setText("拆服务");
		getApartCarServiceData();
		lv_apart_car_service.setOnItemClickListener(apartCarOnItemListener);
		setListener();
		// Posting a Thread object only uses it as a Runnable: its run executes on the UI thread
		// and no new thread is started.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		// onRefresh fetches again after 2000 ms and hides the spinner at the moment that request
		// is sent, not when its reply arrives.
		onRefresh();
	}

	private void getApartCarServiceData() {
		// When offline the request is skipped, and the disconnection placeholder is shown only on
		// first display.
		if (SystemUtils.checkNet(this)) {
			no_content_pic.setVisibility(View.GONE);
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_APART_CAR_SERVICE);
			x.http().post(mparams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络",
							Toast.LENGTH_SHORT).show();
					if (is_first_ui) {
						no_content_pic.setClickable(true);
						no_content_pic.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.img_disconnection));
						no_content_pic.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String result) {
					String json = result;
					// An empty body is ignored, with no list update and no placeholder.
					if (!json.equals("")) {
						Gson g = new Gson();
						apartCarServiceBean = g.fromJson(json,
								ApartCarServiceBean.class);
						// Only ret "1" counts as success; any other value shows the disconnection
						// placeholder on first display.
						if (apartCarServiceBean.getRet().equals("1")) {
							Message msg = new Message();
							// Code 10 is the only case mhandler acts on; other codes are ignored.
							msg.what = 10;
							mhandler.sendMessage(msg);
						} else {

							if (is_first_ui) {
								no_content_pic.setClickable(true);
								no_content_pic.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.img_disconnection));
								no_content_pic.setVisibility(View.VISIBLE);
							}
						}
					}

				}
			});
		} else {
			if (is_first_ui) {
				no_content_pic.setClickable(true);
				no_content_pic.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.img_disconnection));
				no_content_pic.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is being created, so messages are
	 * delivered on the main thread.
	 */
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 拆服务数据获取成功
			case 10:
				if (apartCarServiceBean != null) {
					// Example: a reply with three items shows three rows; a reply with zero items
					// shows the "nothing" image only on first display and otherwise keeps the old
					// rows.
					if (apartCarServiceBean.getServiceList().size() > 0) {
						// Once cleared, is_first_ui stays false, so later failures leave the
						// current list on screen instead of showing a placeholder.
						is_first_ui = false;
						all_apart_service_data = apartCarServiceBean
								.getServiceList();
						setAdapterCarServiceAdapter();
					} else {
						if (is_first_ui) {
							// This image is not clickable, unlike the disconnection image, so an
							// empty result cannot be retried by tapping.
							no_content_pic.setClickable(false);
							no_content_pic.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.img_nothing));
							no_content_pic.setVisibility(View.VISIBLE);
						}
					}
				} else {
					all_apart_service_data = new ArrayList<ApartCarServiceBean.ApartCarServiceListBean>();
					all_apart_service_data.clear();
					setAdapterCarServiceAdapter();
				}

				break;

			default:
				break;
			}
		}
	};


	@Event(value = { R.id.title_bar_left_menu, R.id.no_content_pic }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			ApartCarService.this.finish();
			break;
		case R.id.no_content_pic:
			// Tapping the placeholder hides it and runs the same delayed refresh as a pull
			// gesture.
			no_content_pic.setVisibility(View.GONE);
			swipeLayout.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			onRefresh();
			break;
		}
	}


	/**
	 * Each call binds an adapter to the current list object, so a refresh shows the new list.
	 */
	protected void setAdapterCarServiceAdapter() {
			apartCarServiceAdapter = new ApartCarServiceAdapter(
					getApplicationContext(), all_apart_service_data);
			lv_apart_car_service.setAdapter(apartCarServiceAdapter);
	}

	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		// Example: a pull at time t sends the request at t plus 2 s and hides the spinner at the
		// same moment.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				getApartCarServiceData();
				swipeLayout.setRefreshing(false);
			}
		}, 2000);
	}

	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 2000);
	}
}
