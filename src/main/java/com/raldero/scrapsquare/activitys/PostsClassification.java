/*
 * Shows a paged list of posts fetched from the server, filtered by topic, post type and tag, with
 * pull-to-refresh and pull-up loading. onRefresh and onLoad wait 2000 ms, then call getPostsData,
 * which posts the page and filter fields as query parameters and parses the reply into
 * postsClassition. Message 10 then goes to mhandler, which replaces, appends to or clears
 * all_posts_data according to the loadmore and post_filt flags. The two tab headers open a popup
 * built from the type or tag lists of the latest reply; picking an entry sets the matching filter
 * and starts a refresh. postsClassition is shared by the handler, the popups and the new-post
 * button, so each of these uses whatever the last successful reply held.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.PostsClassificationAdapter;
import com.raldero.scrapsquare.adapter.PostsPopAdater;
import com.raldero.scrapsquare.bean.PostsBean;
import com.raldero.scrapsquare.bean.PostsClassition;
import com.raldero.scrapsquare.bean.QuestionTayBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.google.gson.Gson;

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
 * 帖子分类列表界面
 * 
 */
@ContentView(R.layout.posts_classification)
public class PostsClassification extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private static final String TAG = PostsClassification.class
			.getSimpleName();
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.create_posts)
	private TextView create_posts;
	@ViewInject(R.id.lv_posts)
	private ListView lv_posts;
	@ViewInject(R.id.rb_dismantling_tab1)
	private RadioButton rb_left;
	@ViewInject(R.id.rb_dismantling_tab2)
	private RadioButton rb_right;
	@ViewInject(R.id.rl_dismantling_tab1)
	private RelativeLayout rl_left;
	@ViewInject(R.id.rl_dismantling_tab2)
	private RelativeLayout rl_right;
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu;
	@ViewInject(R.id.title_name)
	private TextView title_name;
	// 弹出的PopupWindow
	private PopupWindow popupWindow;
	// 弹出的PopupWindow的列表
	private ListView pop_List;
	// 弹出的PopupWindow的加载条
	private ProgressBar pbbar_pop;
	// 帖子分类对象
	private PostsClassition postsClassition;
	// 是否登陆
	private boolean is_login = false;
	// 话题ID
	private String tipicID = "";
	// 标签
	private String tagName = "";
	// 当前页面
	private int pageNUM = 1;
	// 帖子获取的 类型ID
	private String noteTYPE = "";
	// 帖子获取的标签ID
	private String tagID = "";
	// 是否是首次进入界面
	private boolean is_first_ui = true;
	// 帖子列表的适配器
	private PostsClassificationAdapter postsAdapter = null;
	// 数据库管理
	private DbManager dbManager;
	// 用户对象
	private User user;
	private int oneClick = 1;

	// 帖子列表数据
	private List<PostsBean> all_posts_data = new ArrayList<PostsBean>();
	// 按钮点击事件
	@Event(value = { R.id.title_bar_left_menu, R.id.title_bar_right_menu,
			R.id.no_content_pic, R.id.rl_dismantling_tab1, R.id.rl_dismantling_tab2,
			R.id.create_posts })
	private void onButtonClick(View view) {
		// One Intent is shared by every branch; each branch sets its target class before starting
		// it.
		Intent intent = new Intent();
		switch (view.getId()) {
		// 点击左侧的返回图标回退界面
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.title_bar_right_menu:
			intent.setClass(PostsClassification.this, IndexSearch.class);
			intent.putExtra("TYPE", "1");
			startActivity(intent);
			break;
		case R.id.no_content_pic:
			// Shows the spinner and starts a refresh; the picture is hidden right away and
			// reappears only if the retry fails again or returns no posts.
			swipeLayout.post(new Thread(new Runnable() {
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			onRefresh();
			no_content_pic.setVisibility(View.GONE);
			break;
		case R.id.rl_dismantling_tab1:
			// checked1 is true while the type popup is closed. The first click fills and opens it,
			// and a second click dismisses it. With no reply loaded yet, the flag still flips but
			// no popup appears, so the next click only flips it back.
			if (checked1) {
				checked1 = false;
				rb_left.setChecked(true);
				// all_pop_data is shared by both tabs, so it is rebuilt on each opening and
				// choose_tab records which filter a pick will set.
				all_pop_data.clear();
				choose_tab = "question";
				if (postsClassition != null) {
					for (int i = 0; i < postsClassition.getTypeList().size(); i++) {
						QuestionTayBean questionTagBean = new QuestionTayBean();
						questionTagBean.setName(postsClassition.getTypeList()
								.get(i).getName());
						questionTagBean.setId(postsClassition.getTypeList()
								.get(i).getId());
						all_pop_data.add(questionTagBean);
					}
					showPopUp(view, all_pop_data);
				}
			} else {
				checked1 = true;
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
			break;
		// Same toggle as the type tab, built from the tag list and stored under choose_tab "tag".
		case R.id.rl_dismantling_tab2:
			if (checked2) {
				checked2 = false;
				rb_right.setChecked(true);
				all_pop_data.clear();
				choose_tab = "tag";
				if (postsClassition != null) {
					for (int i = 0; i < postsClassition.getTagList().size(); i++) {
						QuestionTayBean questionTagBean = new QuestionTayBean();
						questionTagBean.setName(postsClassition.getTagList()
								.get(i).getName());
						questionTagBean.setId(postsClassition.getTagList()
								.get(i).getId());
						all_pop_data.add(questionTagBean);
					}
					showPopUp(view, all_pop_data);
				}
			} else {
				checked2 = true;
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
			break;
		case R.id.create_posts:
			// Requires a loaded reply, because the new-post screen receives its type and tag
			// lists. The casts hold because Gson builds List fields as ArrayList.
			if (postsClassition != null) {
				boolean login_State = (Boolean) SharedPreferenceUtils
						.get(getApplicationContext(),
								"LOGIN_STATE", false);
				// Login state is read fresh from preferences on each click, not taken from
				// is_login.
				if (login_State) {
					// 跳转到写问题的界面
					intent.setClass(getApplicationContext(),
							CreatePosts.class);
					intent.putExtra("CLASSITION",
							(ArrayList<PostsClassition.QuestionClassition>) postsClassition.getTypeList());
					intent.putExtra("TAG", (ArrayList<PostsClassition.PostsTag>)postsClassition.getTagList());
					intent.putExtra("TopicID", tipicID);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "亲！请先登录", Toast.LENGTH_SHORT)
							.show();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			} else {
				Toast.makeText(getApplicationContext(), "亲！正努力加载中...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * Open or closed toggles for the two tab popups; the popup's dismiss listener sets both back
	 * to true.
	 */
	private boolean checked1 = true;
	private boolean checked2 = true;

	/**
	 * Passed to the list adapter as well. Message 10 carries no payload and reads postsClassition.
	 * Message 11 expects a user id String in msg.obj.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 帖子列表数据返回
			case 10:
				// A new filter drops the old rows, so a type or tag pick starts from an empty list
				// rather than mixing results.
				if(post_filt){
					all_posts_data.clear();
					post_filt = false;
				}
				if (postsClassition != null) {
					if (postsClassition.getNoteList() != null
							&& postsClassition.getNoteList().size() > 0) {
						is_first_ui = false;
						if(loadmore){
							loadmore = false;
							all_posts_data.addAll(postsClassition.getNoteList());
							setPostsAdapter(all_posts_data);
						}else {
							// Replacing the reference makes the reply's own list the one later
							// pages are appended to.
							all_posts_data = postsClassition.getNoteList();
							setPostsAdapter(all_posts_data);
						}
					} else {
						// The list view is told of a list that a filter emptied above. The
						// empty-result picture is shown whenever no posts are listed, and it
						// cannot be clicked. The disconnection picture, by contrast, is clickable
						// and retries.
						setPostsAdapter(all_posts_data);
						if (all_posts_data.isEmpty()) {
							no_content_pic.setClickable(false);
							no_content_pic
									.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.img_nothing));
							no_content_pic.setVisibility(View.VISIBLE);
						}
					}
					if (postsClassition.getTypeList().size() > 0) {
						if (firstUiType == true) {
							firstUiType = false;
						}
					}
					if (postsClassition.getTagList().size() > 0) {
						if (firstUiTag == true) {
							firstUiTag = false;
						}
					}
				}
				loadmore = false;
				break;
			// 点击头像
			case 11:
				Intent intent = new Intent();
				// The current user is reloaded from the database before comparing. A match opens
				// the user's own screen in MainActivity; any other id opens that person's page.
				String userId = (String) msg.obj;
				is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
				if (is_login) {
					getCacheData();
					if (user.getUserId().equals(userId)) {
						intent.setClass(getApplicationContext(),
								MainActivity.class);
						intent.putExtra("UI_ID", "POSTSCLASS");
						startActivity(intent);
					} else {
						intent.setClass(getApplicationContext(),
								OtherPersonCenter.class);
						intent.putExtra("USER_ID", userId);
						startActivity(intent);
					}
				} else {
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
		};
	};

	// 弹出下拉框的选项列表
	private List<QuestionTayBean> all_pop_data = new ArrayList<QuestionTayBean>();
	// 弹出下拉框当前选择的选项卡
	private String choose_tab = "";
	// 分类弹出适配器
	private PostsPopAdater postspopAdapter = null;
	// 是否点击筛选
	private boolean post_filt=false;
	/**
	 * Marks that the pending reply is a later page, which is appended instead of replacing the
	 * list. onLoad sets it and onRefresh, a reply or an error clears it.
	 */
	private boolean loadmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected views are already used here, so injection has to be complete once
		// super.onCreate returns.
		lv_posts.setOnItemClickListener(postsOnItemListener);
		// The cached user is loaded only when logged in; message 11 loads it again before use.
		dbManager = x.getDb(daoConfig);
		is_login = (Boolean) SharedPreferenceUtils.get(
				getApplicationContext(), "LOGIN_STATE", false);
		if (is_login) {
			getCacheData();
		}
	}

	/**
	 * 获取本地缓存数据
	 */
	private void getCacheData() {
		try {
			user = dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Extras are read again on every resume. A missing TopicID resets the topic to empty, but
		// TagID only overwrites when present. So with TagID "5" in the intent, a tag picked from
		// the popup is replaced by "5" when the screen returns, while noteTYPE keeps the pick.
		if (getIntent().getStringExtra("TopicID") != null) {
			tipicID = getIntent().getStringExtra("TopicID");
		} else {
			tipicID = "";
		}
		if (getIntent().getStringExtra("TagID") != null) {
			tagID = getIntent().getStringExtra("TagID");
		}
		if (getIntent().getStringExtra("TagName") != null) {
			firstUiTag = false;
			rb_right.setText(getIntent().getStringExtra("TagName")+"");
		}
		setListener();
		swipeLayout.post(new Thread(new Runnable() {
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		// Each resume reloads page 1 with the current filters.
		onRefresh();
		rb_left.setChecked(true);
		rb_right.setChecked(true);
	}

	
	private void getPostsData() {
		// Without a network no request is sent. The clickable disconnection picture appears only
		// while no posts have ever been listed, so an existing list stays on screen.
		if (SystemUtils.checkNet(this)) {
			no_content_pic.setVisibility(View.GONE);
			RequestParams mparams = new RequestParams(
					"http://api.carparts.example/api/note/list?");
			mparams.addQueryStringParameter("topicId", tipicID);
			mparams.addQueryStringParameter("noteType", noteTYPE);
			mparams.addQueryStringParameter("tagId", tagID);
			// Pages are 10 posts, so pageNum 3 asks for posts 21 to 30.
			mparams.addQueryStringParameter("pageSize", "10");
			mparams.addQueryStringParameter("pageNum", pageNUM + "");
			x.http().post(mparams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// An empty body sends no message, so the list and flags stay as they were.
					if (!result.equals("")) {
						Gson g = new Gson();
						postsClassition = g.fromJson(result,
								PostsClassition.class);
						Message msg = new Message();
						msg.what = 10;
						mhandler.sendMessage(msg);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(PostsClassification.this, "请检查网络", Toast.LENGTH_SHORT)
							.show();
					if (loadmore) {
						loadmore = false;
						// Undoes onLoad's page increment so the next pull-up asks for the same
						// page again, for example back from 3 to 2.
						pageNUM--;
					}
					if (is_first_ui) {
						no_content_pic.setClickable(true);
						no_content_pic
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.img_disconnection));
						no_content_pic.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
				@Override
				public void onFinished() {

				}
			});
		} else {
			if (is_first_ui) {
				no_content_pic.setClickable(true);
				no_content_pic
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.img_disconnection));
				no_content_pic.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示 popupwindow弹出框
	 * 
	 * @param v
	 */
	private void showPopUp(final View v, List<QuestionTayBean> all_pop_datas) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.posts_listview_pop, null);
		// A new window is built on each opening, and pop_List and pbbar_pop are re-bound to its
		// views.
		popupWindow = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		pop_List = view.findViewById(R.id.pop_List);
		pbbar_pop = view.findViewById(R.id.pbbar_pop);
		popupWindow.setFocusable(true);
		// Focusable plus outside-touchable lets a tap outside or the back key close the window.
		// The transparent background set below is what older platform versions need for outside
		// taps to dismiss it.
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
		setPopAdapter(all_pop_datas);
		pop_List.setOnItemClickListener(mpostsListItemClickListener_pop);
		ColorDrawable cd = new ColorDrawable(0);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(cd);
		// 设置弹出窗口关闭
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores both toggles after any kind of dismissal, so the next tab click opens a
				// popup again.
				rb_left.setChecked(true);
				rb_right.setChecked(true);
				checked1 = true;
				checked2 = true;
			}
		});
		// Anchors the list directly below the clicked tab layout.
		popupWindow.showAsDropDown(v);
	}

	private void setPopAdapter(List<QuestionTayBean> all_pop_datas) {
		postspopAdapter = new PostsPopAdater(getApplicationContext(), all_pop_datas);
		pop_List.setAdapter(postspopAdapter);
	}

	// 帖子全部列表的点击事件
	private AdapterView.OnItemClickListener postsOnItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions past the last post are ignored; with 10 posts, position 10 does nothing.
			if (position <= all_posts_data.size()-1) {
				Intent intent = new Intent();
				intent.setClass(PostsClassification.this, PostsDetail.class);
				intent.putExtra("NOTE_ID", all_posts_data.get(position).getId());
				startActivity(intent);
			}
		}
	};
	private AdapterView.OnItemClickListener mpostsListItemClickListener_pop = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// choose_tab decides which filter the pick sets. noteTYPE and tagID are kept
			// separately, so a type pick followed by a tag pick filters by both.
			if (choose_tab.equals("question")) {
				noteTYPE = all_pop_data.get(position).getId();
				rb_left.setText(all_pop_data.get(position).getName());
			}
			if (choose_tab.equals("tag")) {
				tagID = all_pop_data.get(position).getId();
				rb_right.setText(all_pop_data.get(position).getName());
			}
			swipeLayout.post(new Thread(new Runnable() {
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			// Set before the refresh so the handler clears the old rows when the filtered page
			// arrives.
			post_filt = true;
			onRefresh();
			popupWindow.dismiss();

		}
	};

	protected void setPostsAdapter(List<PostsBean> all_posts_datas) {
		// The adapter is created once with mhandler. Later calls only swap its data and notify the
		// list view.
		if (postsAdapter == null) {
			postsAdapter = new PostsClassificationAdapter(getApplicationContext(),
					all_posts_datas, mhandler);
			lv_posts.setAdapter(postsAdapter);
		} else {
			postsAdapter.setData(all_posts_datas);
			postsAdapter.notifyDataSetChanged();
		}
	}

	private boolean firstUiType = true;
	private boolean firstUiTag = true;

	/**
	 * @function 添加所有监听事件
	 */
	private void setListener() {
		// Registered again on every resume, replacing the previous listeners with this activity.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	/**
	 * @function 刷新加载
	 */
	@Override
	public void onRefresh() {

		// The fetch runs 2000 ms after the pull, on the main thread. The page is reset to 1 and a
		// load-more still marked is dropped before the request goes out, and the spinner is turned
		// off as soon as the request is sent, not when the reply arrives.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNUM = 1;
				loadmore = false;
				getPostsData();
				swipeLayout.setRefreshing(false);
			}
		}, 2000);
	}

	/**
	 * @function 加载更多
	 */
	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page goes up before the request, so after a refresh on page 1 the first
				// pull-up asks for page 2.
				pageNUM++;
				getPostsData();
				// This is set after the request is sent, but the runnable holds the main thread,
				// so message 10 can only be handled after this line. The handler then sees
				// loadmore as true and appends the page instead of replacing the list. A failed
				// request clears it and steps the page back.
				loadmore = true;
				swipeLayout.setLoading(false);
			}
		}, 2000);
	}
}
