/*
 * Shows one article: a header above a comment list holds a WebView for the article page plus the
 * title, time and comment count, and the list below shows its comments. onResume reads the request
 * URL from the intent and starts a delayed refresh. getData posts to that URL and parses the reply
 * into AllDetailBean; when ret is "1" it sends message 10, and the handler fills the views and,
 * while is_add_ui is true, loads the page under a progress popup. A pull for more runs
 * getCommentData, which pages from the id of the last comment held and appends the results through
 * message 12. Clicks handle back, retry, praise, collect, share and posting a comment or reply,
 * and replies to these come back through the same handler, which refetches the detail.
 */
package com.raldero.scrapsquare.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.HotCommentListviewAdapter;
import com.raldero.scrapsquare.bean.AllDetailBean;
import com.raldero.scrapsquare.bean.Comment;
import com.raldero.scrapsquare.bean.CommentListBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.CommentOrReplyRequest;
import com.raldero.scrapsquare.utils.KeyBoardUtils;
import com.raldero.scrapsquare.utils.PraiseCollect;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.ShareLogin;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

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
 * 文章详情
 */

@ContentView(R.layout.article_detail)
public class ArticleDetail extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private static final String TAG = ArticleDetail.class.getSimpleName();
	/**
	 * Set in onCreate and by message 401; onButtonClick reads its own local copy instead.
	 */
	private boolean is_login = false;
	private int progress_position = 0;
	private PopupWindow popupWindow;
	private ProgressDialog pd;
	private TextView pop_progress_num;
	private String request_Url = "";
	/**
	 * The empty or disconnected picture is only shown while this is true; it turns false on the
	 * first reply that has comments or a detail URL, so later failures leave shown content in
	 * place.
	 */
	private boolean is_first_ui = true;
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.collection_right_menu)
	private ImageView collection_right_menu;
	@ViewInject(R.id.like_right_menu)
	private ImageView like_right_menu;
	@ViewInject(R.id.lv_hot_comment)
	private ListView lv_hot_comment;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	private TextView car_title_name;
	private TextView apart_car_time;
	private TextView comment_num;
	private HotCommentListviewAdapter hotCommentAdapter;
	/**
	 * Last parsed detail reply; null until a first successful parse, which is why the click
	 * branches check it.
	 */
	private AllDetailBean allDetailBean;
	private DbManager dbManager;
	private User user;
	@ViewInject(R.id.edi_comment)
	private EditText edi_comment;
	@ViewInject(R.id.share_right_menu)
	private ImageView share_right_menu;
	private String mobjectId = "";// 文章ID
	private String msortId = "";
	private CommentListBean commentListBean = null;
	private String editText = "";
	private String type = "";
	@ViewInject(R.id.content_submit)
	private TextView content_submit;
	private boolean comment_repley = true;// 用于判断接下来是发表评论还是回复评论，true是评论，false是回复
	private String commentID = "";// 评论的ID
	/**
	 * Gates the page load in message 10. A submit clears it, so the refetch after posting skips
	 * reloading the page; message 10 sets it back only when the reply has comments, so with an
	 * empty list it stays false.
	 */
	private boolean is_add_ui = true;
	/**
	 * Backs the adapter: message 10 replaces it and message 12 appends to it, and the id of its
	 * last element is the paging cursor for the next page.
	 */
	private List<Comment> all_comment_data = new ArrayList<Comment>();
	/**
	 * Footer shown under an empty list; it is inflated and added only while this field is null.
	 */
	private View view_pic = null;
	private ShareLogin shatelogin;
	private WebView article_wv;

	/**
	 * Handles every result by its what code; the messages with what 11 and 401 carry a String in
	 * obj.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			// Detail reply ready; allDetailBean was set by getData just before this message was
			// sent.
			case 10:
				// article_wv is null once the screen is destroyed: an answer that comes later is dropped.
				if (allDetailBean != null && article_wv != null) {
					// No comments and no page URL: the nothing image is shown unclickable, but
					// only if nothing has been shown before.
					if (allDetailBean.getCommentList().size() == 0 && allDetailBean.getDetailUrl().equals("")) {
						if (is_first_ui) {
							no_content_pic.setClickable(false);
							no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
							no_content_pic.setVisibility(View.VISIBLE);
						}
					} else {
						is_first_ui = false;
					}
					// The progress popup opens before the load and is closed by onPageFinished.
					if (!allDetailBean.getDetailUrl().equals("") && is_add_ui) {
						showPopUp(null);
						loadWeb(allDetailBean.getDetailUrl());
					}

					if (allDetailBean.getCommentList().size() > 0) {
						if (view_pic != null) {// 为了防止多次执行该方法添加多个页尾
							lv_hot_comment.removeFooterView(view_pic);
						}
						is_add_ui = true;
						// The bean's own list is kept and later appended to by message 12.
						all_comment_data = allDetailBean.getCommentList();
						setArticleDetailAdapter(all_comment_data);
					} else {
						if (view_pic == null) {// 为了防止多次执行该方法添加多个页尾
							view_pic = LayoutInflater.from(ArticleDetail.this).inflate(R.layout.comment_data_empty_foot, null);
							lv_hot_comment.addFooterView(view_pic, null, false);
						}
						// A fresh empty list, so a later append does not write into the old
						// reply's list.
						all_comment_data = new ArrayList<Comment>();
						setArticleDetailAdapter(all_comment_data);
					}

					if (!allDetailBean.getTitle().equals("")) {
						car_title_name.setText(allDetailBean.getTitle());
					} else {
						car_title_name.setText("");
					}

					if (!allDetailBean.getCommentNum().equals("")) {
						comment_num.setText(allDetailBean.getCommentNum());
					} else {
						comment_num.setText("");
					}

					if (!allDetailBean.getTime().equals("")) {
						apart_car_time.setText(allDetailBean.getTime());
					}

					KeyBoardUtils.closeKeybord(edi_comment, getApplicationContext());
				}
				break;
			// Switches the next submit to reply mode for the comment whose id arrives in obj, and
			// opens the keyboard for typing.
			case 11:
				KeyBoardUtils.openKeybord(edi_comment, getApplicationContext());
				comment_repley = false;
				commentID = (String) msg.obj;
				break;
			case 12:// 加载更多
				// commentListBean was stored by getCommentData just before this message was sent.
				if (commentListBean.getCommentList().size() > 0) {
					all_comment_data.addAll(commentListBean.getCommentList());
					setArticleDetailAdapter(all_comment_data);
				}
				break;
			// Both success cases refetch the whole detail so the count and list show the new
			// entry; is_add_ui is false here, so the page is not reloaded.
			case 100:// 提交成功
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				edi_comment.setText("");
				getData();
				break;
			case 101:// 回复成功
				Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
				edi_comment.setText("");
				getData();
				break;
			// Opens the login screen after a toast.
			case 103:
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				break;
			// Login is read fresh; the user's own id opens MainActivity on the posts tab, any
			// other id opens OtherPersonCenter with it, and without login the login screen opens.
			case 401:// 查看用户主页
				is_login = (boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
				if (is_login) {
					getCacheData();
					String userId = (String) msg.obj;
					if (user.getUserId().equals(userId)) {
						intent.setClass(getApplicationContext(), MainActivity.class);
						intent.putExtra("UI_ID", "POSTSCLASS");
						startActivity(intent);
					} else {
						intent.setClass(getApplicationContext(), OtherPersonCenter.class);
						intent.putExtra("USER_ID", userId);
						startActivity(intent);
					}
				} else {
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}

				break;
			default:
				break;
			}

		};
	};
	private boolean loadmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header is added here, before any adapter is set, since setArticleDetailAdapter runs
		// only later from the handler.
		final View view = LayoutInflater.from(this).inflate(R.layout.article_detail_listview_head, null);// 添加头部
		lv_hot_comment.addHeaderView(view, null, false);

		car_title_name = view.findViewById(R.id.title_name);

		apart_car_time = view.findViewById(R.id.article_time);

		comment_num = view.findViewById(R.id.count_num);

		article_wv = view.findViewById(R.id.article_wv);
		WebSettings webSettings = article_wv.getSettings();
		// JavaScript is on for the page, file access off, and built-in zoom on.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);

		dbManager = x.getDb(daoConfig);
		// user is read from the database here when login was already set at creation; a click
		// reloads it if it is still null.
		is_login = (boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		// user is read from the database here when login was already set at creation.
		if (is_login) {
			getCacheData();
		}

		// Keeps the soft keyboard hidden when the screen opens, even though the comment box is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Reads the first User row; on a database error it prints the trace and leaves user unchanged.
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
		// Read on each resume, so returning to the screen, for example after logging in, fetches
		// the detail again.
		request_Url = getIntent().getStringExtra("3G_DETAIL_URL");
		setListener();
		// post runs setRefreshing once the layout is attached; the Thread only wraps the Runnable
		// and is never started.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		// onRefresh fetches only after its 2 second delay, while the spinner is already showing.
		onRefresh();
		KeyBoardUtils.closeKeybord(edi_comment, getApplicationContext());
	}

	/**
	 * 获取数据
	 */

	private void getData() {
		// Offline, the disconnection picture is made clickable so a tap retries through
		// onButtonClick.
		if (SystemUtils.checkNet(this)) {
			no_content_pic.setVisibility(View.GONE);
			// A POST to the intent's URL with no added parameters.
			RequestParams mparams = new RequestParams(request_Url);
			x.http().post(mparams, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
					if (is_first_ui) {
						no_content_pic.setClickable(true);
						no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
						no_content_pic.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String result) {
					String json = result;
					// An empty body is ignored, leaving the screen as it was.
					if (!json.equals("")) {
						Gson g = new Gson();
						allDetailBean = g.fromJson(json, AllDetailBean.class);
						// Only ret "1" reaches the handler; any other value shows the retry
						// picture while nothing has been shown yet.
						if (allDetailBean.getRet().equals("1")) {
							Message msg = new Message();
							msg.what = 10;
							mhandler.sendMessage(msg);
						} else {
							if (is_first_ui) {
								no_content_pic.setClickable(true);
								no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
								no_content_pic.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			});
		} else {
			if (is_first_ui) {
				no_content_pic.setClickable(true);
				no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
				no_content_pic.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取评论数据
	 */

	private void getCommentData() {
		if (isConnection) {
			RequestParams mparams = new RequestParams(UrlHelper.URL_GET_COMMENT_DATA);
			mparams.addQueryStringParameter("type", allDetailBean.getType());// 区别是文章还是视频
			mparams.addQueryStringParameter("objectId", allDetailBean.getId());// 文章的id或者视频的id
			// Paging cursor: with 20 comments loaded, the id of the 20th asks for the page after
			// it. onLoad calls this only when the list is non-empty, so get(size - 1) has an
			// element.
			mparams.addQueryStringParameter("sortId", all_comment_data.get(all_comment_data.size() - 1).getId());// 分页
			x.http().post(mparams, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String result) {
					String json = result;
					if (!json.equals("")) {
						Gson g = new Gson();
						commentListBean = g.fromJson(json, CommentListBean.class);
						Message msg = new Message();
						msg.what = 12;
						mhandler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * xUtils binds this one method as the click listener of all six views.
	 */
	@Event(type = OnClickListener.class, value = { R.id.title_bar_left_menu, R.id.content_submit, R.id.share_right_menu, R.id.collection_right_menu, R.id.like_right_menu, R.id.no_content_pic })
	private void onButtonClick(View view) {
		Intent intent = new Intent();
		boolean is_login = (boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		// Loads the user row when login is set but the row was not read earlier.
		if (is_login && user == null) {
			getCacheData();
		}
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		// Retry: hides the picture, shows the spinner and refetches after the usual delay.
		case R.id.no_content_pic:
			no_content_pic.setVisibility(View.GONE);
			swipeLayout.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			onRefresh();
			break;
		// Logged in, praise sends the user's id and auth code; otherwise it sends empty strings.
		// Either way it is skipped when the article id is empty.
		case R.id.like_right_menu:
			if (allDetailBean != null) {
				if (is_login && !allDetailBean.getId().equals("")) {
					PraiseCollect.getPraiseData(allDetailBean.getId(), allDetailBean.getType(), user.getUserId(), user.getAuthcode(), mhandler, ArticleDetail.this);
				} else {
					if (!allDetailBean.getId().equals("")) {
						PraiseCollect.getPraiseData(allDetailBean.getId(), allDetailBean.getType(), "", "", mhandler, ArticleDetail.this);
					}
				}
			}
			break;
		// Collecting needs login and an article id; whenever either is missing the login screen
		// opens instead.
		case R.id.collection_right_menu:
			if (allDetailBean != null) {
				if (is_login && !allDetailBean.getId().equals("")) {
					PraiseCollect.getCollectData(allDetailBean.getId(), allDetailBean.getType(), user.getUserId(), user.getAuthcode(), mhandler, ArticleDetail.this);
				} else {
					intent.setClass(ArticleDetail.this, LoginActivity.class);
					startActivity(intent);
				}
			}

			break;
		case R.id.share_right_menu:
			String share_title = "";
			String share_content = "";
			String shate_Url = "";
			if (allDetailBean != null) {
				if (!allDetailBean.getTitle().equals("")) {
					share_title = allDetailBean.getTitle();
				}
				if (!allDetailBean.getDetailUrl().equals("")) {
					// Each "false" in the detail URL becomes "yes" in the shared link, so a URL
					// ending in flag=false is shared ending in flag=yes.
					shate_Url = allDetailBean.getDetailUrl().replace("false", "yes");
				}
			}
			shatelogin = ShareLogin.getInstance(ArticleDetail.this);
			shatelogin.setShareContent(share_title, share_content, shate_Url, ArticleDetail.this);
			// The share panel opens first, then the share is reported with the same user or
			// empty-string rule as praise.
			ShareLogin.mController.openShare(ArticleDetail.this, false);
			if (allDetailBean != null) {
				if (is_login && !allDetailBean.getId().equals("")) {
					PraiseCollect.getShareData(allDetailBean.getId(), allDetailBean.getType(), user.getUserId(), user.getAuthcode(), mhandler, ArticleDetail.this);
				} else {
					if (!allDetailBean.getId().equals("")) {
						PraiseCollect.getShareData(allDetailBean.getId(), allDetailBean.getType(), "", "", mhandler, ArticleDetail.this);
					}
				}
			}
			break;
		case R.id.content_submit:// 提交评论或者回复

			is_add_ui = false;// 在提交评论和回复后不再重新加载网页
			// Empty text only raises a toast; without login the login screen opens and the text is
			// kept.
			editText = edi_comment.getText().toString();

			if (is_login) {
				if (!"".equals(editText)) {
					if (user == null) {
						getCacheData();
					}
					// True posts a new comment on the article; false posts a reply to commentID,
					// then resets to comment mode so only one reply is sent per tap on a comment.
					if (comment_repley) {
						type = "1";// 1为评论
						CommentOrReplyRequest.getRepleyNote(getApplicationContext(), mhandler, allDetailBean.getType(), allDetailBean.getId(), editText, user.getUserId(), user.getAuthcode());// 提交评论
					} else {
						CommentOrReplyRequest.getRepleyComment(getApplicationContext(), mhandler, commentID, editText, user.getUserId(), user.getAuthcode());// 提交回复
						comment_repley = true;
					}
				} else {
					Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param all_comment_datas
	 *            评论列表
	 */

	protected void setArticleDetailAdapter(List<Comment> all_comment_datas) {
		// The adapter is built once with the handler; later calls push the new list and notify the
		// ListView.
		if (hotCommentAdapter == null) {
			hotCommentAdapter = new HotCommentListviewAdapter(getApplicationContext(), all_comment_datas, mhandler);
			lv_hot_comment.setAdapter(hotCommentAdapter);
		} else {
			hotCommentAdapter.upDateData(all_comment_datas);
			hotCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @param webUrl
	 *            加载页面地址
	 */
	protected void loadWeb(String webUrl) {
		// The URL is loaded and then both clients are set again on every load.
		loadurl(article_wv, webUrl);
		article_wv.setWebViewClient(new webViewClient());
		article_wv.setWebChromeClient(new WebChromeClients());
	}

	public void loadurl(WebView view, String url) {
		view.loadUrl(url);// 载入网页
	}

	// 加载页面之前回调
	private class webViewClient extends WebViewClient {
		/**
		 * Every link followed in the page loads in this same WebView; returning true stops the
		 * system from opening it elsewhere.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		// 页面加载完成回调
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismisses the popup from the latest showPopUp call (showPopUp closes any earlier
			// one). Dismissing also restores the window alpha.
			popupWindow.dismiss();
		}

		// 加载页面出错回调
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed load shows a toast asking the user to refresh.
			Toast.makeText(getApplicationContext(), "请刷新重新加载", Toast.LENGTH_SHORT).show();
		};
	}

	// 监听进度条百分比
	private class WebChromeClients extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Writes the percentage into the popup text, from "加载0%" up to "加载100%".
			pop_progress_num.setText("加载" + newProgress + "%");
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy and then cleared, and a progress popup
		// still shown is closed with the screen.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		article_wv.destroy();
		article_wv = null;
		super.onDestroy();
	}

	/**
	 * Runs on each resume and sets the same two listeners again.
	 */
	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	/**
	 * The spinner is cleared as soon as getData sends its request, not when the reply arrives.
	 */
	@Override
	public void onRefresh() {
		// 延迟2秒后刷新
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
				swipeLayout.setRefreshing(false);
			}
		}, 2000);
	}

	/**
	 * Loading state is cleared first; more comments are fetched only when some are held, since the
	 * cursor needs the last one.
	 */
	@Override
	public void onLoad() {
		// 延迟2秒后加载更多
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setLoading(false);
				if (all_comment_data.size() > 0) {
					getCommentData();
				}
			}
		}, 2000);
	}

	/**
	 * The v argument is not read. The popup shows centred while the window behind is dimmed to
	 * alpha 0.4, and its dismiss listener sets alpha back to 1.
	 */
	private void showPopUp(View v) {
		// A popup of an earlier load that has not finished is closed before the new one shows.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// 获取自定义布局文件pop_progress_layout.xml的视图
		View view = LayoutInflater.from(ArticleDetail.this).inflate(R.layout.pop_progress_layout, null);
		// 创建PopupWindow实例,宽高自适应
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop_progress_num = view.findViewById(R.id.pop_progress_num);

		// Not focusable and not closed by outside touches, so only onPageFinished, a new load or
		// onDestroy closes it.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		// 刷新状态
		popupWindow.update();

		pop_progress_num.setText("加载0%");

		// 实例化一个透明的ColorDrawable
		ColorDrawable cd = new ColorDrawable(0);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(cd);

		// The dim applies to the activity's own window, not to the popup, which has its own
		// window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// 在屏幕中央显示
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

}
