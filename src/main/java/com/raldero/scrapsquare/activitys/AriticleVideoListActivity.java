/*
 * Shows a paged list of articles or videos fetched from a server: two tab buttons pick the
 * endpoint, pull-to-refresh reloads page 1 and the load listener asks for the next page. Each
 * fetch sends pageNum and pageSize and parses the JSON into a bean with Gson. When the bean's ret
 * is "1", the fetch sends message 12 to mhandler, which appends the rows to all_interest_talk_data
 * and either rebuilds or notifies the adapter. The flags is_Article_video, loadmore and
 * is_first_ui and the counter pageNUM are shared by the click handler, the delayed refresh and
 * load runnables, the request callbacks and the handler, so the order in which they are set
 * matters. Tapping a row opens ArticleDetail with that row's URL.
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
import com.raldero.scrapsquare.adapter.InterestTalkAdapter;
import com.raldero.scrapsquare.bean.InterestTalkBean;
import com.raldero.scrapsquare.bean.InterestTallArticleListBean;
import com.raldero.scrapsquare.bean.InterestTallVideoListBean;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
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

/**
 * @说明 文章,视频列表界面
 */
@ContentView(R.layout.article_video_listview_activity)
public class AriticleVideoListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private final static String TAG = AriticleVideoListActivity.class
			.getSimpleName();
	@ViewInject(R.id.title_name)
	private TextView title_name;
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.swipe_container1)
	private RefreshLayout swipeLayout1;
	@ViewInject(R.id.lv_interest_talk)
	private ListView lv_interest_talk;
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	/**
	 * Replaced each time setInterestTalkAdapter runs; a load-more page only calls
	 * notifyDataSetChanged on the current one.
	 */
	private InterestTalkAdapter interest_talk_adapter;
	@ViewInject(R.id.article_btn)
	private TextView article_btn;
	@ViewInject(R.id.video_btn)
	private TextView video_btn;
	/**
	 * Set in onSuccess before message 12 is sent; the handler reads this field, not a copy carried
	 * in the message.
	 */
	private InterestTallArticleListBean articleListBean;//文章列表数据
	private InterestTallVideoListBean videoListBean;//视频列表
	/**
	 * On either tab the tapped position goes to changeUi, which looks it up in
	 * all_interest_talk_data.
	 */
	private AdapterView.OnItemClickListener interestTalkOnItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (first_listview) {
				changeUi(position);
			} else {
				changeUi(position);
			}

		}
	};

	/**
	 * Bound to the looper of the thread that constructs the activity; it reads is_Article_video
	 * when the message is handled, not when the request was made.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 12:
				if (is_Article_video) {
					if (articleListBean != null) {
						// A non-empty page sets is_first_ui to false, so later empty or failed
						// fetches stop showing the picture; rows are appended after earlier pages,
						// e.g. page 2 adds rows 11 to 20.
						if (articleListBean.getArticleList().size() > 0) {
							is_first_ui = false;
							for (int i = 0; i < articleListBean.getArticleList()
									.size(); i++) {
								all_interest_talk_data
										.add(articleListBean.getArticleList()
												.get(i));
							}
							// A load-more page reuses the adapter already set on the list; a first
							// page gets a new adapter.
							if (loadmore) {
								loadmore = false;
								interest_talk_adapter.notifyDataSetChanged();
							} else {
								setInterestTalkAdapter("article");
							}

						} else if (!loadmore) {// 加载更多时空页表示已到最后一页，保留已有结果
							// The nothing picture is made not clickable, so tapping it does not
							// retry, and it shows only while is_first_ui is still true.
							if (is_first_ui) {
								no_content_pic.setClickable(false);
								no_content_pic
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.img_nothing));
								no_content_pic.setVisibility(View.VISIBLE);
							}
							all_interest_talk_data.clear();
							setInterestTalkAdapter("article");
						}
					} else {
						// With no parsed response, the list is emptied and a new adapter shows it.
						all_interest_talk_data.clear();
						setInterestTalkAdapter("article");
					}
				} else {//视频
					if (videoListBean != null) {
						if (videoListBean.getVideoList().size() > 0) {
							is_first_ui = false;
							for (int i = 0; i < videoListBean.getVideoList()
									.size(); i++) {
								all_interest_talk_data.add(videoListBean
										.getVideoList().get(i));
							}
							if (loadmore) {
								loadmore = false;
								interest_talk_adapter.notifyDataSetChanged();
							} else {
								setInterestTalkAdapter("video");
							}

						} else if (!loadmore) {
							if (is_first_ui) {
								no_content_pic.setClickable(false);
								no_content_pic
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.img_nothing));
								no_content_pic.setVisibility(View.VISIBLE);
							}
							all_interest_talk_data.clear();
							setInterestTalkAdapter("video");
						}
					} else {
						all_interest_talk_data.clear();
						setInterestTalkAdapter("video");
					}
				}
				// Cleared on every path, including an empty load-more page, so the next fetch
				// counts as fresh unless onLoad sets it again.
				loadmore = false;
				break;

			default:

				break;
			}
		};
	};

	/**
	 * One backing list serves both tabs: onRefresh clears it, the handler appends to it and
	 * changeUi reads it by position.
	 */
	private List<InterestTalkBean> all_interest_talk_data = new ArrayList<InterestTalkBean>();
	private String pageSize = "10";// 暂定10条一页
	private boolean is_first_ui = true;// true 提示无内容是否显示
	/**
	 * Starts at 1. onRefresh resets it to 1, onLoad increments it and a failed load-more steps it
	 * back.
	 */
	private int pageNUM = 1;
	private boolean first_listview = true;// 显示的是文章列表
	private boolean is_Article_video = true;//true文章
	private boolean loadmore = false;// 是否是load状态，true时直接直接使用数据显示，不需要new InterestTalkAdapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv_interest_talk.setOnItemClickListener(interestTalkOnItemListener);
		first_listview = true;
		article_btn.setTextColor(getResources().getColor(R.color.red_colors));
		video_btn.setTextColor(getResources().getColor(
				R.color.people_centre_title_colors));
		is_Article_video=true;
		setListener();

		// Queued rather than called directly, so the spinner turns on after onCreate returns; the
		// Thread is never started and only serves as the Runnable.
		swipeLayout1.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout1.setRefreshing(true);
			}
		}));
 		// Starts the first article fetch; the request itself goes out 2000 ms later from
 		// onRefresh.
 		onRefresh();
	}

	/**
	 * @说明 跳转到文章详情界面
	 */
	protected void changeUi(int mposition) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ArticleDetail.class);
		// The list position is an index into all_interest_talk_data, and that row's URL goes to
		// ArticleDetail under the key 3G_DETAIL_URL.
		intent.putExtra("3G_DETAIL_URL", all_interest_talk_data
				.get(mposition).getUrl());
		startActivity(intent);
		
	}

	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * The string "article" or "video" is passed to the adapter with the shared list; called for
	 * each fresh first page and whenever the list is cleared by an empty or missing response.
	 */
	protected void setInterestTalkAdapter(String article_video) {
		interest_talk_adapter = new InterestTalkAdapter(
				getApplicationContext(), all_interest_talk_data, article_video);
		lv_interest_talk.setAdapter(interest_talk_adapter);
	}

	/**
	 * @说明 获取文章列表
	 */
	protected void getInterestTalkArticleData() {
		// Without a network no request is sent, and the clickable disconnection picture shows only
		// while is_first_ui is true.
		if (SystemUtils.checkNet(this)) {
			no_content_pic.setVisibility(View.GONE);
			RequestParams mparams = new RequestParams(UrlHelper.URL_ARTICLE_LIST);
			// Page number and size go as query-string values on a POST, e.g. pageNum=2&pageSize=10
			// for the second page.
			mparams.addQueryStringParameter("pageNum", pageNUM + "");
			mparams.addQueryStringParameter("pageSize", pageSize);
			x.http().post(mparams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					String json = result;
					// An empty body sends no message and changes no state.
					if (!json.equals("")) {
						Gson g = new Gson();
						articleListBean = g.fromJson(json,
								InterestTallArticleListBean.class);
						// Only a ret of "1" counts as success; anything else goes to the rollback
						// below.
						if (articleListBean.getRet().equals("1")) {
							Message msg = new Message();
							msg.what = 12;
							mhandler.sendMessage(msg);
						} else {
							// A rejected load-more page steps pageNUM back, e.g. from 3 to 2, so
							// the next load asks for page 3 again.
							if (loadmore) {
								loadmore = false;
								pageNUM--;
							}
							// This picture is clickable, and tapping it runs onButtonClick, which
							// hides it and refreshes.
							if (is_first_ui) {
								no_content_pic.setClickable(true);
								no_content_pic
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.img_disconnection));
								no_content_pic.setVisibility(View.VISIBLE);
							}
						}
					}

				}

				// A request failure gets the same rollback and picture as a rejected response,
				// plus a toast asking the user to check the network.
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
					if (loadmore) {
						loadmore = false;
						pageNUM--;
					}
					if (is_first_ui) {
						no_content_pic.setClickable(true);
						no_content_pic.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.img_disconnection));
						no_content_pic.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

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
	 * @说明 获取视频列表
	 */
	protected void getInterestTalkVideoData() {
		// Same flow as getInterestTalkArticleData, but against the video endpoint and storing the
		// result in videoListBean.
		if (SystemUtils.checkNet(this)) {
			no_content_pic.setVisibility(View.GONE);
			RequestParams mparams = new RequestParams(UrlHelper.URL_VIDEO_LIST);
			mparams.addQueryStringParameter("pageNum", pageNUM + "");
			mparams.addQueryStringParameter("pageSize", pageSize);
			x.http().post(mparams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					String json = result;
					if (!json.equals("")) {
						Gson g = new Gson();
						videoListBean = g.fromJson(json,
								InterestTallVideoListBean.class);
						if (videoListBean.getRet().equals("1")) {
							Message msg = new Message();
							msg.what = 12;
							mhandler.sendMessage(msg);
						} else {
							if (loadmore) {
								loadmore = false;
								pageNUM--;
							}
							if (is_first_ui) {
								no_content_pic.setClickable(true);
								no_content_pic
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.img_disconnection));
								no_content_pic.setVisibility(View.VISIBLE);
							}
						}
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
					if (loadmore) {
						loadmore = false;
						pageNUM--;
					}
					if (is_first_ui) {
						no_content_pic.setClickable(true);
						no_content_pic.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.img_disconnection));
						no_content_pic.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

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
	 * xUtils binds this method to clicks on the back icon, the empty-state picture and both tab
	 * buttons.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.title_bar_left_menu,R.id.no_content_pic ,R.id.article_btn,R.id.video_btn})
	private void onButtonClick(View view) {
		Intent intent = new Intent();
		boolean isLogin = (Boolean) SharedPreferenceUtils.get(
				getApplicationContext(), "LOGIN_STATE", false);
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.no_content_pic:
			// Hidden at once so the old picture does not stay up during the 2000 ms wait in
			// onRefresh.
			no_content_pic.setVisibility(View.GONE);
			swipeLayout1.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout1.setRefreshing(true);
				}
			}));
			onRefresh();
			break;
		case R.id.article_btn:
			// A tab switch sets is_first_ui back to true so the empty or disconnection picture can
			// show for the new tab; the refresh then clears the previous tab's rows.
			is_first_ui = true;
			first_listview = true;
			article_btn.setTextColor(getResources().getColor(R.color.red_colors));
			video_btn.setTextColor(getResources().getColor(R.color.people_centre_title_colors));
			// Set before onRefresh so its delayed runnable picks the article endpoint.
			is_Article_video=true;
			swipeLayout1.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout1.setRefreshing(true);
				}
			}));
			onRefresh();
			break;
		case R.id.video_btn:
			is_first_ui = true;
			first_listview = false;
			article_btn.setTextColor(getResources().getColor(R.color.people_centre_title_colors));
			video_btn.setTextColor(getResources().getColor(R.color.red_colors));
			// Set before onRefresh so its delayed runnable picks the video endpoint.
			is_Article_video=false;
			swipeLayout1.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout1.setRefreshing(true);
				}
			}));
			onRefresh();
			break;

		default:
			break;
		}
	}

	/**
	 * @说明 设置刷新监听事件
	 */
	private void setListener() {
		swipeLayout1.setOnRefreshListener(this);
		swipeLayout1.setOnLoadListener(this);
	}

	/**
	 * Called by the swipe gesture and also directly from onCreate and onButtonClick; each call
	 * queues its own delayed runnable, so repeated calls send repeated requests.
	 */
	@Override
	public void onRefresh() {

		// After the 2000 ms delay, pageNUM is reset to 1, a load-more still marked is dropped and the
		// list is cleared (and the list view told) before the request, so no old rows stay when
		// page 1 arrives. Only the spinner is stopped here, not when the response arrives.
		swipeLayout1.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNUM = 1;
				loadmore = false;
				all_interest_talk_data.clear();
				if (interest_talk_adapter != null) {
					interest_talk_adapter.notifyDataSetChanged();
				}
				if (is_Article_video) {
					getInterestTalkArticleData();
				}else {
					getInterestTalkVideoData();
				}
				swipeLayout1.setRefreshing(false);
			}
		}, 2000);
	}

	@Override
	public void onLoad() {
		// Called through the RefreshLayout load listener; after 2000 ms it clears the loading
		// state with setLoading(false) and requests the next page.
		swipeLayout1.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout1.setLoading(false);
				// Incremented before the request so the query carries the next page, e.g. from 1
				// to 2 after the first ten rows.
				pageNUM++;
				if (is_Article_video) {
					getInterestTalkArticleData();
				}else {
					getInterestTalkVideoData();
				}
				// Set after the request is issued. The handler clears the flag when the page arrives;
				// a failed request clears it and steps pageNUM back, so the next load asks again.
				loadmore = true;

			}
		}, 2000);
	}
}
