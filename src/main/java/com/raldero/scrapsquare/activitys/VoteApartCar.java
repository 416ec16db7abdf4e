/*
 * Lists cars that users can vote on, with a carousel in the list header and a footer. onCreate
 * adds the header and footer, sets up image options, opens the database and caches the first
 * stored User if logged in. Every onResume posts to URL_VOTE_CAR with userId and authcode, which
 * are empty when logged out. The reply is parsed into voteApartCarBean and sent as message 10 to
 * mhandler. The handler refills all_data in place, stores the car ids, colours choose_car and
 * builds the carousel. Message 11 carries a row position and starts getVotedData, whose reply
 * posts message 12 to raise that row's score locally. Message 13 opens the login screen.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.VoteApartCarAdapter;
import com.raldero.scrapsquare.bean.FocusImg;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.bean.VoteApartCarBean;
import com.raldero.scrapsquare.lunbo.PageGroupWidget;
import com.raldero.scrapsquare.pic.carousel.ImageCycleView;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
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
 * 投一辆专属于你的拆车的界面
 */
@ContentView(R.layout.vote_apart_car)
public class VoteApartCar extends BaseActivity {
	
	private static final String TAG = VoteApartCar.class.getSimpleName();
	
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	
	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu;
	
	@ViewInject(R.id.lv_topic)
	private ListView lv_topic;
	
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	
	@ViewInject(R.id.choose_car)
	private TextView choose_car;
	
	private TextView title_name_line;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	private DbManager dbManager;
	
	private User user;
	
	private boolean is_login = false;
	
	/**
	 * This is set back to true on every resume. initialize takes a fresh focus image list only
	 * while it is true.
	 */
	private boolean firstload = true;
	
	/**
	 * This stays true until a reply with a vote list arrives, and the shown code never resets it.
	 * While it is true, failures show the no_content_pic placeholder.
	 */
	private boolean is_first_ui = true;
	
	private VoteApartCarBean voteApartCarBean;
	
	/**
	 * The adapter receives this same list instance, so the handler clears and refills it in place
	 * instead of replacing it.
	 */
	private List<VoteApartCarBean.VoteCarBean> all_data = new ArrayList<VoteApartCarBean.VoteCarBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.vote_apart_car_head, null);
		lv_topic.addHeaderView(view, null, false);
		View footView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.vote_car_foot, null);
		lv_topic.addFooterView(footView, null, false);
		
		// The carousel container lives in the header view inflated above, and the PageGroupWidget
		// is later added to it.
		this.topNewsViewpager = view.findViewById(R.id.top_news_viewpager);
		
		imageLoader = ImageLoader.getInstance();
		
		// The same default drawable is used while loading, for an empty URI and on failure. Images
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_chaifuwu_default)
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		dbManager = x.getDb(daoConfig);
		// The login flag is kept in preferences under LOGIN_STATE and defaults to false when it
		// has not been stored.
		is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		
		if(is_login)
		{
			getCacheData();
		}
		
	}
	
private void getCacheData()
{
	try {
		// findFirst takes the first User row. On a DbException the trace is only printed, and user
		// keeps whatever value it had before.
		user = dbManager.findFirst(User.class);//查找首条记录
	} catch (DbException e) {
		e.printStackTrace();
	}
			
}

@Override
protected void onResume() {
	super.onResume();
	
	//第一次进来
	firstload = true;
	
	getData();
}

private void getData() {
	
	if(SystemUtils.checkNet(this))
	{
		no_content_pic.setVisibility(View.GONE);
		RequestParams mparams = new RequestParams(UrlHelper.URL_VOTE_CAR);
		// The login state is read again for each request, because it can change after the login
		// screen returns.
		is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		if(is_login)//已登录
		{
			getCacheData();
			// Before adding these parameters, getCacheData is called again, so user reflects the
			// current database row.
			mparams.addQueryStringParameter("userId", user.getUserId());
			mparams.addQueryStringParameter("authcode", user.getAuthcode());
		}
		else//未登陆
		{
			mparams.addQueryStringParameter("userId", "");
			mparams.addQueryStringParameter("authcode", "");
		}
		
		 x.http().post(mparams, new CommonCallback<String>() {
		        @Override  
		        public void onSuccess(String result) {  
		        	String json = result;
					if(!json.equals(""))
					{
						 Gson g = new Gson();
						 voteApartCarBean = g.fromJson(json, VoteApartCarBean.class);
						 Message msg = new Message();
						 msg.what = 10;
						 mhandler.sendMessage(msg);
					}
		        }  
		        
		        @Override  
		        public void onError(Throwable ex, boolean isOnCallback) {
		        	Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
		        	// The disconnection placeholder appears only before any list has loaded. After
		        	// that, a failure only shows a toast, and the old list stays on screen.
		        	if(is_first_ui)
					{
						// Making it clickable lets a tap retry through the no_content_pic case in
						// onButtonClick.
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
		 
	}
	else
	{
		//是否是第一次进来
		if(is_first_ui)
		{
			no_content_pic.setClickable(true);
			no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
			no_content_pic.setVisibility(View.VISIBLE);
		}
	}
	
}
	
	Handler mhandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) 
			{
			case 10:
				if(voteApartCarBean != null)
				{
					//清楚之前数据
					all_data.clear();
					//填充listiview的适配器数据
					if(voteApartCarBean.getVoteList() != null)
					{
						// Once any vote list has arrived, later failures no longer replace the
						// list with a placeholder.
						is_first_ui = false;
						for (int i = 0; i < voteApartCarBean.getVoteList().size(); i++) 
						{
							all_data.add(voteApartCarBean.getVoteList().get(i));
						}
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < all_data.size(); i++) 
						{
							String key = all_data.get(i).getId();
							// Inserting at index 0 reverses the order and leaves a trailing comma;
							// for example, ids A, B, C become "C,B,A,".
							sb.insert(0, key+",");
						}
						SharedPreferenceUtils.put(getApplicationContext(), "MODEL_ID", sb.toString());
						setAdapter();
					}
					else
					{
						all_data.clear();
						setAdapter();
					}
					
					// The carousel is built only when the reply includes a focus image list.
					if(voteApartCarBean.getFocusImgList() != null)
					{
						//初始化广告数据
						initialize();
					}
					
					// ifMonthVote also drives the choose_car click: gray means that click only
					// shows a toast.
					if(voteApartCarBean.isIfMonthVote())
					{
						choose_car.setBackgroundColor(getResources().getColor(R.color.gray_colors));//选过了啊 不能选择了的色彩啊
					}
					else
					{
						choose_car.setBackgroundColor(getResources().getColor(R.color.red_colors));
					}
					
				}
				else
				{
					if(is_first_ui)
					{
						// Unlike the disconnection image, the empty-data image is not clickable,
						// so tapping it does not retry.
						no_content_pic.setClickable(false);
						no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
						no_content_pic.setVisibility(View.VISIBLE);
					}
					all_data.clear();
					setAdapter();
				}
				
				break;
				
			case 11://投票啊
				
				// msg.obj must be an Integer that indexes all_data. getCacheData refreshes user
				// before the vote request reads it.
				int position = (Integer) msg.obj; 
				getCacheData();
				getVotedData(all_data.get(position).getId(),position);
				
				break;
			case 12://投票后刷新
				
				int mposition = (Integer) msg.obj; 
				
				//本地改变票数
				int vote_num = Integer.parseInt(all_data.get(mposition).getScore())+1;
				all_data.get(mposition).setScore(vote_num+"");
				
				// The adapter is declared below and is non-null once setAdapter has run for a
				// message 10.
				voteApartCarApater.notifyDataSetChanged();
				break;
			case 13://没登录 现在要登录了
				
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		
	}; 
	
	private VoteApartCarAdapter voteApartCarApater = null;
	
	@Event(value={R.id.title_bar_left_menu,R.id.title_bar_right_menu,R.id.no_content_pic,R.id.choose_car},type=View.OnClickListener.class)
	private void onButtonClick(View view){
		Intent intent = new Intent();
		// This local variable hides the field of the same name and is read fresh on each click.
		boolean  is_login = false;
		is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		switch (view.getId()) {
		case R.id.title_bar_left_menu://返回
			
			finish();
			break;
			
		case R.id.title_bar_right_menu://我
			
			if(is_login)
			{
				intent.setClass(getApplicationContext(), MyNews.class);
				startActivity(intent);
			}
			else
			{
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.no_content_pic://没有数据时的图标 重新获取
			
			// The placeholder is hidden before retrying. getData shows it again if the retry fails
			// and no list has ever loaded.
			no_content_pic.setVisibility(View.GONE);
			getData();
			break;
			
		case R.id.choose_car://选车部件
			
			
			//是否是选过了
			if(voteApartCarBean != null && voteApartCarBean.isIfMonthVote())
			{
				Toast.makeText(getApplicationContext(), "已选择", Toast.LENGTH_SHORT).show();
				
			}
			else
			{
				if(is_login)//登录了
				{
					intent.setClass(getApplicationContext(), ChooseCarBrand.class);
					intent.putExtra("UI_SOURCE", "VOTECAR");
					startActivity(intent);
				}
				else//没有登录 还想来投票
				{
					Toast.makeText(getApplicationContext(), "亲！请先登录", Toast.LENGTH_SHORT).show();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			}
			
			break;
		}
	}
	
	protected void setAdapter() {
		// The first call builds the adapter around all_data and mhandler; later calls only notify
		// it, which works because all_data is never replaced.
		if(voteApartCarApater == null)
		{
			voteApartCarApater = new VoteApartCarAdapter(getApplicationContext(), all_data,mhandler);
			lv_topic.setAdapter(voteApartCarApater);
		}
		else
		{
			voteApartCarApater.notifyDataSetChanged();
		}
	}
	
	protected void getVotedData(String carModelID,final int position) {
		if(isConnection)
		{
			RequestParams mparams = new RequestParams(UrlHelper.URL_MY_DEFINE_CAR);
			mparams.addQueryStringParameter("userId", user.getUserId());
			mparams.addQueryStringParameter("authcode", user.getAuthcode());
			mparams.addQueryStringParameter("carId", carModelID);
			// The type sent comes from the same row as the car id.
			mparams.addQueryStringParameter("type", all_data.get(position).getType());
			
			 x.http().post(mparams, new CommonCallback<String>() {  
			        @Override  
			        public void onSuccess(String result) {  
			        	String json = result;
			        	String ret = "";
						if(!json.equals(""))
						{
							//获取ret的值
							try {
								JSONObject jsonObject = new JSONObject(json);
								// If ret is missing or the JSON is malformed, ret stays "" and the
								// failure toast is shown.
								ret = jsonObject.getString("ret");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if(ret.equals("1"))
							{
								Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
							}
							
							// Message 12 is sent after any non-empty reply, so the local count
							// rises even when the failure toast was shown.
							Message msg = new Message();
							msg.what = 12;
							msg.obj = position;
							mhandler.sendMessage(msg);
						}
			        }  
			        
			        @Override  
			        public void onError(Throwable ex, boolean isOnCallback) {  
			        	Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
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
	
	//----------------------------图片轮播-------------------------------
	private PageGroupWidget pageGroupWidget;
	private RelativeLayout topNewsViewpager;
	private List<FocusImg> all_pic_data = null;
	private List<FocusImg> newsEntityList = null;
	/**
	 * A tap opens the image's url through an ACTION_VIEW intent. displayImage loads pictures with
	 * the shared loader and the default-image options.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(FocusImg info, int position, View imageView) {
			//图片被点击 响应自定义动作
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(info.getUrl());
			intent.setData(content_url);
			startActivity(intent);
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			imageLoader.displayImage(imageURL, imageView,options);
		}
	};
	
	//初始化轮播图
	protected void initialize() {
		
		if(voteApartCarBean != null)
		{
			// The image list is taken from the bean only on the first reply after a resume; later
			// message 10s reuse that list.
			if(firstload)
			{
				firstload = false;
				//获取图片数据
				newsEntityList = voteApartCarBean.getFocusImgList();
			}
			if(newsEntityList.size() > 0)
			{
				// The widget is created once and added to the header container to fill it; later
				// calls only replace its data.
				if(pageGroupWidget == null)
				{
					pageGroupWidget= new PageGroupWidget(this);
					RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					pageGroupWidget.setLayoutParams(rl_params);
					topNewsViewpager.addView(pageGroupWidget);
				}
				pageGroupWidget.setSourceData(newsEntityList,true);
			}
		}
		
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
