/*
 * Shows one numbered term of car-dismantling content: a list header with a cover image, up to two
 * related reports, up to three strike-image thumbnails and up to two videos, followed by a
 * pageable comment list with posting, replying, collecting and sharing. onResume calls onRefresh,
 * which waits 2000 ms and then calls getSingleDetailData; the parsed ApartSingleDetailBean is
 * handed to mhandler as message 10, which fills the header and replaces the comment list. Pull-up
 * loading goes onLoad, then getCommentData, then message 12, which appends the next page. Network
 * callbacks only store their result in a field and post a message, so every view change happens
 * inside mhandler on the main thread.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.HotCommentListviewAdapter;
import com.raldero.scrapsquare.bean.ApartCarPicBean;
import com.raldero.scrapsquare.bean.ApartCarReportBean;
import com.raldero.scrapsquare.bean.ApartSingleDetailBean;
import com.raldero.scrapsquare.bean.Comment;
import com.raldero.scrapsquare.bean.CommentListBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.bean.VideoBean;
import com.raldero.scrapsquare.utils.CommentOrReplyRequest;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.KeyBoardUtils;
import com.raldero.scrapsquare.utils.PraiseCollect;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.ShareLogin;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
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

@ContentView(R.layout.apart_car_single_detail)
public class ApartCarSingleDetail extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {
	private static final String TAG = ApartCarSingleDetail.class.getSimpleName(); 
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;   //返回
	@ViewInject(R.id.title_name)
	private TextView title_name;    //标题名称
	@ViewInject(R.id.collection_right_menu)
	private ImageView collection_right_menu;    //收藏
	@ViewInject(R.id.share_right_menu)
	private ImageView share_right_menu;    //分享
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	private ImageView img_header_view;
	private TextView tv_head_img_desc;
	private TextView correlation_article_report;
	private ImageView interest_tall_car_pic_article;
	private TextView interest_talk_title_article;
	private TextView apart_car_name_article;
	private ImageView interest_tall_car_pic_2_article;
	private TextView interest_talk_title_2_article;
	private TextView apart_car_name_2_article;
	private TextView apart_car_pic_title;
	private ImageView apart_car_chart_pic_1;
	private ImageView apart_car_chart_pic_2;
	private ImageView apart_car_chart_pic_3;
	private TextView apart_car_name;
	private TextView correlation_video;
	private ImageView interest_tall_car_pic;
	private TextView interest_talk_title;
	private TextView apart_car_name_video;
	private ImageView interest_tall_car_pic_2;
	private TextView interest_talk_title_2;
	private TextView apart_car_name_2_video;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RelativeLayout correlation_video_layout_2_article;
	private RelativeLayout correlation_video_layout_1_article;
	private RelativeLayout all_apart_car_chart_pic_layout;
	private RelativeLayout correlation_video_layout_1;
	private RelativeLayout correlation_video_layout_2;
	@ViewInject(R.id.no_comment_content)
	private ImageView no_comment_content;
	@ViewInject(R.id.content_submit)
	private TextView content_submit;
	@ViewInject(R.id.edi_comment)
	private EditText edi_comment;
	@ViewInject(R.id.lv_hot_comment)
	private ListView lv_hot_comment;
	private HotCommentListviewAdapter hotCommentAdapter;
	/**
	 * Login flag read from the LOGIN_STATE preference; onButtonClick declares its own local copy
	 * on each tap, and message 401 re-reads this field.
	 */
	private boolean is_login = false;
	/**
	 * Width of each related report or video thumbnail, fixed in onCreate at 0.375 of the screen
	 * width.
	 */
	private int picWidth = 0;
	private User user;
	private ApartSingleDetailBean apartSingleDetailBean;
	private int screen_width = 0;
	/**
	 * Term id from the launching intent; it is sent as termId for the detail request and as
	 * objectId for comment pages.
	 */
	private String termID = "";
	/**
	 * Term number from the intent, used for the title "第…期" until the detail response supplies its
	 * own term, and passed as share content.
	 */
	private String term_Num = "";
	private String mobjectId = "";
	private String msortId = "";
	/**
	 * Comments shown in the list; replaced on each detail load and grown by each page from
	 * getCommentData. Its last element's id is the cursor for the next page.
	 */
	private List<Comment> all_comment_data;
	private CommentListBean commentListBean = null;
	/**
	 * Strike-image URLs split from the first strike image's comma-separated imgs string; the
	 * thumbnails show up to the first three, while changeUi passes the whole array to the image
	 * pager.
	 */
	private String[] apart_pic_path;
	private String editText = "";
	private String type = "";
	/**
	 * true means the next submit posts a comment on the term; message 11 sets it false so that the
	 * next submit replies to commentID instead.
	 */
	private boolean comment_repley = true;
	private String commentID = "";
	/**
	 * Empty-comments footer, created at most once and removed again when a later load returns
	 * comments, so the footer is never added twice.
	 */
	private View view_pic = null;
	private ShareLogin shatelogin;
	private DbManager dbManager;
	/**
	 * Stays true until a detail response with a non-null report list arrives; only while it is
	 * true do failures and empty responses show the full-screen no_comment_content image.
	 */
	private boolean is_first_ui = true;
	private Animation animation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For example, a 1080 px wide screen gives picWidth 405, and the thumbnails below get
		// height (405 / 3) * 2 = 270, a 3:2 box.
		picWidth = (int) ((ScreenUtils.getScreenWidth(getApplicationContext())) * 0.375);
		View view = LayoutInflater.from(this).inflate(R.layout.apart_car_single_detail_listview_head, null);
		// The header scrolls with the comments; passing false makes it not selectable as a list
		// item, so taps reach only the views inside it that have their own listeners.
		lv_hot_comment.addHeaderView(view,null,false);
		img_header_view = view.findViewById(R.id.img_header_view);
		tv_head_img_desc = view.findViewById(R.id.tv_head_img_desc);
		correlation_article_report = view.findViewById(R.id.tv_head_img_desc);
		interest_tall_car_pic_article = view.findViewById(R.id.interest_tall_car_pic_article);
		interest_talk_title_article = view.findViewById(R.id.interest_talk_title_article);
		apart_car_name_article = view.findViewById(R.id.apart_car_name_article);
		interest_tall_car_pic_2_article = view.findViewById(R.id.interest_tall_car_pic_2_article);
		interest_talk_title_2_article = view.findViewById(R.id.interest_talk_title_2_article);
		apart_car_name_2_article = view.findViewById(R.id.apart_car_name_2_article);
		apart_car_pic_title = view.findViewById(R.id.apart_car_pic_title);
		apart_car_chart_pic_1 = view.findViewById(R.id.apart_car_chart_pic_1);
		apart_car_chart_pic_1.setOnClickListener(this);
		apart_car_chart_pic_2 = view.findViewById(R.id.apart_car_chart_pic_2);
		apart_car_chart_pic_2.setOnClickListener(this);
		apart_car_chart_pic_3 = view.findViewById(R.id.apart_car_chart_pic_3);
		apart_car_chart_pic_3.setOnClickListener(this);
		// The two report thumbnails sit in RelativeLayouts and the two video thumbnails in
		// FrameLayouts, so the casts of their layout params differ even though the sizes are the
		// same.
		RelativeLayout.LayoutParams linearParams_line1 =  (RelativeLayout.LayoutParams) interest_tall_car_pic_article.getLayoutParams();
		linearParams_line1.height = (picWidth / 3) * 2;
		linearParams_line1.width = picWidth;
		interest_tall_car_pic_article.setLayoutParams(linearParams_line1);
		RelativeLayout.LayoutParams linearParams_line2 =  (RelativeLayout.LayoutParams) interest_tall_car_pic_2_article.getLayoutParams();
		linearParams_line2.height = (picWidth / 3) * 2;
		linearParams_line2.width = picWidth;
		interest_tall_car_pic_2_article.setLayoutParams(linearParams_line2);
		apart_car_name = view.findViewById(R.id.apart_car_name);
		correlation_video = view.findViewById(R.id.correlation_video);
		interest_tall_car_pic = view.findViewById(R.id.interest_tall_car_pic);
		interest_talk_title = view.findViewById(R.id.interest_talk_title);
		apart_car_name_video = view.findViewById(R.id.apart_car_name_video);
		interest_tall_car_pic_2 = view.findViewById(R.id.interest_tall_car_pic_2);
		interest_talk_title_2 = view.findViewById(R.id.interest_talk_title_2);
		apart_car_name_2_video = view.findViewById(R.id.apart_car_name_2_video);
		FrameLayout.LayoutParams linearParams_line3 =  (FrameLayout.LayoutParams) interest_tall_car_pic.getLayoutParams();
		linearParams_line3.height = (picWidth / 3) * 2;
		linearParams_line3.width = picWidth;
		interest_tall_car_pic.setLayoutParams(linearParams_line3);
		FrameLayout.LayoutParams linearParams_line4 =  (FrameLayout.LayoutParams) interest_tall_car_pic_2.getLayoutParams();
		linearParams_line4.height = (picWidth / 3) * 2;
		linearParams_line4.width = picWidth;
		interest_tall_car_pic_2.setLayoutParams(linearParams_line4);
		correlation_video_layout_2_article = view.findViewById(R.id.correlation_video_layout_2_article);
		correlation_video_layout_2_article.setOnClickListener(this);
		correlation_video_layout_1_article = view.findViewById(R.id.correlation_video_layout_1_article);
		correlation_video_layout_1_article.setOnClickListener(this);
		all_apart_car_chart_pic_layout = view.findViewById(R.id.all_apart_car_chart_pic_layout);
		all_apart_car_chart_pic_layout.setOnClickListener(this);
		correlation_video_layout_1 = view.findViewById(R.id.correlation_video_layout_1);
		correlation_video_layout_1.setOnClickListener(this);
		correlation_video_layout_2 = view.findViewById(R.id.correlation_video_layout_2);
		correlation_video_layout_2.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_chaifuwu_default) // 图片加载中显示的图片
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default) // 图片的uri为空时显示的图片
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true)
				.cacheOnDisc(true) 
				.build();
		// Either extra can be null if the caller omits it; onResume checks only term_Num before
		// using it.
		termID = getIntent().getStringExtra("termId");
		term_Num = getIntent().getStringExtra("term");
		dbManager = x.getDb(daoConfig);
		// The cached User is loaded only when logged in, so user stays null for a logged-out
		// visitor.
		is_login = (boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		if(is_login) {
			getCacheData();
		}
		animation = AnimationUtils.loadAnimation(this, R.anim.zan_hand);
	}
	
	
	/**
	 * Reads the first User row from the xUtils database; on a DbException the stack trace is
	 * printed and user keeps its previous value.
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
		// Shows the intent's term number at once; message 10 overwrites it with the server's term
		// when that is non-empty.
		if(term_Num != null) {
			title_name.setText("第" + term_Num + "期");
		}
		screen_width = ScreenUtils.getScreenWidth(getApplicationContext());
		LinearLayout.LayoutParams linearParams_line1 =  (LinearLayout.LayoutParams) apart_car_chart_pic_1.getLayoutParams(); 
		// Three strike thumbnails share the width left after 34 dp of margins; if dp2px(34)
		// returns 102 on a 1080 px screen, each gets height (1080 - 102) / 3 = 326.
		linearParams_line1.height = ((screen_width - DensityUtils.dp2px(getApplicationContext(), 34)) / 3);
		apart_car_chart_pic_1.setLayoutParams(linearParams_line1);
		LinearLayout.LayoutParams linearParams_line2 =  (LinearLayout.LayoutParams) apart_car_chart_pic_2.getLayoutParams(); 
		linearParams_line2.height = ((screen_width - DensityUtils.dp2px(getApplicationContext(), 34)) / 3);
		apart_car_chart_pic_2.setLayoutParams(linearParams_line2);
		LinearLayout.LayoutParams linearParams_line3 =  (LinearLayout.LayoutParams) apart_car_chart_pic_3.getLayoutParams(); 
		linearParams_line3.height = ((screen_width - DensityUtils.dp2px(getApplicationContext(), 34)) / 3);
		apart_car_chart_pic_3.setLayoutParams(linearParams_line3);
		setListener();  
		// The Thread object is used only as a Runnable and is never started; post runs its run(),
		// and with it the wrapped Runnable, on the UI thread after layout, so the spinner appears
		// even before the view has been measured.
		swipeLayout.post(new Thread(new Runnable() {  
			@Override  
			public void run() {  
				swipeLayout.setRefreshing(true);  
			}  
		}));
		// Because onResume always refreshes, returning from a login, reply or detail screen
		// reloads the detail and resets the comment list to its first page.
		onRefresh();
		ViewGroup.LayoutParams linearParams_head =  img_header_view.getLayoutParams();
		// Header image is given a 3:2 height from the full screen width, for example (1080 / 3) *
		// 2 = 720.
		linearParams_head.height = (screen_width / 3) * 2;
		img_header_view.setLayoutParams(linearParams_head);
	}
	
	/**
	 * Fetches the term detail; with no network it only shows the disconnection image, and only
	 * before any detail has been displayed.
	 */
	private void getSingleDetailData() {
		if(SystemUtils.checkNet(this)) {
			no_comment_content.setVisibility(View.GONE);
			no_comment_content.setClickable(true);
			// xUtils posts with termId added as a query-string parameter; the response callbacks
			// run on the main thread, but the result is still routed through mhandler message 10.
			RequestParams mparams = new RequestParams(UrlHelper.URL_APART_SINGLE_DETAIL_PATH);
			mparams.addQueryStringParameter("termId", termID);
			x.http().post(mparams,new CommonCallback<String>() {
				@Override  
				public void onSuccess(String result) {
					// 获取到服务器端返回的数据
					String json = result;
					// An empty body sends no message, so the screen keeps whatever it showed
					// before.
					if (!json.equals("")) {
						Gson g = new Gson();
						apartSingleDetailBean = g.fromJson(json, ApartSingleDetailBean.class);
						Message msg = new Message();
						msg.what = 10;
						mhandler.sendMessage(msg);
					} 

				}  
				@Override  
				public void onError(Throwable ex, boolean isOnCallback) {  
					// 在请求失败的时候会被回调   
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
					// After the first successful detail, later failures show only the toast and
					// keep the existing content on screen.
					if(is_first_ui) {
						no_comment_content.setClickable(true);
						no_comment_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
						no_comment_content.setVisibility(View.VISIBLE);
					}
				}  
				@Override  
				public void onCancelled(CancelledException cex) {  
					// 在取消的时候会被回调   
				}  
				@Override  
				public void onFinished() {  
					// 在请求完成的时候会被回调（无论请求失败还是请求成功）  
				}
			});
		} else {
			if(is_first_ui) {
				no_comment_content.setClickable(true);
				no_comment_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
				no_comment_content.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 加载评论	           
	 */
	private void getCommentData() {
		// Only runs when isConnection is true; without it a pull-up load does nothing beyond
		// clearing the loading state in onLoad.
		if(isConnection) {
			RequestParams mparams = new RequestParams(UrlHelper.URL_GET_COMMENT_DATA);
			mparams.addQueryStringParameter("type", "2");
			mparams.addQueryStringParameter("objectId", termID);
			// Paging is cursor based: the id of the last comment already shown is sent as sortId,
			// and type "2" matches the type used when posting comments on a term.
			mparams.addQueryStringParameter("sortId",all_comment_data.get(all_comment_data.size() - 1).getId());
			x.http().post(mparams,new CommonCallback<String>() {
				@Override  
				public void onSuccess(String result) {
					// 获取到服务器端返回的数据
					String json = result;
					if (!json.equals("")) {
						Gson g = new Gson();
						commentListBean = g.fromJson(json, CommentListBean.class);
						Message msg = new Message();
						msg.what = 12;
						mhandler.sendMessage(msg);
					} 

				}  
				@Override  
				public void onError(Throwable ex, boolean isOnCallback) {  
					// 在请求失败的时候会被回调   
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
				}  
				@Override  
				public void onCancelled(CancelledException cex) {  
					// 在取消的时候会被回调   
				}  
				@Override  
				public void onFinished() {  
					// 在请求完成的时候会被回调（无论请求失败还是请求成功）  
				}
			});
		}
	}
	
	/**
	 * Single dispatcher for this screen; msg.what selects the case, and the intent created here is
	 * used only by the cases that navigate.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			// Fills the header from apartSingleDetailBean, which the detail callback stored just
			// before sending this message.
			case 10:
				if(apartSingleDetailBean !=null) {
					if(!apartSingleDetailBean.getTerm().equals("")) {
						title_name.setText("第" +apartSingleDetailBean.getTerm() + "期");
					}
					if(apartSingleDetailBean.getImgUrl() != null && !apartSingleDetailBean.getImgUrl().equals("")) {
						imageLoader.displayImage(apartSingleDetailBean.getImgUrl(), img_header_view, options);
					}
					if(apartSingleDetailBean.getModelName()!=null && !apartSingleDetailBean.getModelName().equals("")) {
						tv_head_img_desc.setText(apartSingleDetailBean.getModelName());
					}
					// The report, strike-image and video sections are filled only inside this
					// block; the comment list below is refreshed whether or not the report list is
					// present.
					if(apartSingleDetailBean.getReportList()!=null) {
						is_first_ui = false;
						// One report shows the first layout and hides the second; two or more fill
						// both layouts from indexes 0 and 1 and ignore the rest; none hides both.
						if(apartSingleDetailBean.getReportList().size() == 1) {
							imageLoader.displayImage(apartSingleDetailBean.getReportList().get(0).getImgUrl(), interest_tall_car_pic_article, options);
							interest_talk_title_article.setText(apartSingleDetailBean.getReportList().get(0).getName());
							apart_car_name_article.setText("拆解车型：" + apartSingleDetailBean.getReportList().get(0).getModelName());
							correlation_video_layout_1_article.setVisibility(View.VISIBLE);
							correlation_video_layout_2_article.setVisibility(View.GONE);
						} else if(apartSingleDetailBean.getReportList().size() < 1) {
							correlation_video_layout_1_article.setVisibility(View.GONE);
							correlation_video_layout_2_article.setVisibility(View.GONE);
						} else if(apartSingleDetailBean.getReportList().size() > 1) {
							correlation_video_layout_1_article.setVisibility(View.VISIBLE);
							correlation_video_layout_2_article.setVisibility(View.VISIBLE);
							imageLoader.displayImage(apartSingleDetailBean.getReportList().get(0).getImgUrl(), interest_tall_car_pic_article, options);
							interest_talk_title_article.setText(apartSingleDetailBean.getReportList().get(0).getName());
							apart_car_name_article.setText("拆解车型：" + apartSingleDetailBean.getReportList().get(0).getModelName());
							imageLoader.displayImage(apartSingleDetailBean.getReportList().get(1).getImgUrl(), interest_tall_car_pic_2_article, options);
							interest_talk_title_2_article.setText(apartSingleDetailBean.getReportList().get(1).getName());
							apart_car_name_2_article.setText("拆解车型：" + apartSingleDetailBean.getReportList().get(1).getModelName());
						}
						if(apartSingleDetailBean.getStrikeImage() != null && apartSingleDetailBean.getStrikeImage().size() > 0) {
							// For example, "a,b" gives two paths: thumbnails 1 and 2 are shown and
							// thumbnail 3 is kept INVISIBLE so the row keeps its three-column
							// spacing.
							apart_pic_path = apartSingleDetailBean.getStrikeImage().get(0).getImgs().split(",");
							if(apart_pic_path.length == 1) {
								apart_car_chart_pic_1.setVisibility(View.VISIBLE);
								apart_car_chart_pic_2.setVisibility(View.INVISIBLE);
								apart_car_chart_pic_3.setVisibility(View.INVISIBLE);
								imageLoader.displayImage(apart_pic_path[0], apart_car_chart_pic_1, options);
							} else if(apart_pic_path.length == 2) {
								apart_car_chart_pic_1.setVisibility(View.VISIBLE);
								apart_car_chart_pic_2.setVisibility(View.VISIBLE);
								apart_car_chart_pic_3.setVisibility(View.INVISIBLE);
								imageLoader.displayImage(apart_pic_path[0], apart_car_chart_pic_1, options);
								imageLoader.displayImage(apart_pic_path[1], apart_car_chart_pic_2, options);
							} else if(apart_pic_path.length > 2) {
								apart_car_chart_pic_1.setVisibility(View.VISIBLE);
								apart_car_chart_pic_2.setVisibility(View.VISIBLE);
								apart_car_chart_pic_3.setVisibility(View.VISIBLE);
								imageLoader.displayImage(apart_pic_path[0], apart_car_chart_pic_1, options);
								imageLoader.displayImage(apart_pic_path[1], apart_car_chart_pic_2, options);
								imageLoader.displayImage(apart_pic_path[2], apart_car_chart_pic_3, options);
							}
							// Label is the first image set's name followed by " 全部拆车图解"; if there
							// is no image set, the label keeps its previous text.
							if(apartSingleDetailBean.getStrikeImage().get(0).getImgSetList()!=null &&  apartSingleDetailBean.getStrikeImage().get(0).getImgSetList().size() > 0) {
								apart_car_name.setText(apartSingleDetailBean.getStrikeImage().get(0).getImgSetList().get(0).getName() + " 全部拆车图解");
							}
						}
						// Same one, two-or-more or none layout rule as the report list, applied to
						// the two video layouts.
						if(apartSingleDetailBean.getVideoList().size() == 1) {
							imageLoader.displayImage(apartSingleDetailBean.getVideoList().get(0).getImgUrl(), interest_tall_car_pic, options);
							interest_talk_title.setText(apartSingleDetailBean.getVideoList().get(0).getName());
							apart_car_name_video.setText("拆解车型：" + apartSingleDetailBean.getVideoList().get(0).getModelName());
							correlation_video_layout_1.setVisibility(View.VISIBLE);
							correlation_video_layout_2.setVisibility(View.GONE);
						} else if(apartSingleDetailBean.getVideoList().size() < 1) {
							correlation_video_layout_1.setVisibility(View.GONE);
							correlation_video_layout_2.setVisibility(View.GONE);
						} else if(apartSingleDetailBean.getVideoList().size() > 1) {
							correlation_video_layout_1.setVisibility(View.VISIBLE);
							correlation_video_layout_2.setVisibility(View.VISIBLE);
							imageLoader.displayImage(apartSingleDetailBean.getVideoList().get(0).getImgUrl(), interest_tall_car_pic, options);
							interest_talk_title.setText(apartSingleDetailBean.getVideoList().get(0).getName());
							apart_car_name_video.setText("拆解车型：" + apartSingleDetailBean.getVideoList().get(0).getModelName());
							imageLoader.displayImage(apartSingleDetailBean.getVideoList().get(1).getImgUrl(), interest_tall_car_pic_2, options);
							interest_talk_title_2.setText(apartSingleDetailBean.getVideoList().get(1).getName());
							apart_car_name_2_video.setText("拆解车型：" + apartSingleDetailBean.getVideoList().get(1).getModelName());
						}
					}
					// A refresh always replaces the list with the response's comments, dropping
					// any pages added by earlier load-more calls.
					if (apartSingleDetailBean.getCommentList().size() > 0) {
						if (view_pic != null) {
							lv_hot_comment.removeFooterView(view_pic);
						}
						all_comment_data = apartSingleDetailBean.getCommentList();
						setSingleDetailAdapter(all_comment_data);
					} else {
						// An empty result keeps a single footer and gives the adapter a new empty
						// list, so a later onLoad sees size 0 and does not page.
						if(view_pic == null) {
							view_pic = LayoutInflater.from(ApartCarSingleDetail.this).inflate(
									R.layout.comment_data_empty_foot, null);
							lv_hot_comment.addFooterView(view_pic, null, false);
						}
						all_comment_data = new ArrayList<Comment>();
						all_comment_data.clear();
						setSingleDetailAdapter(all_comment_data);
					}
				} else {
					if(is_first_ui) {
						no_comment_content.setClickable(false);
						no_comment_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
						no_comment_content.setVisibility(View.VISIBLE);
					}
				}
				break;
			// msg.obj carries the id of the comment to reply to; the keyboard opens and the next
			// submit becomes a reply to that comment.
			case 11:
				KeyBoardUtils.openKeybord(edi_comment, getApplicationContext());
				comment_repley = false;
				commentID = (String) msg.obj;
				break;

			// Cases 100 and 101 act the same: clear the input and run a full refresh so that the
			// new comment or reply appears.
			case 100:
				Toast.makeText(getApplicationContext(), "回复成功",Toast.LENGTH_SHORT).show();
				edi_comment.setText("");
				swipeLayout.post(new Thread(new Runnable() {
					@Override
					public void run() {
						swipeLayout.setRefreshing(true);
					}
				}));
				onRefresh();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
				edi_comment.setText("");
				swipeLayout.post(new Thread(new Runnable() {
					@Override
					public void run() {
						swipeLayout.setRefreshing(true);
					}
				}));
				onRefresh();
				break;

			// Appends the page parsed into commentListBean and pushes the whole list back through
			// the adapter; an empty page changes nothing.
			case 12:
				if (commentListBean.getCommentList().size() > 0) {
					all_comment_data.addAll(commentListBean.getCommentList());
					setSingleDetailAdapter(all_comment_data);
				}
				break;
			// Shows a login prompt and opens LoginActivity.
			case 103:
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				break;
			// msg.obj is a user id; the user's own id opens MainActivity with UI_ID POSTSCLASS,
			// any other id opens OtherPersonCenter, and a logged-out tap goes to LoginActivity.
			case 401:
				String userId = (String) msg.obj;
				is_login = (boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
				if(is_login) {
					getCacheData();
					if(user.getUserId().equals(userId)) {
						intent.setClass(getApplicationContext(), MainActivity.class);
						intent.putExtra("UI_ID", "POSTSCLASS");
						startActivity(intent);
					} else {
						intent.setClass(getApplicationContext(), OtherPersonCenter.class);
						intent.putExtra("USER_ID",userId);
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
	
	
	/**
	 * xUtils binds this method to the five listed view ids; login state is read again on every tap
	 * so that a login made elsewhere takes effect without restarting the screen.
	 */
	@Event(value = {R.id.title_bar_left_menu,R.id.collection_right_menu,R.id.share_right_menu,R.id.content_submit,R.id.no_comment_content},type = View.OnClickListener.class)
	private void onButtonClick(View view) {
		Intent intent = new Intent();
		boolean is_login = (boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		if(is_login) {
			getCacheData();
		}
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.collection_right_menu:  //收藏
			if(apartSingleDetailBean != null) {
				// Collecting needs a logged-in user and a non-empty term id; otherwise
				// LoginActivity opens. Nothing happens before the detail has loaded.
				if(is_login && !apartSingleDetailBean.getTermId().equals("")) {
					collection_right_menu.startAnimation(animation);
					PraiseCollect.getCollectData(apartSingleDetailBean.getTermId(), "2", user.getUserId(), user.getAuthcode(), mhandler, this);
				} else {
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.share_right_menu:   //分享
			// Share text and URL fall back to empty strings until the detail has loaded.
			String share_content = "";
			String shate_Url = "";
			if(apartSingleDetailBean !=null) {
				if(!apartSingleDetailBean.getModelName().equals("")) {
					share_content = apartSingleDetailBean.getModelName();
				}
				if(!apartSingleDetailBean.getShareUrl().equals("")) {
					shate_Url = apartSingleDetailBean.getShareUrl();
				}
			}
			// The share panel opens first; the share is then reported with the user's id and
			// authcode, or with empty strings when nobody is logged in, and only when the term id
			// is non-empty.
			shatelogin = ShareLogin.getInstance(this);
			shatelogin.setShareContent(term_Num,share_content , shate_Url,this);
			ShareLogin.mController.openShare(this, false);
			if(apartSingleDetailBean !=null) {
				if(is_login && !apartSingleDetailBean.getTermId().equals("")) {
					PraiseCollect.getShareData(apartSingleDetailBean.getTermId(), "2", user.getUserId(), user.getAuthcode(), mhandler, this);
				} else {
					if(!apartSingleDetailBean.getTermId().equals("")) {
						PraiseCollect.getShareData(apartSingleDetailBean.getTermId(), "2", "", "", mhandler, this);
					}
				}
			}
			break;
		// Empty text is refused with a toast; a logged-out user is sent to LoginActivity and
		// nothing is posted.
		case R.id.content_submit: //提交评论
			editText = edi_comment.getText().toString();
			if(is_login) {
				if(!editText.equals("")) {
					// Comment mode posts on the term with type "2"; reply mode posts against
					// commentID and then switches back, so each reply needs a fresh tap from the
					// list.
					if(comment_repley) {
						type = "2";
						CommentOrReplyRequest.getRepleyNote(getApplicationContext(), mhandler, type, apartSingleDetailBean.getTermId(), editText, user.getUserId(), user.getAuthcode());
					} else {
						CommentOrReplyRequest.getRepleyComment(getApplicationContext(), mhandler, commentID, editText, user.getUserId(), user.getAuthcode());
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
		// Tapping the error image retries at once: it starts the spinner, schedules a refresh and
		// hides itself.
		case R.id.no_comment_content:
			swipeLayout.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			onRefresh();
			no_comment_content.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The BaseActivity handler runs first for every click, then this switch handles the header
		// views.
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		// Each thumbnail opens the pager at its own index into apart_pic_path.
		case R.id.apart_car_chart_pic_1:
			changeUi(0);
			break;
		case R.id.apart_car_chart_pic_2:
			changeUi(1);
			break;
		case R.id.apart_car_chart_pic_3:
			changeUi(2);
			break;
		case R.id.all_apart_car_chart_pic_layout:
			// The header shows only once a detail has loaded; without a strike image entry that
			// has an image set there are no pictures to open.
			if(apartSingleDetailBean.getStrikeImage() == null || apartSingleDetailBean.getStrikeImage().size() < 1
					|| apartSingleDetailBean.getStrikeImage().get(0).getImgSetList() == null
					|| apartSingleDetailBean.getStrikeImage().get(0).getImgSetList().size() < 1) {
				break;
			}
			intent.setClass(getApplicationContext(), DismantlePicsActivity.class);
			intent.putExtra("termId",termID);
			intent.putExtra("imgSetId", apartSingleDetailBean.getStrikeImage().get(0).getImgSetList().get(0).getId());
			startActivity(intent);
			break;
		// Report layouts open ArticleDetail with the URL at the same index; the layout for an
		// index is visible only when the report list has that item.
		case R.id.correlation_video_layout_1_article:
			intent.setClass(getApplicationContext(), ArticleDetail.class);
			intent.putExtra("3G_DETAIL_URL",apartSingleDetailBean.getReportList().get(0).getUrl());
			startActivity(intent);
			break;
		case R.id.correlation_video_layout_2_article:
			intent.setClass(getApplicationContext(), ArticleDetail.class);
			intent.putExtra("3G_DETAIL_URL",apartSingleDetailBean.getReportList().get(1).getUrl());
			startActivity(intent);
			break;
		// Video layouts use the same ArticleDetail screen and extra key as the reports, with the
		// URL from the video list.
		case R.id.correlation_video_layout_1:
			intent.setClass(getApplicationContext(), ArticleDetail.class);
			intent.putExtra("3G_DETAIL_URL",apartSingleDetailBean.getVideoList().get(0).getUrl());
			startActivity(intent);
			break;
		case R.id.correlation_video_layout_2:
			intent.setClass(getApplicationContext(), ArticleDetail.class);
			intent.putExtra("3G_DETAIL_URL",apartSingleDetailBean.getVideoList().get(1).getUrl());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开拆车图大图浏览
	 */
	private void changeUi(int i) {
		// Sends the full strike-image URL array with the start index; index i is valid because
		// only thumbnails backed by a path are made visible.
		Intent imgBrowers = new Intent(getApplicationContext(),
				ImagePagerActivity.class);
		imgBrowers.putExtra("image_urls", apart_pic_path);
		imgBrowers.putExtra("image_index", i);
		startActivity(imgBrowers);
	}

	/**
	 * 设置拆车秀详情的适配器 
	 */
	protected void setSingleDetailAdapter(List<Comment> all_comment_datas) {
		// The adapter is created once and bound to the list; later calls pass the new list and
		// notify instead of resetting the adapter, which keeps the scroll position.
		if(hotCommentAdapter == null) {
			hotCommentAdapter = new HotCommentListviewAdapter(getApplicationContext(), all_comment_datas, mhandler);
			lv_hot_comment.setAdapter(hotCommentAdapter);
		} else {
			hotCommentAdapter.upDateData(all_comment_datas);
			hotCommentAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Called from onResume, so the listeners are set again on each resume.
	 */
	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);   
	}

	@Override
	public void onRefresh() {
		// The fetch starts 2000 ms after the pull, and the spinner is cleared as soon as the
		// request is sent, not when the response comes back.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSingleDetailData();
				swipeLayout.setRefreshing(false);

			}
		}, 2000);
	}

	@Override
	public void onLoad() {
		// Load-more also waits 2000 ms; the loading indicator is cleared first, then the next page
		// is requested only when at least one comment is already shown.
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

	private boolean loadmore = false;
}
