/*
 * Shows one note's details: author avatar, name, time, text, up to three images, tag buttons and a
 * comment list, all fetched by the note ID from the starting intent. onResume sizes the image
 * views and starts a refresh, which after a delay sends the detail request; its callback stores
 * the parsed bean in postDetail and sends code 10 to mhandler, which fills the list header and the
 * comment adapter. Pulling up for more sends a comment page request keyed on the last loaded
 * comment, and code 12 appends the result to all_comment_data. Toolbar clicks for like, collect,
 * share and comment go to helper classes that are given mhandler, and the handler also acts on
 * codes 11, 100, 101, 103 and 401. postDetail, all_comment_data and the comment_repley/commentID
 * pair are the state shared between the callbacks, the handler and the click handlers.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.HotCommentListviewAdapter;
import com.raldero.scrapsquare.bean.Comment;
import com.raldero.scrapsquare.bean.CommentListBean;
import com.raldero.scrapsquare.bean.PostsDetailsBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.CommentOrReplyRequest;
import com.raldero.scrapsquare.utils.CreateTextView;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.KeyBoardUtils;
import com.raldero.scrapsquare.utils.PraiseCollect;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.ShareLogin;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
 * 
 * 笔记详情
 * 
 */
@ContentView(R.layout.post_datail)
public class PostsDetail extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{
	private static final String TAG = PostsDetail.class.getSimpleName();

	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;// 标题栏左上角的箭头
	@ViewInject(R.id.collection_right_menu)
	private ImageView collection_right_menu;// 收藏
	@ViewInject(R.id.like_right_menu)
	private ImageView like_right_menu;// 点赞
	@ViewInject(R.id.share_right_menu)
	private ImageView share_right_menu;// 分享
	@ViewInject(R.id.edi_comment)
	private EditText edi_comment;
	@ViewInject(R.id.content_submit)
	private TextView content_submit;//评论
	/**
	 * The placeholder is clickable only when it shows the disconnection image, so tapping it
	 * reloads; the empty-content image is set not clickable.
	 */
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;//显示无网络, 无内容
	@ViewInject(R.id.lv_hot_comment)
	private ListView lv_hot_comment;// 热门评论
	/**
	 * One layout drives both gestures: pull-down refresh reloads the whole detail, and pull-up
	 * load fetches the next page of comments.
	 */
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;

	/**
	 * These views live in the list header inflated in onCreate rather than in the content layout,
	 * so they are found by hand instead of injected.
	 */
	private CircleImageView user_head_pic;// 个人头像
	private TextView user_name;// 用户名称
	private TextView time_release;// 发布时间
	private TextView content_posts;// 内容
	private ImageView apart_car_chart_pic_1;// 拆车图片
	private ImageView apart_car_chart_pic_2;// 拆车图片
	private ImageView apart_car_chart_pic_3;// 拆车图片
	private LinearLayout tag_name_layout_1;// 标签
	private LinearLayout tag_name_layout_2;// 标签
	private LinearLayout apart_car_chart_pic_layout;//拆车图片的布局	
	/**
	 * Created on the first call to setPostsDetailAdapter and only updated after that.
	 */
	private HotCommentListviewAdapter hotCommentAdapter;
	private ImageLoader imageLoader;
	private ShareLogin shatelogin;
	private User user;
	/**
	 * Stays 0 until onResume; it sets the image heights and the width limit for the first tag row.
	 */
	private int screen_width = 0;
	private boolean is_login = false;
	/**
	 * Written by the detail request callback and read by the handler and click handlers; it stays
	 * null until a response with a non-empty body arrives.
	 */
	private PostsDetailsBean postDetail;
	/**
	 * Holds the tag views in tag list order, so index i here matches getTagList().get(i) when
	 * listeners are attached.
	 */
	private List<TextView> all_textView = new ArrayList<TextView>();
	private Animation animation;
	private DbManager dbManager;
	/**
	 * Read again from the NOTE_ID extra on every onResume; it is both the detail key and the
	 * comment objectId.
	 */
	private String note_Id = "";
	/**
	 * True until a non-null detail is rendered; placeholder images are only shown while it is
	 * true, so a failed reload leaves content that is already shown in place.
	 */
	private boolean is_first_ui = true;
	private String mobjectId ="";
	private String msortId ="";
	/**
	 * Set by the comment page callback and read by handler code 12.
	 */
	private CommentListBean commentListBean = null;
	private AdapterView.OnItemClickListener postsDetailOnItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
    /**
     * editText holds the submitted text; type "1" is sent for a comment on the note. When
     * comment_repley is true, the next submit comments on the note; when false, it replies to
     * commentID.
     */
    private String editText = "";
    private String type = "";
    private boolean comment_repley = true;
    private String commentID = "";
	/**
	 * Handles clicks in the list header. The avatar click goes through handler code 401 for the
	 * login check, and each image opens the viewer at its own index.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_head_pic:// 用户图像
				Message msg = new Message();
				msg.obj = postDetail.getUserId();
				msg.what = 401;
				mhandler.sendMessage(msg);
				break;
			case R.id.apart_car_chart_pic_1:
				// The indexes 0 to 2 match the order of list, which is built from getImgList() in
				// that same order.
				changeUi(0);
				break;
			case R.id.apart_car_chart_pic_2:
				changeUi(1);
				break;
			case R.id.apart_car_chart_pic_3:
				changeUi(2);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Image URLs in getImgList() order, rebuilt on each code 10 render. changeUi reads it, so it
	 * holds every image, not just the three shown.
	 */
	private List<String> list;
	/**
	 * The empty-comments footer: it is inflated and added at most once, and removed as soon as
	 * comments exist.
	 */
	private View view_pic = null;
	/**
	 * Runs all UI updates. 10 renders the detail, 11 switches to reply mode, 12 appends a comment
	 * page, 100 and 101 confirm a comment or reply, 103 asks for login and 401 opens a user's
	 * page.
	 */
	Handler mhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Shared by the branches that start another screen (103 and 401).
			Intent intent = new Intent();
			DisplayImageOptions options = null;
			switch (msg.what) {
			case 10:
				if (postDetail != null) {
					is_first_ui = false;
					// 创建配置过得DisplayImageOption对象
					options = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.icon_defaultavatar_44dp)
							.showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
							.showImageOnFail(R.drawable.icon_defaultavatar_44dp)
							.cacheInMemory(true).cacheOnDisc(true).build();
					if (postDetail.getUserIcon() != null) {
						imageLoader.displayImage(postDetail.getUserIcon(),
								user_head_pic, options);
					}else{
						imageLoader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp,
								user_head_pic, options);
					}
					if (postDetail.getNickName() != null) {
						user_name.setText(postDetail.getNickName());
					}
					// An empty time string leaves the previous text in place.
					if (!postDetail.getcTime().equals("")) {
						time_release.setText(StringUtils.flushTime(postDetail
								.getcTime()));
					}
					if (postDetail.getContent() != null) {
						content_posts.setText(postDetail.getContent());
					}
					if (postDetail.getImgList() != null) {
						if (postDetail.getImgList() != null
								& postDetail.getImgList().size() > 0) {
							options  = new DisplayImageOptions.Builder() //配置图片
			                .showStubImage(R.drawable.pic_chaifuwu_default) //加载时候的图片
			                .showImageForEmptyUri(R.drawable.pic_chaifuwu_default) //为空时候的图片
			                .showImageOnFail(R.drawable.pic_chaifuwu_default) //出错时候的图片
			                .cacheInMemory(true) //在内存中缓存
			                .cacheOnDisc(true) //在硬盘缓存
			                .build();													
							apart_car_chart_pic_layout.setVisibility(View.VISIBLE);
							// Unused slots are set INVISIBLE rather than GONE, so they still take
							// up space in the row and the images that are shown keep their
							// positions.
							if (postDetail.getImgList().size() == 1) {
								apart_car_chart_pic_1.setVisibility(View.VISIBLE);
								apart_car_chart_pic_2.setVisibility(View.INVISIBLE);
								apart_car_chart_pic_3.setVisibility(View.INVISIBLE);
								imageLoader.displayImage(postDetail.getImgList()
										.get(0).getImgUrl(),
										apart_car_chart_pic_1, options);
							} else if (postDetail.getImgList().size() == 2) {
								apart_car_chart_pic_1.setVisibility(View.VISIBLE);
								apart_car_chart_pic_2.setVisibility(View.VISIBLE);
								apart_car_chart_pic_3.setVisibility(View.INVISIBLE);
								imageLoader.displayImage(postDetail.getImgList()
										.get(0).getImgUrl(),
										apart_car_chart_pic_1, options);
								imageLoader.displayImage(postDetail.getImgList()
										.get(1).getImgUrl(),
										apart_car_chart_pic_2, options);
							} else if (postDetail.getImgList().size() > 2) {
								apart_car_chart_pic_1.setVisibility(View.VISIBLE);
								apart_car_chart_pic_2.setVisibility(View.VISIBLE);
								apart_car_chart_pic_3.setVisibility(View.VISIBLE);
								imageLoader.displayImage(postDetail.getImgList()
										.get(0).getImgUrl(),
										apart_car_chart_pic_1, options);
								imageLoader.displayImage(postDetail.getImgList()
										.get(1).getImgUrl(),
										apart_car_chart_pic_2, options);
								imageLoader.displayImage(postDetail.getImgList()
										.get(2).getImgUrl(),
										apart_car_chart_pic_3, options);
							}
							// 图片列表
							list = new ArrayList<String>();
							for (int i = 0; i < postDetail.getImgList().size(); i++) {
								list.add(postDetail.getImgList().get(i)
										.getImgUrl());
							}
						} else {
							// An empty list and a null list (below) both hide the whole image row.
							apart_car_chart_pic_layout.setVisibility(View.GONE);
						}
					} else {
						apart_car_chart_pic_layout.setVisibility(View.GONE);
					}

					// An UNSPECIFIED spec with size 0 lets measure() report the width the row
					// wants, which is what the row-splitting test below needs.
					int w = android.view.View.MeasureSpec.makeMeasureSpec(0,
							android.view.View.MeasureSpec.UNSPECIFIED);
					int h = android.view.View.MeasureSpec.makeMeasureSpec(0,
							android.view.View.MeasureSpec.UNSPECIFIED);
					// Both rows and all_textView are cleared first, so a re-render after a refresh
					// does not duplicate tags.
					tag_name_layout_1
							.removeAllViews();// 清空标签
					tag_name_layout_2
							.removeAllViews();// 清空标签
					all_textView.clear();
					// Row 1 is measured before each tag is added, and 30 is added to its width. If
					// that is under 80% of the screen, the tag goes in row 1, otherwise in row 2.
					// Example: a 1080 px screen gives a 864 px limit; if row 1 measures 850, then
					// 880 is not under 864, so the tag goes to row 2. Row 2 has no limit.
					for (int i = 0; i < postDetail.getTagList().size(); i++) {
						// The click listener below reads each view's tag as an Integer index, so
						// the i passed here must end up as that tag.
						TextView textview = CreateTextView.getTextView(
								PostsDetail.this.getApplicationContext(),
								postDetail.getTagList().get(i).getName(), i);
						all_textView.add(textview);
						tag_name_layout_1.measure(w, h);
						int topic_layout_width = tag_name_layout_1
								.getMeasuredWidth() + 30;
						if (topic_layout_width < screen_width * 0.8) {
							tag_name_layout_1.addView(textview);
						} else {
							tag_name_layout_2.addView(textview);
						}
					}
					// Attached in a second pass over all_textView, which has exactly one view per
					// tag from the loop above.
					for (int i = 0; i < postDetail.getTagList().size(); i++) {
						all_textView.get(i).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										int mposition = (Integer) v.getTag();
										Intent intent = new Intent();
										// Opens the topic and tag listing for the tapped tag and
										// closes this detail screen.
										intent.setClass(getApplicationContext(),PostsClassification.class);
										intent.putExtra("TopicID", postDetail.getTopicId());
										intent.putExtra("TagID", postDetail.getTagList().get(mposition).getId());
										intent.putExtra("TagName", postDetail.getTagList().get(mposition).getName());
										startActivity(intent);
										finish();
									}
								});
					}
				}else{
					// A null detail shows the "nothing" image only if nothing was rendered yet. It
					// is not clickable, unlike the disconnection image.
					if (is_first_ui) {
						no_content_pic.setClickable(false);
						no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
						no_content_pic.setVisibility(View.VISIBLE);
					}
					// With no detail there are no comments to show either: the list stays as it is.
					break;
				}
				// all_comment_data is replaced by the detail's own comment list, so later code 12
				// appends go into that list object.
				if (postDetail.getCommentList().size()>0) {
					if(view_pic!=null){
						lv_hot_comment.removeFooterView(view_pic);
					}
					all_comment_data = postDetail.getCommentList();		
				}else{
					if (view_pic == null) {
						view_pic = LayoutInflater.from(
								PostsDetail.this).inflate(
								R.layout.comment_data_empty_foot, null);
						lv_hot_comment.addFooterView(view_pic,null,
								false);
					}
					// With no comments, a fresh empty list is shown under the footer, so a pull-up
					// load is skipped because onLoad checks the size.
					all_comment_data = new ArrayList<Comment>();
					all_comment_data.clear();
				}
				setPostsDetailAdapter(all_comment_data);
				break;
			// msg.obj must be the String id of the comment to reply to. The next submit then sends
			// a reply instead of a note comment.
			case 11:
				// 回复评论
				KeyBoardUtils.openKeybord(edi_comment, getApplicationContext());
                 comment_repley = false;
                 commentID  = (String) msg.obj;
				break;
			// An empty page changes nothing. Otherwise the same list object grows and is handed
			// back to the adapter.
			case 12:
				if (commentListBean.getCommentList().size() > 0) {
					all_comment_data.addAll(commentListBean.getCommentList());
					setPostsDetailAdapter(all_comment_data);
				}
				break;
			// After a comment or reply the input is cleared and the whole detail is fetched again,
			// so the new entry shows up in the comment list.
			case 100:
				Toast.makeText(getApplicationContext(),"评论成功", Toast.LENGTH_SHORT).show();
				edi_comment.setText("");
				getPostsDetailData();
				break;
			case 101:
				Toast.makeText(getApplicationContext(),"回复成功", Toast.LENGTH_SHORT).show();
				edi_comment.setText("");
				getPostsDetailData();
				break;
			case 103:
				Toast.makeText(getApplicationContext(),"请先登录", Toast.LENGTH_SHORT).show();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				break;	
			// The login state is read again here because it may have changed since onCreate. Your
			// own id opens MainActivity with UI_ID POSTSCLASS; any other id opens that user's
			// center; logged out opens the login screen.
			case 401:
				is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
				if (is_login) {
					getCacheData();
					String userId = (String) msg.obj;
					if (user.getUserId().equals(userId)) {
						intent.setClass(getApplicationContext(),MainActivity.class);
						intent.putExtra("UI_ID", "POSTSCLASS");
						startActivity(intent);
					} else {
						intent.setClass(getApplicationContext(),OtherPersonCenter.class);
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
	// 热门评论
	private List<Comment> all_comment_data = new ArrayList<Comment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The injected views are used right after this call, so they must be bound by the time
		// super.onCreate returns.
		super.onCreate(savedInstanceState);
		lv_hot_comment.setOnItemClickListener(postsDetailOnItemListener);
		View view = LayoutInflater.from(this).inflate(
				R.layout.post_detail_listview_head, null);
		// The header is added as not selectable, so taps on it don't act as list item clicks; its
		// own views handle their clicks.
		lv_hot_comment.addHeaderView(view, null, false);
		user_head_pic = view.findViewById(R.id.user_head_pic);
		user_head_pic.setOnClickListener(onClickListener);
		user_name = view.findViewById(R.id.user_name);
		time_release = view.findViewById(R.id.time_release);
		content_posts = view.findViewById(R.id.content_posts);
		apart_car_chart_pic_1 = view.findViewById(R.id.apart_car_chart_pic_1);
		apart_car_chart_pic_1.setOnClickListener(onClickListener);
		apart_car_chart_pic_2 = view.findViewById(R.id.apart_car_chart_pic_2);
		apart_car_chart_pic_2.setOnClickListener(onClickListener);
		apart_car_chart_pic_3 = view.findViewById(R.id.apart_car_chart_pic_3);
		apart_car_chart_pic_3.setOnClickListener(onClickListener);
		tag_name_layout_1 = view.findViewById(R.id.tag_name_layout_1);
		tag_name_layout_2 = view.findViewById(R.id.tag_name_layout_2);
		apart_car_chart_pic_layout = view.findViewById(R.id.apart_car_chart_pic_layout);
		imageLoader = ImageLoader.getInstance();
		is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		dbManager = x.getDb(daoConfig);
		if(is_login){
			// user is only loaded when logged in; the like, collect, share and submit paths read
			// it only in their logged-in branches.
			getCacheData();
		}
		// 点赞动画
		animation = AnimationUtils.loadAnimation(this, R.anim.zan_hand);
	}

	/**
	 * 获取缓存数据
	 */
	private void getCacheData() {
		try {
			// Only the first stored User row is read.
			user = dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		note_Id = getIntent().getStringExtra("NOTE_ID");
		screen_width = ScreenUtils.getScreenWidth(getApplicationContext());
		LinearLayout.LayoutParams linearParams_line1 = (LinearLayout.LayoutParams) apart_car_chart_pic_1.getLayoutParams();
		// Three square-ish slots share the screen width minus 34 dp. Example: 1080 px at density 3
		// gives 34 dp = 102 px, so each height is (1080 - 102) / 3 = 326 px.
		linearParams_line1.height = (screen_width-DensityUtils.dp2px(getApplicationContext(), 34))/3;
		apart_car_chart_pic_1.setLayoutParams(linearParams_line1);
		LinearLayout.LayoutParams linearParams_line2 = (LinearLayout.LayoutParams) apart_car_chart_pic_2.getLayoutParams();
		linearParams_line2.height = (screen_width-DensityUtils.dp2px(getApplicationContext(), 34))/3;
		apart_car_chart_pic_2.setLayoutParams(linearParams_line2);
		LinearLayout.LayoutParams linearParams_line3 = (LinearLayout.LayoutParams) apart_car_chart_pic_3.getLayoutParams();
		linearParams_line3.height = (screen_width-DensityUtils.dp2px(getApplicationContext(), 34))/3;
		apart_car_chart_pic_3.setLayoutParams(linearParams_line3);
		setListener();// 设置监听
		//第一次显示的数据正在加载ing
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		onRefresh();
	}

	private boolean loadmore = false;

	/**
	 * 获取笔记详情
	 */
	private void getPostsDetailData() {
		// When offline, no request is made, and the disconnection image appears only if nothing
		// has been rendered yet.
		if (SystemUtils.checkNet(this)) {
			no_content_pic.setVisibility(View.GONE);
			RequestParams mparams = new RequestParams(
					"http://api.chaiche.raldero.com/chaiche/api/note/detail?");
			mparams.addQueryStringParameter("noteId", note_Id);
			x.http().post(mparams, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					String httpResult = result;
					// An empty body is ignored. Otherwise rendering is left to handler code 10
					// instead of being done inside the callback.
					if (!httpResult.equals("")) {
						Gson g = new Gson();
						postDetail = g.fromJson(httpResult,
								PostsDetailsBean.class);
						Message msg = new Message();
						msg.what = 10;
						mhandler.sendMessage(msg);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(PostsDetail.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
					// A request error shows the tappable disconnection image only before the first
					// render; a toast is shown in every case.
					if (is_first_ui) {
						no_content_pic.setClickable(true);
						no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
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
		}else{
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
		// The page request is sent only when isConnection is true, and a failure only shows a
		// toast.
		if (isConnection) {
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_GET_COMMENT_DATA);
			mparams.addQueryStringParameter("type","1");
			mparams.addQueryStringParameter("objectId",note_Id);
			// The id of the last loaded comment is sent as sortId; onLoad calls this only when the
			// list is not empty.
			mparams.addQueryStringParameter("sortId",
					all_comment_data.get(
							all_comment_data.size() - 1).getId());
			x.http().post(mparams, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					String httpResult = result;
					if (!httpResult.equals("")) {
						Gson g = new Gson();
						commentListBean = g.fromJson(httpResult,
								CommentListBean.class);
						Message msg = new Message();
						msg.what = 12;
						mhandler.sendMessage(msg);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	/**
	 * Binds these toolbar and input views' clicks to this method through the injection annotation.
	 */
	@Event(value = {R.id.title_bar_left_menu, R.id.no_content_pic,
			R.id.collection_right_menu, R.id.like_right_menu,
			R.id.share_right_menu, R.id.content_submit })
	private void onButtonClick(View view) {
		Intent intent = new Intent();
		// This local copy hides the field; the user row is reloaded from the database when logged
		// in, so the branches below use current credentials.
		boolean is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		if (is_login) {
			getCacheData();
		}
		switch (view.getId()) {
		case R.id.title_bar_left_menu:// 退出
			finish();
			break;
		case R.id.no_content_pic:// 重新加载
			no_content_pic.setVisibility(View.GONE);
			swipeLayout.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			onRefresh();
			break;
		case R.id.like_right_menu:// 点赞
			if (postDetail != null) {
				// Logged in, the like is sent with the user's id and authcode and the icon
				// animates. Logged out, it is still sent with empty id and authcode and without
				// the animation. Both need a non-empty note id.
				if (is_login && !postDetail.getNoteId().equals("")) {// 已经登录
					like_right_menu.startAnimation(animation);
					PraiseCollect.getPraiseData(postDetail.getNoteId(), "1",
							user.getUserId(), user.getAuthcode(), mhandler,
							this);
				} else {// 没有登录
					if (!postDetail.getNoteId().equals("")) {
						PraiseCollect.getPraiseData(postDetail.getNoteId(), "1",
								"", "", mhandler, this);
					}
				}
			}
			break;
		case R.id.collection_right_menu:// 收藏
			if (postDetail != null) {
				// Collecting needs a login; otherwise the login screen opens.
				if (is_login && !postDetail.getNoteId().equals("")) {// 已经登录
					collection_right_menu.startAnimation(animation);
					PraiseCollect.getCollectData(postDetail.getNoteId(), "1",
							user.getUserId(), user.getAuthcode(), mhandler,
							this);
				} else {// 没有登录
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.share_right_menu:// 分享
			// Each share field falls back to empty when there is no detail or the field is empty.
			// The share panel opens either way, and a share record is then sent the same way as a
			// like.
			String share_title = "";
			String share_content = "";
			String shate_Url = "";
			if (postDetail != null) {
				if (!postDetail.getTitle().equals("")) {
					share_title = postDetail.getTitle();
				}
				if (!postDetail.getContent().equals("")) {
					share_content = postDetail.getContent();
				}
				if (!postDetail.getShareUrl().equals("")) {
					shate_Url = postDetail.getShareUrl();
				}

			}
			shatelogin = ShareLogin.getInstance(this);
			shatelogin.setShareContent(share_title, share_content,
					shate_Url, this);
			ShareLogin.mController.openShare(this, false);
			if (postDetail != null) {
				if (is_login && !postDetail.getNoteId().equals("")) {// 已经登录
					PraiseCollect.getShareData(postDetail.getNoteId(), "1",
							user.getUserId(), user.getAuthcode(), mhandler,
							this);
				} else { // 没有登录
					if (!postDetail.getNoteId().equals("")) {
						PraiseCollect.getShareData(postDetail.getNoteId(), "1",
								"", "", mhandler,
								this);
					}
				}
			}
			break;
		case R.id.content_submit:// 评论
			// Empty text is rejected with a toast. Logged out, submitting opens the login screen
			// instead of sending.
			editText = edi_comment.getText().toString();
			if (is_login) {// 已经登录
				if (!editText.equals("")) {
					// In note mode the text goes to the note with type "1". In reply mode it goes
					// to commentID, and the mode goes back to note comments at once, so only one
					// reply is sent per code 11.
					if (comment_repley) {
						type= "1";
						CommentOrReplyRequest.getRepleyNote(getApplicationContext(), mhandler,type,postDetail.getNoteId(), editText, user.getUserId(), user.getAuthcode());
					}else{
						CommentOrReplyRequest.getRepleyComment(getApplicationContext(),mhandler,commentID,editText,user.getUserId(),user.getAuthcode());
						comment_repley = true;
					}
				} else {
					Toast.makeText(PostsDetail.this, "内容不能为空",Toast.LENGTH_SHORT).show();
				}
			} else {// 没有登录跳到登录页面
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击图片跳到另一个界面
	 */
	private void changeUi(int i) {
		// Passes every image URL plus the tapped index, so the viewer opens on that image and can
		// page through the rest.
		Intent imgBrowers = new Intent(getApplicationContext(),
				ImagePagerActivity.class);
		imgBrowers.putExtra("image_urls",
				list.toArray(new String[list.size()]));
		imgBrowers.putExtra("image_index", i);
		startActivity(imgBrowers);
	}

	/*
	 * 评论列表设置适配器
	 */
	protected void setPostsDetailAdapter(List<Comment> all_comment_datas) {
		// The first call creates and sets the adapter. Later calls hand it the list and notify it,
		// so the list keeps its scroll position across reloads.
		if (hotCommentAdapter == null) {
			hotCommentAdapter = new HotCommentListviewAdapter(
					getApplicationContext(), all_comment_datas, mhandler);
			lv_hot_comment.setAdapter(hotCommentAdapter);
		} else {
			hotCommentAdapter.upDateData(all_comment_datas);
			hotCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置刷新动作：例如添加监听器等
	 */
	private void setListener() {
		// Both gestures report back to this activity: pull-down to onRefresh, pull-up to onLoad.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	@Override
	public void onRefresh() {
		// After a 2 s delay the detail request is started and the spinner is hidden right away,
		// before the response arrives.
		swipeLayout.postDelayed(new Runnable(){
			 @Override
			 public void run() {
				 getPostsDetailData();
				 swipeLayout.setRefreshing(false);
				}
			}, 2000);
	}

	@Override
	public void onLoad() {
		// After a 2 s delay a comment page is requested only when comments exist, since the
		// request needs the last comment's id; the loading indicator is then cleared right away.
		swipeLayout.postDelayed(new Runnable(){
			 @Override
			 public void run() {
				 if (all_comment_data.size()>0) {
					 getCommentData();
				}
				 swipeLayout.setLoading(false);
				}
			}, 2000);
	}
}
