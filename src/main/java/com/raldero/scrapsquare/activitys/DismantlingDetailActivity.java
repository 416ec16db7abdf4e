/*
 * Shows the detail screen for one model picked by the termId and modelId intent extras: a header
 * image, an expandable score list and a footer of comments. On create it draws any copy cached in
 * the local database at once, then posts a request for fresh data; the Gson-parsed reply becomes
 * the current detail and is saved back with its raw JSON. Every fetch ends by sending message 0 to
 * handlerView, which builds the whole view the first time and afterwards only rebuilds the comment
 * footer. Favourite, like, share, comment and reply each post to the server through
 * requestNetWork, whose success sends message 1 and so triggers a re-fetch. The reply mode is
 * shared across these steps through replyType and comment, which are set by a footer tap and read
 * when the send button is pressed.
 */
package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.DismantlingDetailAdapter;
import com.raldero.scrapsquare.adapter.FootViewAdapter;
import com.raldero.scrapsquare.bean.Comment;
import com.raldero.scrapsquare.bean.DismantlingDetail;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.bean.UserAction;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.KeyBoardUtils;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.ShareLogin;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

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
 * Implements the refresh, load-more and checked-change listener interfaces so that RefreshLayout
 * and the two checkboxes can call back into this instance.
 */
@ContentView(R.layout.activity_dismantlingdetail)
@SuppressLint("NewApi")
public class DismantlingDetailActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private static final String TAG = DismantlingDetailActivity.class
			.getSimpleName();

	@ViewInject(R.id.img_dismantling_detail_share)
	private ImageView img_share;
	@ViewInject(R.id.cb_dismantling_detail_faver)
	private CheckBox cb_favourite;
	@ViewInject(R.id.cb_dismantling_detail_like)
	private CheckBox cb_like;
	@ViewInject(R.id.rl_dismantling_detail_titleview)
	private RelativeLayout rl_title;
	@ViewInject(R.id.elv_dismantling_detail)
	private ExpandableListView listView;
	@ViewInject(R.id.elv_dismantling_detail_swipe)
	private RefreshLayout refreshLayout;
	@ViewInject(R.id.et_dismantling_detail_reply_context)
	private EditText et_replyContext;
	@ViewInject(R.id.img_dismantling_detail_back)
	private ImageView img_back;
	@ViewInject(R.id.rl_dismantlingdetail_send)
	private RelativeLayout rl_send;

	private ImageView img_headerPic;
	private DismantlingDetailAdapter mAdapter;
	private DismantlingDetail dismantlingDetail;
	private FootViewAdapter footAdapter;
	private TextView tv_imgDesc;

	/**
	 * Last measured height of the list header, used as the divisor for the title bar alpha; it
	 * stays 0 until the header view exists.
	 */
	private int ViewHeight;
	private String termId;
	private String modelId;
	private DisplayImageOptions options;
	private View headView;
	private View footView;
	private Gson gson;
	/**
	 * Used only to post the title bar alpha update from the scroll callback onto the main thread.
	 */
	private Handler handler = new Handler();
	private View view;
	private DbManager dbManager;
	private User user;
	private Animation animation;
	private InputMethodManager imm;
	/**
	 * The comment being replied to, set by tapping reply in the footer; commitReply reads it only
	 * when replyType is 2.
	 */
	private Comment comment;
	private boolean firstInitViewTag = true; // 是否第一次加载View的标志

	// 回复或者评论的类型：1 评论，2 回复
	private int replyType = 1; // 初始化是评论栏


	
	/**
	 * Message 0 ends a fetch and redraws from the current detail; message 1 re-fetches after a
	 * user action has been posted.
	 */
	private Handler handlerView = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 关闭刷新进度
				refreshLayout.setRefreshing(false);
				// A null detail means neither the cache nor the server supplied data, so the
				// indicator stops and nothing is drawn.
				if (getDismantlingDetail() == null) {
					break;
				}
				// The header, adapter and footer are built only once; a second build would add the
				// header and footer to the list again.
				if (firstInitViewTag) {
					firstInitViewTag = false; // 设置首次加载的标志为false
					initView(getDismantlingDetail());
				} else {
					// A later fetch, usually one that follows a posted comment or reply, clears
					// the input and closes the keyboard. Only the footer is refreshed, so the
					// header and score list keep the data of the first build.
					et_replyContext.setHint("我要吐槽...");
					et_replyContext.setText("");
					KeyBoardUtils.closeKeybord(et_replyContext,
							getApplicationContext());
					initFooderView(footView, getDismantlingDetail());
				}
				break;
			case 1://评论之后最新跟帖数据
				requestHttpData(UrlHelper.URL_CHAIJIECHEXING_DETAIL, termId,
						modelId);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database must be open before initData, which reads the cached detail by modelId.
		dbManager = x.getDb(DBFactory.getDaoConfigInstance());

		termId = getIntent().getStringExtra("termId");
		modelId = getIntent().getStringExtra("modelId");
		animation = AnimationUtils.loadAnimation(this, R.anim.zan_hand);
		initImageLoaderConfig();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// The first stored User row counts as the signed-in user; when it is null, favourite,
			// like, the share count and commenting are all refused or skipped.
			user = dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Runs last so that the user, the image options and the animation are ready before
		// anything is drawn.
		initData(termId, modelId);
	}

	/**
	 * 初始化ImageLoader的配置
	 */
	public void initImageLoaderConfig() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	public DismantlingDetail getDismantlingDetail() {
		return dismantlingDetail;
	}

	public void setDismantlingDetail(DismantlingDetail dismantlingDetail) {
		this.dismantlingDetail = dismantlingDetail;
	}

	private void initData(String termId, String modelId) {
		try {
			// Looks the cache up by modelId, which requestHttpData stores as the row id before
			// saving.
			DismantlingDetail cachedDetail = dbManager.findById(
					DismantlingDetail.class, modelId);
			if (cachedDetail != null) {
				String jsonData = cachedDetail.getJsonData();
				DismantlingDetail detail = parseJsonData(jsonData);
				setDismantlingDetail(detail);
				// Draws the cached copy at once. Because this clears firstInitViewTag, the network
				// result that follows only refreshes the footer.
				handlerView.sendEmptyMessage(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (isConnection) {
			// setRefreshing is posted so it runs after the layout is attached, and the spinner
			// appears while the first request is in flight.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
			// Fetches fresh data immediately; the refresh and scroll listeners are also attached
			// again in onStart.
			onRefresh();
			setListener();
		} else
			showToast("请检查网络连接");
	}

	@SuppressWarnings("deprecation")
	public void initView(final DismantlingDetail dismantlingDetail) {
		rl_title.setVisibility(View.VISIBLE);
		// Sets the initial favourite state before the checked listeners are attached below, so
		// this call does not reach onCheckedChanged.
		cb_favourite.setChecked(dismantlingDetail.isVoted());
		mAdapter = new DismantlingDetailAdapter(this,
				dismantlingDetail.getScoreList());
		// Header and footer are added before setAdapter so the list wraps the adapter together
		// with them.
		addHeadView(listView, dismantlingDetail);
		addFootView(listView, dismantlingDetail);
		listView.setAdapter(mAdapter);
		// Collapses every other group when one expands, so that at most one score group is open at
		// a time.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		mAdapter.notifyDataSetChanged();
		cb_favourite.setOnCheckedChangeListener(this);
		cb_like.setOnCheckedChangeListener(this);
	}

	/**
	 * xUtils binds this single handler as the click listener for all the listed views.
	 */
	@Event(value = { R.id.img_dismantling_detail_back,
			R.id.img_dismantling_detail_share, R.id.cb_dismantling_detail_faver,
			R.id.cb_dismantling_detail_like,
			R.id.rl_dismantlingdetail_send,
			R.id.et_dismantling_detail_reply_context }, type = View.OnClickListener.class)
	private void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.img_dismantling_detail_back:
			DismantlingDetailActivity.this.finish();
			break;
		case R.id.img_dismantling_detail_share:
			ShareLogin shareLogin = ShareLogin.getInstance(this);
			if (getDismantlingDetail() != null) {
				String name = "", url = "";
				// A missing model name or share URL falls back to an empty string rather than
				// null.
				if (getDismantlingDetail().getModelName() != null && !TextUtils.isEmpty(getDismantlingDetail().getModelName())) {
					name = getDismantlingDetail().getModelName();
				}
				if (getDismantlingDetail().getShareUrl() != null && !TextUtils.isEmpty(getDismantlingDetail().getShareUrl())) {
					url = getDismantlingDetail().getShareUrl();
				}
				shareLogin.setShareContent(name, "", url, DismantlingDetailActivity.this);
				ShareLogin.mController.openShare(DismantlingDetailActivity.this,
						false);
				// The share count is posted when the share panel opens, whether or not anything is
				// then shared; commitShareData sends nothing when there is no user.
				commitShareData();
			}
			break;
		case R.id.cb_dismantling_detail_faver:
			if (user == null) {
				showToast("请登录");
				return;
			}
			// The checkbox has already toggled locally at this point; the request asks the server
			// to record the action, and its success triggers a re-fetch.
			cb_favourite.startAnimation(animation);
			commitFavouriteData();
			break;
		case R.id.cb_dismantling_detail_like:
			if (user == null) {
				showToast("请登录");
				return;
			}
			cb_like.startAnimation(animation);
			commitZanData();
			break;
		case R.id.et_dismantling_detail_reply_context:
			et_replyContext.setFocusable(true);
			et_replyContext.setFocusableInTouchMode(true);
			et_replyContext.requestFocus();
			break;
		case R.id.rl_dismantlingdetail_send://评论
			if (user != null) {
				if (isConnection) {
					// A blank input is rejected here, so commitReply only ever sends non-empty
					// content.
					String content = getString(et_replyContext);
					if (!TextUtils.isEmpty(content)) {
						commitReply();
					} else {
						showToast("回复或评论内容不能为空");
					}
				} else {
					showToast("请检查网络");
				}
			}else {
				showToast("请登陆后在发表评论");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交回复或者评论的数据
	 */
	private void commitReply() {
		RequestParams params = null;
		// Mode 1 posts a new comment on this detail. Mode 2 replies to the comment chosen in the
		// footer and needs that comment to have been set first.
		switch (replyType) {
		case 1:// 评论
			params = new RequestParams(UrlHelper.URL_COMMENT_ADD);
			params.addBodyParameter("type", "3");
			params.addBodyParameter("objectId", getDismantlingDetail().getId());
			params.addBodyParameter("content", getString(et_replyContext).toString());
			params.addBodyParameter("userId", user.getUserId());
			params.addBodyParameter("authcode", user.getAuthcode());
			requestNetWork(params);
			break;
		case 2:// 回复
			params = new RequestParams(UrlHelper.URL_REPLEY_COMMENT);
			params.addBodyParameter("commentId", comment.getId());
			params.addBodyParameter("content", getString(et_replyContext).toString());
			params.addBodyParameter("userId", user.getUserId());
			params.addBodyParameter("authcode", user.getAuthcode());
			requestNetWork(params);
			break;
		default:
			break;
		}
	}
	

	/**
	 * 添加收藏
	 */
	private void commitFavouriteData() {
		RequestParams params = new RequestParams(UrlHelper.URL_COLLECT_ADD);
		// Favourite, share and like send the modelId as objectId with type 3, while a new comment
		// sends getId(); requestHttpData sets the id to that same modelId.
		params.addBodyParameter("objectId", getDismantlingDetail().getModelId());
		params.addBodyParameter("type", "3");
		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("authcode", user.getAuthcode());
		requestNetWork(params);
	}

	/**
	 * 提交分享计数
	 */
	private void commitShareData() {
		if (user != null) {
			RequestParams params = new RequestParams(UrlHelper.URL_SHARE_ADD);
			params.addBodyParameter("objectId", getDismantlingDetail().getModelId());
			params.addBodyParameter("type", "3");
			params.addBodyParameter("userId", user.getUserId());
			params.addBodyParameter("authcode", user.getAuthcode());
			requestNetWork(params);
		}
	}

	private void commitZanData() {
		if (user != null) {
			RequestParams params = new RequestParams(UrlHelper.URL_PRAISE_ADD);
			params.addBodyParameter("objectId", getDismantlingDetail().getModelId());
			params.addBodyParameter("type", "3");
			params.addBodyParameter("userId", user.getUserId());
			params.addBodyParameter("authcode", user.getAuthcode());
			requestNetWork(params);
		}
	}
	
	/**
	 * Shared poster for every user action. A ret of 1 switches back to comment mode, and every
	 * success, even with an empty body, re-fetches the detail so the footer shows the change.
	 */
	private void requestNetWork(final RequestParams params) {
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					LogUtils.e(TAG, result);
					Gson gson = new Gson();
					UserAction userAction = gson.fromJson(result, UserAction.class);
					if (userAction.getRet().equals("1")) {
						replyType = 1;
					} 
				}
				handlerView.sendEmptyMessage(1);// 提交之后再获取最新跟帖数据
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On failure only a toast is shown; replyType and the input text are left as they
				// were.
				showToast("请检查网络");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@SuppressLint("InflateParams")
	private void addHeadView(ExpandableListView listView,
			DismantlingDetail dismantlingDetail) {

		// The inflated header is kept and reused, so the layout is inflated at most once per
		// activity.
		if (headView == null)
			headView = LayoutInflater.from(this).inflate(
					R.layout.headview_dismantling, null);
		initHeaderView(headView);
		listView.addHeaderView(headView);
	}

	private void initHeaderView(View headView) {
		tv_imgDesc = headView.findViewById(R.id.tv_head_img_desc);
		img_headerPic = headView.findViewById(R.id.img_header_view);
		setHeaderViewData();
	}

	public void setHeaderViewData() {
		// Reads the field rather than the parameter of addHeadView; every call here sets the field
		// first, so both refer to the same detail.
		tv_imgDesc.setText(dismantlingDetail.getModelName());
		ViewGroup.LayoutParams layoutParams = img_headerPic.getLayoutParams();
		// The image height is two thirds of the screen width, e.g. 720 px on a 1080 px wide
		// screen.
		layoutParams.height = ScreenUtils.getScreenWidth(this) * 2 / 3;
		img_headerPic.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(dismantlingDetail.getImgUrl(),
				img_headerPic, options);
	}

	@SuppressLint("InflateParams")
	private void addFootView(ExpandableListView listView,
			DismantlingDetail dismantlingDetail) {
		if (footView == null)
			footView = LayoutInflater.from(this).inflate(
					R.layout.footview_dismantling, listView, false);
		// Filled before it is attached; later fetches call initFooderView again on this same view.
		initFooderView(footView, dismantlingDetail);

		listView.addFooterView(footView);
	}

	@SuppressLint("SetTextI18n")
    private void initFooderView(View footView,
			DismantlingDetail dismantlingDetail) {
		ListView footListView = footView.findViewById(R.id.lv_foodview);
		TextView tv_count = footView.findViewById(R.id.tv_fooder_participate_count);
		RelativeLayout rl_empty = footView
				.findViewById(R.id.rl_dismantling_recommend_empty);
		// The count comes from getCommentNum, not from the size of the list.
		tv_count.setText(dismantlingDetail.getCommentNum() + "人参与");
		// With a null comment list the empty-state layout stays visible and no adapter is set.
		if (dismantlingDetail.getCommentList() != null) {
			rl_empty.setVisibility(View.GONE);
			footAdapter = new FootViewAdapter(this,
					dismantlingDetail.getCommentList());
			footListView.setAdapter(footAdapter);
			footAdapter.notifyDataSetChanged();
			// The footer ListView sits inside another list, so its height is set to fit all rows
			// instead of letting it scroll.
			setListViewHeightBasedOnChildren(footListView);//设置listview的高度
			// 对listview的点击回调
			footAdapter.setClickListener(new View.OnClickListener() {
				@SuppressLint("SetTextI18n")
                @Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.img_item_foot_icon_icon:
						Intent intent = new Intent(DismantlingDetailActivity.this, OtherPersonCenter.class);
						// Rows carry their position as a string tag, and it indexes the current
						// detail's comment list.
						intent.putExtra("USER_ID", getDismantlingDetail().getCommentList().get(Integer.parseInt(v.getTag().toString())).getUserId());
						startActivity(intent);
						break;
					case R.id.tv_item_foot_reply:
						int poistion = Integer.parseInt(v.getTag().toString());
						comment = getDismantlingDetail().getCommentList().get(poistion);
						String userName = comment.getUserName();
						et_replyContext.setHint("@" + userName);
						KeyBoardUtils.openKeybord(et_replyContext, getApplicationContext());
						// Puts the send button into reply mode for this comment until a later
						// successful post resets it to 1.
						replyType = 2;
						break;
					default:
						break;
					}
				}
			});
		}
	}

	private View initOtherView() {
		view = new View(this);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtils.dp2px(this, 54));
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Sums the heights of all rows, each measured without size limits, and adds one divider
	 * between each pair. For example, three rows of 100 px with 2 px dividers give 300 + 2 * 2 =
	 * 304 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		FootViewAdapter listAdapter = (FootViewAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs measures the row as UNSPECIFIED, so each row takes its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 获取ExpandableListView的偏移量
	 *
	 * @param eListView
	 * @return
	 */
	private int getScrollY(ExpandableListView eListView) {
		// Estimates the scroll offset from the first visible child, assuming every row has that
		// child's height. For example, position 0 with top -150 gives 150.
		View firstChild = eListView.getChildAt(0);
		if (firstChild == null) {
			return 0;
		}
		int firstVisiblePosition = eListView.getFirstVisiblePosition();
		int top = firstChild.getTop();
		return -top + firstVisiblePosition * firstChild.getHeight();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {

		}
	}

	/**
	 * 解析json数据，获取dismantlingDetail
	 *
	 * @param result
	 * @return
	 */
	public DismantlingDetail parseJsonData(String result) {
		// Returns null for empty input and throws for malformed JSON; both the cache path and the
		// network path go through here.
		gson = new Gson();
		DismantlingDetail dismantlingDetail = gson.fromJson(result,
				DismantlingDetail.class);
		return dismantlingDetail;
	}

	/**
	 * 请求网络获取数据
	 *
	 * @param url
	 * @param termId
	 * @param modelId
	 */
	private void requestHttpData(String url, String termId, String modelId) {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("termId", termId);
		params.addBodyParameter("modelId", modelId);
		// userId is sent only when signed in, so the server can report per-user state such as
		// isVoted.
		if (user != null) {
			params.addBodyParameter("userId", user.getUserId());
		}
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					DismantlingDetail dismantlingDetail = parseJsonData(result);
					if (dismantlingDetail != null) {
						// Only a reply whose ret is 1 replaces the current detail and the cache;
						// otherwise the old detail stays and is drawn again.
						if (dismantlingDetail.getRet().equals("1")) {
							try {
								setDismantlingDetail(dismantlingDetail);
								// The id is set to modelId so that initData's findById finds this
								// row next time. The raw JSON is kept so the cache can be parsed
								// again.
								dismantlingDetail.setId(dismantlingDetail.getModelId());
								dismantlingDetail.setJsonData(result);
								dbManager.saveOrUpdate(dismantlingDetail);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			// xUtils calls onFinished after success, error or cancel, so the spinner is always
			// stopped and the detail is always redrawn.
			@Override
			public void onFinished() {
				handlerView.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Same as the opening fetch in initData but without attaching listeners or warning when
	 * offline.
	 */
	public void initializedData() {
        if (isConnection) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            onRefresh();
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Attaches the refresh and scroll listeners on every start, replacing the ones set before.
		setListener();
	}

	private void setListener() {
		refreshLayout.setOnRefreshListener(this);// 设置刷新监听
		refreshLayout.setOnLoadListener(this);// 设置上拉加载更多监听
		// 滑动监听
		refreshLayout.setRefreshScrollStateChanged(new RefreshLayout.RefreshScrollStateChanged() {
							@SuppressLint("NewApi")
                            @Override
							public void onRefreshScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {

								// While the header row is still on screen, the title bar fades in
								// with the scroll and light icons are used. For example, 300 px
								// scrolled over a 600 px header gives alpha 0.5.
								if (firstVisibleItem < 1) {
									// Posted so that the scroll offset and header height are read
									// after the current layout pass.
									handler.post(new Runnable() {
										@Override
										public void run() {
											int scrolly = getScrollY(listView);
											if (headView != null) {
												ViewHeight = headView.getHeight();
											}
											float percentage = (float) scrolly
													/ ViewHeight;
											rl_title.setAlpha(percentage);
										}
									});
									img_back.setBackgroundResource(R.drawable.icon_titlebar_back_white);
									cb_favourite.setButtonDrawable(R.drawable.icon_chaiche_collection1);
									cb_like.setButtonDrawable(R.drawable.cb_selector_like1);
									img_share
											.setImageResource(R.drawable.icon_chaiche_share1);
								} else {
									// Once the header has left the screen, the title bar is fully
									// opaque and the dark icon set is used.
									rl_title.setAlpha(1);
									cb_favourite.setButtonDrawable(R.drawable.icon_chaiche_blackcollection);
									cb_like.setButtonDrawable(R.drawable.cb_selector_like2);
									img_share
											.setImageResource(R.drawable.icon_chaiche_blackshare);
									img_back.setBackgroundResource(R.drawable.icon_titlebar_back);
								}
							}
						});
	}

	@Override
	public void onLoad() {
		// Load-more fetches nothing and only clears the loading state after 2 ms.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setLoading(false);
			}
		}, 2);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh runs the same fetch as the first load; its onFinished sends message 0.
		requestHttpData(UrlHelper.URL_CHAIJIECHEXING_DETAIL, termId,
				modelId);
	}

}
