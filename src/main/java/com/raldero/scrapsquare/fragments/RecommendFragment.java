/*
 * Shows the home recommendation screen: a list of hot posts under a header with a search bar, four
 * shortcut buttons, an image carousel and a row of topic tags. Each time the fragment starts, or
 * the user pulls to refresh or taps the no-data image, the home data is posted to the server. The
 * JSON reply is parsed into a RecommendHome and stored in a field. A handler message then binds
 * the list, the carousel and the tags from that stored object on the handler's thread. Clicks on
 * the header buttons, tags, carousel images and list rows each start another screen, using the
 * stored data to pick the target.
 */
package com.raldero.scrapsquare.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.activitys.DismantleRankingActivity;
import com.raldero.scrapsquare.activitys.IndexSearch;
import com.raldero.scrapsquare.activitys.IntegrationConvert;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.PostsClassification;
import com.raldero.scrapsquare.activitys.PostsDetail;
import com.raldero.scrapsquare.activitys.SignAddOil;
import com.raldero.scrapsquare.activitys.VoteApartCar;
import com.raldero.scrapsquare.adapter.RecommendHotPostAdapter;
import com.raldero.scrapsquare.bean.HomeTag;
import com.raldero.scrapsquare.bean.RecommendHome;
import com.raldero.scrapsquare.bean.StrikeCar;
import com.raldero.scrapsquare.pic.carousel.ImageCycleViewHome;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.view.ViewUtils;
import com.raldero.scrapsquare.view.WordWrapView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页推荐Fragment
 * 
 */
@ContentView(R.layout.fragment_recommend_list)
public class RecommendFragment extends BaseFragment implements AdapterView.OnItemClickListener ,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener{
	static final String TAG = RecommendFragment.class.getSimpleName();
	
	/**
	 * Injected by the xUtils ContentView/ViewInject setup in the base class; it drives both the
	 * pull-to-refresh spinner and the load-more callback.
	 */
	@ViewInject(R.id.recommend_swipe_container)
	private RefreshLayout refreshLayout;

	@ViewInject(R.id.lv_recommend_bottom)
	private ListView lvListView;
	@ViewInject(R.id.img_recommend_no_data)
	private ImageView img_noData;
	/**
	 * Holds one TextView per home tag, and each child's view id is set to its index in the tag
	 * list.
	 */
	private WordWrapView wordWrapView;
	/** 顶部四个点击按钮 */
	private Button btn_01;
	private Button btn_02;
	private Button btn_04;
	private Button btn_05;
	/**顶部4个按钮的布局*/
	private LinearLayout ll_4btn;

	/** 顶部搜索栏 */
	private TextView tv_sarch;
	/**图片描述*/
	private TextView tv_imgDesc;
	
	/**顶部轮播图片*/
	private ImageCycleViewHome img_hot;
	
	/**热门帖子适配器*/
	private RecommendHotPostAdapter mAdapter;

	/**首页数据 GSON解析 */
	private Gson gson;

	/**标签布局加载器*/
	private LayoutInflater inflater;
	
	/*推荐页面的所有数据*/
	private RecommendHome recommendHome;
	
	/**
	 * Display options for carousel images; they are only filled in when initImageLoaderConfig
	 * runs.
	 */
	private DisplayImageOptions options;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 界面已关闭（答复晚到）时不再绑定数据
				if (getActivity() == null) {
					break;
				}
				// All three init calls below read getRecommendHome(), so setRecommendHome must run
				// before message 0 is sent, as requestHomeData does.
				img_noData.setVisibility(View.GONE);
				// 热评区域的数据初始化
				initHotRecommendData();
				// 图片轮播区域的数据初始化
				initImgLoopViews();
				// 标签区域数据初始化
				initTagView();
				break;
			case 1:
				// The no-data image doubles as a retry button; its click calls loadData again.
				img_noData.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	
		// The header is added here, before any adapter is set (that happens in
		// initHotRecommendData), which ListView requires on older platforms.
		View headerView=initHeaderView();
		if(null!=headerView){
			// 头部不是可点击的行，点击只交给头部里的按钮
			lvListView.addHeaderView(headerView, null, false);
		}
		setListener();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen always fires a fresh request.
		loadData();
	}

	
	/**
	 * 加载数据
	 */
	public void loadData() {
			// 判断网络状况（重试时重新判断）
			isConnection = SystemUtils.checkNet(mContext);
			if (isConnection) {
				// The spinner is queued on the handler instead of set directly, so it runs after
				// loadData returns, while the request below starts at once. onFinished in
				// requestHomeData clears it again.
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(true);
					}
				});
				// Goes through the same path as a pull-to-refresh gesture.
				onRefresh();
			} else {
				// 禁止网络 数据列表隐藏 显示图片
				img_noData.setVisibility(View.VISIBLE);
			}
	}


	/**
	 * 设置下拉刷新 点击还是之类的监听
	 */
	private void setListener() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		img_noData.setOnClickListener(this);
		lvListView.setOnItemClickListener(this);
	}


	/**
	 * 初始化头部
	 */
	@SuppressLint("InflateParams")
	private View initHeaderView() {
		// Inflated with no parent; the carousel's layout params read below still come from its own
		// parent inside this header.
		View v=LayoutInflater.from(mContext).inflate(R.layout.fragment_recommend, null);
		ll_4btn=v.findViewById(R.id.ll_recommend_4button);
		initShadow(ll_4btn);
		btn_01 = v.findViewById(R.id.btn_01);
		btn_02 = v.findViewById(R.id.btn_02);
		btn_04 = v.findViewById(R.id.btn_04);
		btn_05 = v.findViewById(R.id.btn_05);
		tv_sarch=v.findViewById(R.id.tv_recommend_search);
		//图片描述
		tv_imgDesc=v.findViewById(R.id.tv_recommend_img_desc);
		img_hot = v.findViewById(R.id.icv_recommend_hot_loop);
		ViewGroup.LayoutParams params = img_hot.getLayoutParams();
		// Gives the carousel a 2:1 shape; for example, a 1080 px wide screen yields a 540 px tall
		// carousel.
		params.height = ScreenUtils.getScreenWidth(mContext)/2;
		img_hot.setLayoutParams(params);
		wordWrapView = v.findViewById(R.id.home_recommend_tag_view);
		
		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
		btn_04.setOnClickListener(this);
		btn_05.setOnClickListener(this);
		tv_sarch.setOnClickListener(this);
		return v;
	}

	/**
	 * 对view添加阴影效果
	 * @param v
	 */
	public void initShadow(View v){
		// The same 5 dp value serves as both the right and bottom shadow margin, and the radius is
		// 0 dp.
		int marginRight = ViewUtils.dip2px(getActivity(), 5f);
		int marginBottom = marginRight;
		ShadowProperty shadowProperty = new ShadowProperty()
				.setShadowColor(0x051D4800).setShadowRadius(ViewUtils.dip2px(mContext, 0f));
		ShadowViewHelper.bindShadowHelper(shadowProperty, v, marginRight, marginBottom);
	}
	
	public RecommendHome getRecommendHome() {
		return recommendHome;
	}


	public void setRecommendHome(RecommendHome recommendHome) {
		this.recommendHome = recommendHome;
	}
	
	public void initImageLoaderConfig(){
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_chaifuwu_default) // resource
																		// or
																		// drawable
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default) // resource
																			// or
																			// drawable
				.showImageOnFail(R.drawable.pic_chaifuwu_default) // resource or
																	// drawable
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/**
	 * 首页tag标签
	 */
	@SuppressLint({ "NewApi", "InflateParams" })
	private void initTagView() {

		// 设置tag标签
		wordWrapView.removeAllViewsInLayout();
		// Only reached through handler message 0, so recommendHome has already been set here.
		List<HomeTag> tagList = getRecommendHome().getTagList();
		if(null==inflater){
			inflater = LayoutInflater.from(mContext);
		}
		// An empty or null list leaves the tag area blank, because the old views were removed
		// above.
		if (null == tagList || tagList.isEmpty()) {
			return;
		} else {
			for (int i = 0; i < tagList.size(); i++) {
				TextView tv_tag = inflater.inflate(R.layout.tv_home_tag, null).findViewById(R.id.tv_home_tag);
				tv_tag.setText(tagList.get(i).getName());
				// 以列表下标作为id，点击时据此取回对应标签
				tv_tag.setId(i);
				tv_tag.setTextSize(15);
				tv_tag.setOnClickListener(this);
				// 设置背景
				switch (tagList.get(i).getName().length()) {
				case 2:
					tv_tag.setBackground(mContext.getResources().getDrawable(R.drawable.tagbg_home_02char));
					break;
				case 3:
					tv_tag.setBackground(mContext.getResources().getDrawable(R.drawable.tagbg_home_03char));
					break;
				case 4:
					tv_tag.setBackground(mContext.getResources().getDrawable(R.drawable.tagbg_home_04char));
					break;
				case 5:
					tv_tag.setBackground(mContext.getResources().getDrawable(R.drawable.tagbg_home_05char));
					break;
				default:
					break;
				}

				wordWrapView.addView(tv_tag);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		// Tag views carry their list index as id, so they match none of the named cases and fall
		// through to default.
		switch (v.getId()) {
		// 打开搜索界面
		case R.id.tv_recommend_search:
			intent.setClass(mContext, IndexSearch.class);
			intent.putExtra("TYPE", "0");
			startActivity(intent);
			break;
		//拆解排行接口
		case R.id.btn_01:
			intent.setClass(mContext, DismantleRankingActivity.class);
			startActivity(intent);
			break;
		//选车接口
		case R.id.btn_02:
			intent.setClass(mContext, VoteApartCar.class);
			startActivity(intent);
			break;
		//自助加油接口
		case R.id.btn_04:
			// Reads the saved login flag, defaulting to false. A user not logged in is sent to the
			// login screen instead of the self-service refuel screen.
			Boolean loginState = (Boolean) SharedPreferenceUtils.get(getActivity(), "LOGIN_STATE", false);
			if(loginState == true){
				intent.setClass(mContext, SignAddOil.class);
				startActivity(intent);
			}else{
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		//拆分换积分接口
		case R.id.btn_05:
			intent.setClass(mContext, IntegrationConvert.class);
			startActivity(intent);
			break;
		//网络重试
		case R.id.img_recommend_no_data:
			loadData();
			
			break;
		//标签点击
		default:
			
			// Any id not matched above is treated as an index into the current tag list, and the
			// tag's topic id, tag id and name are passed on.
			HomeTag tag=getRecommendHome().getTagList().get(v.getId());
			intent.setClass(mContext, PostsClassification.class);
			intent.putExtra("TopicID", tag.getTopicId());//最上层按钮所在的id
			intent.putExtra("TagID", tag.getId());//点击标签所在的tagid
			intent.putExtra("TagName", tag.getName());
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 图片轮播区的数据初始化
	 */
	private void initImgLoopViews() {
		// Hands the strike-car list to the carousel along with callbacks for clicks, image loading
		// and page changes, then starts cycling.
		img_hot.setImageResources(getRecommendHome().getStrikeCarList(), new ImageCycleViewHome.ImageCycleViewListener() {
			@Override
			public void onImageClick(StrikeCar info, int position, View imageView) {
				// A click opens the item's URL in an external viewer only when the item and its
				// URL are both present and non-empty.
				if (info != null){
					String url = info.getUrl();
					if(url != null && !TextUtils.isEmpty(url)){
						Uri content_url = Uri.parse(info.getUrl());
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			}

			@Override
			public void displayImage(String imageURL,ImageView imageView) {
				ImageLoader.getInstance().displayImage(imageURL, imageView, options);					
			}

			@Override
			public void onPageSelceted(int index) {
				// Keeps the caption under the carousel in step with the page shown, using the same
				// list index.
				tv_imgDesc.setText(getRecommendHome().getStrikeCarList().get(index).getName());
			}
		});
		img_hot.startImageCycle();
	}

	/**
	 * 热评帖子的数据初始化
	 */
	private void initHotRecommendData() {
		// A new adapter is built on every successful refresh, replacing the previous list
		// contents.
		mAdapter = new RecommendHotPostAdapter(getActivity(), getRecommendHome().getHotNoteList());
		lvListView.setAdapter(mAdapter);
		tv_sarch.setText(getRecommendHome().getNoteName());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(mContext, PostsDetail.class);
		// 列表带有头部，位置需减一
		intent.putExtra("NOTE_ID", getRecommendHome().getHotNoteList().get(position-1).getId());
		startActivity(intent);
	}


	
	/**
	 * 请求首页（推荐界面的数据）
	 */
	private void requestHomeData() {
		// The home data is fetched with a POST carrying no extra parameters.
		RequestParams entity = new RequestParams(UrlHelper.URL_HOME);
		x.http().post(entity, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFinished() {
				// Runs after both success and error, so the spinner stops either way; the null
				// check covers a view that is already gone.
				if (refreshLayout != null) {
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onSuccess(String result) {
				// An empty body shows the no-data image. A parsed reply whose ret is "1" is stored
				// and bound. Any other ret sends no message, so the current views stay as they
				// are.
				if (!TextUtils.isEmpty(result)) {
					RecommendHome home = paresHomeData(result);
					if (home.getRet().equals("1")) {
						// 保存数据
						setRecommendHome(home);
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	
	/**
	 * The Gson instance is created on first use and reused for later refreshes.
	 */
	public RecommendHome paresHomeData(String result) {
		if(null==gson){
			gson = new Gson();
		}
		return gson.fromJson(result,RecommendHome.class);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Calls pushImageCycle on the carousel when the fragment leaves its activity.
		img_hot.pushImageCycle();
	}


	@Override
	public void onLoad() {
		refreshLayout.setLoading(false);
	}


	@Override
	public void onRefresh() {
		requestHomeData();
	}

}
