/*
 * Shows a paged list of topics under an image carousel, filled from a server request and kept in a
 * local database between runs. onCreateView builds the view once and, after the first launch,
 * fills the list and carousel from stored rows; onResume then starts a refresh and also shows any
 * JSON string saved in preferences. Refresh and load-more schedule getWonderfulTopicData 800 ms
 * later with pageNUM; a successful answer goes through parseJson into wonderfulTopicFragmengBean
 * and message 10 to mhandler, which replaces or appends the list, rebuilds the carousel and
 * rewrites the stored rows. The shared flags tie these steps together: loadmore picks append
 * versus replace, is_first_ui decides whether a placeholder picture shows, and have_data shifts
 * click positions once the carousel header is in the list.
 */
package com.raldero.scrapsquare.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.SysApplication;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.PostsClassification;
import com.raldero.scrapsquare.adapter.WonderfulTopicListviewAdapter;
import com.raldero.scrapsquare.bean.FocusImg;
import com.raldero.scrapsquare.bean.WonderfulTopicBean;
import com.raldero.scrapsquare.bean.WonderfulTopicFragmentBean;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.lunbo.PageGroupWidget;
import com.raldero.scrapsquare.pic.carousel.ImageCycleView;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves both the swipe-down refresh and the bottom load-more of RefreshLayout, and both share
 * pageNUM and the one request method.
 */
@ContentView(R.layout.wonderfu_topic_fragment)
public class WonderfulTopicFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.lv_topic)
	private ListView lv_topic;
	@ViewInject(R.id.title_name)
	private TextView title_name;
	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu;
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	private RelativeLayout topNewsViewpager;// ListView的头部轮播图
	private DbManager dbManager;
	private ImageLoader imageLoader;
	private View rootView;
	private int screenWidth = 0;
	private View headerView = null;
	private DisplayImageOptions options;
	private int previousPosition = 0;
	private boolean firstload = true;
	private WonderfulTopicListviewAdapter wonderfulTopicAdapter = null;// 精彩话题的adapter
	/**
	 * Opens PostsClassification for the tapped topic, passing its id as the TopicID extra.
	 */
	private AdapterView.OnItemClickListener posts_classilitionOnItemListener = new AdapterView.OnItemClickListener() {

		/**
		 * 回调方法，当listview中某一项被点击时调用 在此启动（跳转）另一个Activity
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), PostsClassification.class);
			// With the carousel header in the list it takes position 0, so a tap on the first
			// topic gives position 1 and reads index 0; without the header, positions map directly
			// to indexes.
			if (have_data) {
				intent.putExtra("TopicID",
						all_wonderful_topic_data.get(position - 1).getId());
			} else {
				intent.putExtra("TopicID",
						all_wonderful_topic_data.get(position).getId());
			}
			getActivity().startActivity(intent);
		}
	};
	/**
	 * Last parsed server answer; parseJson sets it and mhandler reads it when message 10 arrives.
	 */
	private WonderfulTopicFragmentBean wonderfulTopicFragmengBean = null;
	/**
	 * Page to request; reset to 1 by a refresh, raised by one on load-more and lowered again if
	 * that load-more fails.
	 */
	private int pageNUM = 1;
	/**
	 * Stays true until an answer with at least one topic arrives; while true, an empty or failed
	 * answer shows the placeholder picture.
	 */
	private boolean is_first_ui = true;
	private int listview_last_position = 0;
	/**
	 * Runs on the looper of the thread that creates the fragment; message 10 means
	 * wonderfulTopicFragmengBean holds a new answer.
	 */
	Handler mhandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 添加精彩话题数据
				try {
					// A refresh replaces the cache; a load-more adds its page to it.
					if (!loadmore) {
						dbManager.dropTable(WonderfulTopicBean.class);
						dbManager.dropTable(FocusImg.class);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (wonderfulTopicFragmengBean != null) {

					// An empty topic list leaves the shown list as it is; the "nothing" picture
					// appears only before any topics were shown, and it is made unclickable so it
					// offers no retry.
					if (wonderfulTopicFragmengBean.getTopicList().size() > 0) {
						is_first_ui = false;
						if (loadmore) { // 执行的是加载更多
							loadmore = false;
							if (all_wonderful_topic_data == null)
								all_wonderful_topic_data = new ArrayList<WonderfulTopicBean>();
							all_wonderful_topic_data
									.addAll(wonderfulTopicFragmengBean
											.getTopicList());
							setWonderfulTopicAdapter(all_wonderful_topic_data);
						} else { // 执行刷新

							all_wonderful_topic_data = wonderfulTopicFragmengBean
									.getTopicList();
							setWonderfulTopicAdapter(all_wonderful_topic_data);
						}

						// Each topic of the page is saved; since a refresh dropped the tables
						// above, the stored rows become the newest first page, and each load-more
						// adds its page. A failing save is printed and the rest continue.
						for (int i = 0; i < wonderfulTopicFragmengBean
								.getTopicList().size(); i++) {// 将精彩话题的数据缓存到本地数据库
							try {
								dbManager.save(wonderfulTopicFragmengBean
										.getTopicList().get(i));
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					} else if (is_first_ui) {
						no_content_pic.setClickable(false);
						no_content_pic.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.img_nothing));
						no_content_pic.setVisibility(View.VISIBLE);
					}
					// The carousel is rebuilt from any answer that carries focus images; an empty
					// list keeps the current carousel.
					if (wonderfulTopicFragmengBean.getFocusImgList().size() > 0) {
						// 执行轮播图只执行刷新
						initialize(wonderfulTopicFragmengBean.getFocusImgList());

						for (int i = 0; i < wonderfulTopicFragmengBean
								.getFocusImgList().size(); i++) {// 将精彩话题图片轮播新闻数据缓存进数据库
							try {
								dbManager
										.save(wonderfulTopicFragmengBean
												.getFocusImgList().get(i));
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Cleared in every case, so a page with no topics does not make the next refresh
				// answer count as a load-more.
				loadmore = false;
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Topics shown in the list; handed to the adapter after every change.
	 */
	private List<WonderfulTopicBean> all_wonderful_topic_data = null;
	private List<FocusImg> all_pic_data = null;
	private PageGroupWidget pageGroupWidget;
	private List<FocusImg> newsEntityList = null;
	private boolean top_ui = true;
	/**
	 * Becomes true once the carousel header is added; onItemClick uses it to skip the header row.
	 */
	private boolean have_data = false;
	/**
	 * A tapped carousel image opens its URL with ACTION_VIEW; images load through the shared
	 * ImageLoader with the placeholder options from onCreate.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(FocusImg info, int position, View imageView) {

			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(info.getUrl());
			intent.setData(content_url);
			startActivity(intent);

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			imageLoader.displayImage(imageURL, imageView, options);
		}
	};
	/**
	 * Set by onLoad, read by mhandler to choose append over replace and by onError to step pageNUM
	 * back.
	 */
	private boolean loadmore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.initImageLoader(getActivity());
		imageLoader = ImageLoader.getInstance();
		// One placeholder picture serves for loading, empty URI and failure; loaded images are
		// kept in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_chaifuwu_default)
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
		screenWidth = ScreenUtils.getScreenWidth(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once per fragment instance and reused when its view is created again,
		// so list contents and carousel stay.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			headerView = LayoutInflater
					.from(getActivity())
					.inflate(R.layout.top_carrousel_photo_head, null);
			topNewsViewpager = headerView
					.findViewById(R.id.top_news_viewpager);
			lv_topic.setOnItemClickListener(posts_classilitionOnItemListener);
			dbManager = x.getDb(DBFactory.getDaoConfigInstance());
			// The flag is false only on the first creation ever; that run just sets it, as the
			// tables are still empty. Later runs show stored topics and focus images at once,
			// before any network answer.
			boolean first_Come = (Boolean) SharedPreferenceUtils.get(
					getActivity(), "WONDERFUL_TOPIC_DATA", false);
			if (first_Come) {
				List<FocusImg> top_pic_Lists = null;
				try {
					all_wonderful_topic_data = dbManager
							.selector(WonderfulTopicBean.class).findAll();
					top_pic_Lists = dbManager.selector(FocusImg.class).findAll();

				} catch (DbException e) {
					e.printStackTrace();
				}
				// A null result becomes an empty list so the adapter exists either way.
				if (all_wonderful_topic_data == null) {
					all_wonderful_topic_data = new ArrayList<WonderfulTopicBean>();
					setWonderfulTopicAdapter(all_wonderful_topic_data);
				} else {
					setWonderfulTopicAdapter(all_wonderful_topic_data);
				}
				// initialize ignores an empty list, so no header is added when nothing is stored.
				if (top_pic_Lists == null) {
					initialize(new ArrayList<FocusImg>());
				} else {
					initialize(top_pic_Lists);
				}
			} else {

				SharedPreferenceUtils.put(getActivity(),
						"WONDERFUL_TOPIC_DATA", true);
			}
		}
		// A View can have only one parent, so the reused root is detached from its previous
		// container before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		firstload = true;
		// post runs the Runnable later on the UI thread; the Thread object only serves as a
		// Runnable and is never started.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		// The request itself starts 800 ms later; meanwhile a string saved under JSONS is parsed
		// at once, so it shows first and the network answer then replaces it.
		onRefresh();
		setListener();
		String jsons = (String) SharedPreferenceUtils.get(getActivity(),
				"JSONS", "");
		if (!jsons.equals("")) {
			parseJson(jsons);

		}
		
	}

	/*
	 * 调用网络请求接口，获取精彩话题数据
	 */
	private void getWonderfulTopicData() {
		// A delayed refresh or load-more that runs after the screen has gone asks for nothing.
		if (getActivity() == null) {
			return;
		}
		// Offline: no request is sent, and the clickable disconnection picture appears only if no
		// topics were ever loaded; loadmore and pageNUM are left as they are.
		if (!SystemUtils.checkNet(getActivity())) {
			if (is_first_ui && all_wonderful_topic_data == null) {
				no_content_pic.setClickable(true);
				no_content_pic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.img_disconnection));
				no_content_pic.setVisibility(View.VISIBLE);
			}
		} else {
			no_content_pic.setVisibility(View.GONE);
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_WONDERFUL_TOPIC_PATH);
			// Pages hold 10 topics; after a refresh the third load-more asks for pageNum 4.
			mparams.addQueryStringParameter("pageSize", "10");
			mparams.addQueryStringParameter("pageNum", pageNUM + "");
			x.http().post(mparams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// An answer that comes after the screen has gone is dropped.
					if (getActivity() == null) {
						return;
					}
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT)
							.show();
					if (loadmore) {// 加载更多失败：下次重新请求这一页
						loadmore = false;
						pageNUM -= 1;
					}
					if (is_first_ui && all_wonderful_topic_data == null) {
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
					if (getActivity() == null) {
						return;
					}
					parseJson(result);
					// The saved JSONS string is cleared after a live answer, so the next resume
					// does not show it again.
					SharedPreferenceUtils.put(getActivity(), "JSONS",
							"");
					

				}

			});
		}
	}
	/**
	 * An empty string is skipped; otherwise Gson fills the bean and message 10 hands it to
	 * mhandler, so the list update runs on the handler's thread whichever thread calls this.
	 */
	protected void parseJson(String json){
		if (!json.equals("")) {
			Gson g = new Gson();
			Type lt = new TypeToken<WonderfulTopicFragmentBean>() {
			}.getType();
			wonderfulTopicFragmengBean = g.fromJson(json, lt);
			android.os.Message msg = new android.os.Message();
			msg.what = 10;
			mhandler.sendMessage(msg);
		}
	}
	// 绑定点击事件
	@Event(type = View.OnClickListener.class, value = { R.id.title_bar_right_menu,
			R.id.no_content_pic })
	private void onButtonClick(View view) {
		Intent intent = new Intent();
		// LOGIN_STATE picks the target: MyNews when logged in, otherwise LoginActivity.
		boolean is_login = (Boolean) SharedPreferenceUtils.get(getActivity(),
				"LOGIN_STATE", false);
		switch (view.getId()) {
		case R.id.title_bar_right_menu:// 我的消息
			if (is_login) {
				intent.setClass(getActivity(), MyNews.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.no_content_pic:// 网络出现问题后，再次点击加载数据
			// The picture is clickable only in the disconnection state; a tap starts a refresh and
			// hides it until the next result.
			swipeLayout.post(new Thread(new Runnable() {

				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			onRefresh();
			no_content_pic.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/*
	 * 设置精彩话题的adapter
	 */
	protected void setWonderfulTopicAdapter(
			List<WonderfulTopicBean> all_wonderful_topic_datas) {
		// The adapter is created and attached once; later calls swap its data and redraw the list.
		if (wonderfulTopicAdapter == null) {
			wonderfulTopicAdapter = new WonderfulTopicListviewAdapter(
					getActivity(), all_wonderful_topic_datas, mhandler);
			lv_topic.setAdapter(wonderfulTopicAdapter);
		} else {
			wonderfulTopicAdapter.setData(all_wonderful_topic_datas);
			wonderfulTopicAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 初始化精彩话题轮播图
	 */
	protected void initialize(List<FocusImg> newsEntityLists) {
		// An empty list changes nothing, leaving have_data and any existing header as they are.
		if (newsEntityLists.size() > 0) {
			have_data = true;
			// Removing before adding keeps a single header when this runs again; passing false
			// makes the header row unselectable.
			lv_topic.removeHeaderView(headerView);
			lv_topic.addHeaderView(headerView, null, false);
			// The PageGroupWidget is created and added once, filling the header's container; later
			// calls only replace its images.
			if (top_ui) {
				pageGroupWidget = new PageGroupWidget(getActivity());
				RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				pageGroupWidget.setLayoutParams(rl_params);
				top_ui = false;
				topNewsViewpager.addView(pageGroupWidget);
			}
			pageGroupWidget.setSourceData(newsEntityLists, true);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	@Override
	public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh always restarts from the first page after an 800 ms delay, and
				// replaces the list even after a load-more that got no answer.
				pageNUM = 1;
				loadmore = false;
				getWonderfulTopicData();
				swipeLayout.setRefreshing(false);
			}
		}, 800);
	}

	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The load indicator is hidden before the request, and pageNUM moves to the next
				// page, for example from 1 to 2 after a refresh.
				swipeLayout.setLoading(false);
				pageNUM += 1;
				getWonderfulTopicData();
				// Set after the request starts; the answer reaches mhandler on the same main
				// looper only after this Runnable returns, so it still sees loadmore as true.
				loadmore = true;
			}
		}, 800);
	}
}
