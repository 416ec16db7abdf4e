/*
 * Shows the signed-in user's message list in pages and opens the item a row points to. onCreate
 * reads the stored User from the local database. onResume sends users with no stored User to
 * login; otherwise it registers the pull-to-refresh and load-more listeners and starts a refresh.
 * onRefresh and onLoad wait 2000 ms, then set the page and call getData, which POSTs the request.
 * A successful response is parsed and handed to mhandler as message 10, which replaces or appends
 * rows in all_data and updates the adapter. The fields pageNUM, loadmore and is_first_ui are
 * shared across these steps.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.MyNewsAdapter;
import com.raldero.scrapsquare.bean.MyNewsBean;
import com.raldero.scrapsquare.bean.MyNewsListBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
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
 * 
 * 消息中心
 */
@ContentView(R.layout.my_news)
public class MyNews extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private static final String TAG = MyNews.class.getSimpleName();
	
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	
	/**
	 * The 1-based page sent as pageNum. A refresh resets it to 1, onLoad increments it, and a
	 * failed load-more decrements it again so the same page is retried.
	 */
	private int pageNUM = 1;
	private String pageSize = "10";
	/**
	 * Stays true until one non-empty page arrives. While it is true, an empty or failed result
	 * shows the placeholder image; after that, failures leave the existing list on screen.
	 */
	private boolean is_first_ui = true;
	private DbManager dbManager;
	private User user; //登陆信息
	/**
	 * Rows behind the list. A refresh replaces it with the response list, and a load-more appends
	 * to it, creating it first if it is null.
	 */
	private List<MyNewsBean> all_data = null; 	
	private MyNewsAdapter myNewsAdapter;
	/**
	 * The last parsed response. The network callback writes it and handler case 10 reads it.
	 */
	private MyNewsListBean myNewsListBean;
	/**
	 * Case 10 applies a successful response. Case 11 opens a detail screen for the row whose index
	 * is carried in msg.obj.
	 */
	Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				if (myNewsListBean != null) {
					if (myNewsListBean.getMessegeList().size() > 0) {
						is_first_ui = false;
						if (loadmore) {
							loadmore = false;
							if(all_data==null){
								all_data = new ArrayList<MyNewsBean>();
							}
							all_data.addAll(myNewsListBean.getMessegeList());
							setAdapter(all_data);
						} else {
							all_data= myNewsListBean.getMessegeList();
							setAdapter(all_data);
						}
					} else {
						// An empty page shows the empty-content image only if nothing has been
						// shown yet. It is made non-clickable, unlike the disconnection image, so
						// tapping it does not reload.
						if(is_first_ui){
							 no_content_pic.setClickable(false);
							 no_content_pic.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.img_nothing));
							 no_content_pic.setVisibility(View.VISIBLE);
						 }
					}

				}
				// Cleared on every path through case 10, so the next response is treated as a
				// refresh unless onLoad sets the flag again.
				loadmore = false;
				break;
			case 11:
				// msg.obj must be an Integer index into all_data. For example, position 2 with
				// objectType "3" opens DismantlingDetailActivity with modelId. Types 1–3 need a
				// non-empty objectId and type 9 needs a non-empty url; any other type does
				// nothing.
				int position = (Integer) msg.obj;
				Intent intent = new Intent();
				// 1 帖子
				if (all_data.get(position).getObjectType().equals("1") && !all_data.get(position).getObjectId().equals("")) {
					intent.setClass(MyNews.this,
							PostsDetail.class);
					intent.putExtra("NOTE_ID", all_data.get(position)
							.getObjectId());
					startActivity(intent);
				}
				// 2 分车单
				else if (all_data.get(position).getObjectType().equals("2") && !all_data.get(position).getObjectId().equals("")) {
					intent.setClass(MyNews.this,
							ApartCarSingleDetail.class);
					intent.putExtra("termId", all_data.get(position).getObjectId());
					startActivity(intent);
				}
				// 3 拆解单
				else if (all_data.get(position).getObjectType().equals("3") && !all_data.get(position).getObjectId().equals("")) {
					intent.setClass(MyNews.this,
							DismantlingDetailActivity.class);
					intent.putExtra("modelId", all_data.get(position)
							.getObjectId());
					startActivity(intent);
				}
				// 9 链接
				else if (all_data.get(position).getObjectType().equals("9") && !all_data.get(position).getUrl().equals("")) {
					intent.setClass(MyNews.this,
							ArticleDetail.class);
					intent.putExtra("3G_DETAIL_URL", all_data.get(position)
							.getUrl());
					startActivity(intent);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// daoConfig is inherited rather than declared here.
		dbManager = x.getDb(daoConfig);
		getCacheData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (user == null) {// 没有登录的用户：先去登录
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
			return;
		}
		setListener();
		swipeLayout.post(new Thread(new Runnable() {
			
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		onRefresh();
	}
	private void getCacheData() {
		try {
			// If no User is stored, or a DbException occurs, user stays null and onResume
			// redirects to login.
			user = dbManager.findFirst(User.class);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	private boolean loadmore =false;
	/**
	 * Sends the user's credentials with the current page. Without a network connection no request
	 * is made, and the clickable disconnection image appears only on first load.
	 */
	private void getData(){
		if (SystemUtils.checkNet(this)) {
			no_content_pic.setVisibility(View.GONE);
			RequestParams mparams = new RequestParams(UrlHelper.URL_MY_NEWS);
			mparams.addQueryStringParameter("userId", user.getUserId());
			mparams.addQueryStringParameter("authcode", user.getAuthcode());
			mparams.addQueryStringParameter("pageNum", pageNUM + "");
			mparams.addQueryStringParameter("pageSize", pageSize);
			mparams.setCacheMaxAge(1000);
			x.http().post(mparams, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					String json = result;
					// An empty body changes nothing, and loadmore keeps its current value.
					if(!json.equals("")){
						Gson gson = new Gson();
						myNewsListBean = gson.fromJson(json, MyNewsListBean.class);					
						// Only ret "1" is treated as success. Any other value shows the retry
						// image, but only while nothing has been displayed yet.
						if(myNewsListBean.getRet().equals("1")){
							Message msg = new Message();
							msg.what = 10;
							mhandler.sendMessage(msg);
						}else {
							if(is_first_ui){
								 no_content_pic.setClickable(true);
								 no_content_pic.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.img_disconnection));
								 no_content_pic.setVisibility(View.VISIBLE);
							 }
						}
					}
					
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(),"请检查网络", Toast.LENGTH_SHORT).show();
					if (loadmore) {// 加载更多失败：下次重新请求这一页
						loadmore = false;
						pageNUM--;
					}
					if(is_first_ui){
						 no_content_pic.setClickable(true);
						 no_content_pic.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.img_disconnection));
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
			 if(is_first_ui){
				 no_content_pic.setClickable(true);
				 no_content_pic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.img_disconnection));
				 no_content_pic.setVisibility(View.VISIBLE);
			 }
		}
	}
	/**
	 * The back icon closes the screen. Tapping the retry image hides it, shows the spinner and
	 * reloads from page 1.
	 */
	@Event(value = { R.id.title_bar_left_menu,R.id.no_content_pic }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;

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
		}
		
	}

    /**
     * The adapter is created once and given mhandler, so rows can post message 11. Later calls
     * swap the list and notify the adapter.
     */
    protected void setAdapter(List<MyNewsBean> all_datas) {
    	if(myNewsAdapter==null){
    		myNewsAdapter  = new MyNewsAdapter(getApplicationContext(), all_datas,mhandler);
			lv.setAdapter(myNewsAdapter);
    	}else {
			myNewsAdapter.setData(all_datas);
			myNewsAdapter.notifyDataSetChanged();
		}
	}
	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}
	@Override
	public void onRefresh() {
		// The page and loadmore are reset before the request so the response replaces the list.
		// The spinner is hidden as soon as the request is sent, not when it completes.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNUM = 1;
				loadmore = false;
				getData();
				swipeLayout.setRefreshing(false);
			}
		}, 2000);
	}
	@Override
	public void onLoad() {
		// Page 1 becomes 2, for example. loadmore is set after getData; the response handler reads
		// it later to choose between appending and replacing.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setLoading(false);
				pageNUM = pageNUM+1;
				getData();
				loadmore =true;
			}
		}, 2000);
	}
	

}
