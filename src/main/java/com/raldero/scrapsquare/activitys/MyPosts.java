/*
 * Shows the logged-in user's own posts in a paged list with pull-to-refresh, load-more and a
 * swipe-to-delete menu. onCreate wires the list listeners, reads the first stored User from the
 * xUtils database and asks UserInfo to refresh it. onResume sends anyone without a stored user to
 * login; otherwise it fills the header and starts a refresh. The network callbacks post message 10
 * (page received) or 11 (delete confirmed) to mhandler, which replaces or extends all_data and
 * updates the adapter. The paging state pageNUM, loadmore and is_first_ui is shared by onRefresh,
 * onLoad, getData's callbacks and the handler.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.OtherPersonCenterAdapter;
import com.raldero.scrapsquare.bean.MyPostListBean;
import com.raldero.scrapsquare.bean.PostsBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.swipenenulistView.SwipeMenu;
import com.raldero.scrapsquare.swipenenulistView.SwipeMenuCreator;
import com.raldero.scrapsquare.swipenenulistView.SwipeMenuItem;
import com.raldero.scrapsquare.swipenenulistView.SwipeMenuListView;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UserInfo;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The injected views are used right after super.onCreate, so they must already be bound by then.
 */
@ContentView(R.layout.my_vote)
public class MyPosts extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener ,RefreshLayout.OnLoadListener{
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.title_name)
	private TextView title_name;
	@ViewInject(R.id.user_head_pic)
	private CircleImageView user_head_pic;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.apart_car_money)
	private TextView apart_car_money;
	@ViewInject(R.id.lv)
	private SwipeMenuListView lv;
	/**
	 * Holds the most recently parsed page reply; getData's success callback writes it and handler
	 * case 10 reads it.
	 */
	private MyPostListBean myPostListBean;
	private DbManager dbManager;
	private User user;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	/**
	 * Stores the swiped row before the delete request goes out, so case 11 knows which row to drop
	 * once the server confirms.
	 */
	private int delposition = 0;
	private static final String TAG = MyPosts.class.getSimpleName();
	private OtherPersonCenterAdapter otherPersonAdapter;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;

	/**
	 * The creator adds only one item, the delete button, so index 0 is the only case. It sends the
	 * post id of the row at that position.
	 */
	SwipeMenuListView.OnMenuItemClickListener onmenuitemclicklistener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			switch (index) {
			case 0:
				delposition = position;
				delData(all_data.get(position).getId());
				break;
			}
			return false;
		}
	};
	/**
	 * Builds each row's single red delete button ("删除" means delete). The 90 dp width goes through
	 * DensityUtils so the button has the same physical size on any screen density.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC3, 0x58, 0x58)));
			deleteItem.setWidth(DensityUtils.dp2px(getApplicationContext(), 90));
			deleteItem.setTitle("删除");
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};
	/**
	 * position indexes into all_data, so this list must be the one the adapter is showing; the
	 * post id goes to PostsDetail under "NOTE_ID".
	 */
	private AdapterView.OnItemClickListener OnItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), PostsDetail.class);
			intent.putExtra("NOTE_ID", all_data.get(position).getId());
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv.setOnItemClickListener(OnItemListener);
		lv.setMenuCreator(creator);
		lv.setOnMenuItemClickListener(onmenuitemclicklistener);
		title_name.setText("我的帖子");
		// dbManager must exist before getCacheData, which reads the user through it.
		dbManager = x.getDb(daoConfig);
		getCacheData();
		// A missing, failed or still-loading avatar shows the default avatar. Images are cached in
		// memory and on disk and fade in over 200 ms. onResume is the first place that displays an
		// image, and it runs after this, so options is ready by then.
		imageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
				.showImageOnFail(R.drawable.icon_defaultavatar_44dp)
				.showImageOnLoading(R.drawable.icon_defaultavatar_44dp)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200))
.build();
	}

	/**
	 * Takes the first stored User row as the logged-in user. If the read throws, user stays null
	 * and onResume redirects to login.
	 */
	private void getCacheData() {
		try {
			user = dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (user != null) {
			UserInfo.getUserInfo(user.getUserId(), user.getAuthcode(), mhandler, getApplicationContext(), dbManager);
		}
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
		// post defers setRefreshing(true) until the layout can handle it. The Thread only serves
		// as a Runnable; post calls its run on the view's thread and never starts it.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		if(user.getUserIcon() != null){
		imageLoader.displayImage(user.getUserIcon(), user_head_pic,options);
		}else{
			imageLoader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp, user_head_pic,options);
		}
		if(user.getUserName() != null){
		user_name.setText(user.getUserName());
		}
		if(user.getCoinNum() != null){
		apart_car_money.setText(user.getCoinNum());
		}else{
			apart_car_money.setText("0");
		}
		// Shows the city saved under "ADDRESS_CITY", falling back to "北京".
		String current_address = (String) SharedPreferenceUtils.get(getApplicationContext(), "ADDRESS_CITY", "北京");
		address.setText(current_address);
		// Every resume reloads the list from page 1.
		onRefresh() ;
	}

	/**
	 * A request is sent only while the inherited isConnection flag is set. In the reply, "ret" =
	 * "1" triggers message 11. "-4" means the post does not exist. "-5" means the post does not
	 * belong to this user.
	 */
	protected void delData(String noteID) {
		if(isConnection){
		RequestParams mparams = new RequestParams(UrlHelper.URL_DEL_MY_POST);
		mparams.addQueryStringParameter("userId", user.getUserId());
		mparams.addQueryStringParameter("authcode", user.getAuthcode());
		mparams.addQueryStringParameter("noteId", noteID);
		x.http().post(mparams, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				String json = result;
				String ret = "";
				if(!json.equals("")){
				try {
					// If parsing fails, ret stays "" and none of the branches below matches, so
					// nothing is shown.
					ret = new JSONObject(json).getString("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ret.equals("1")) {
					Message msg = new Message();
					msg.what = 11;
					mhandler.sendMessage(msg);
				}else if(ret.equals("-4")){
					Toast.makeText(getApplicationContext(), "帖子不存在", Toast.LENGTH_SHORT).show();
				}else if(ret.equals("-5")){
					Toast.makeText(getApplicationContext(), "帖子和用户不对应", Toast.LENGTH_SHORT).show();
				}
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	}

	/**
	 * Requests page pageNUM of pageSize posts; after a refresh and two loads this sends pageNum=3
	 * and pageSize=10.
	 */
	private void getData() {
		if(SystemUtils.checkNet(this)){
			// The placeholder is hidden before the request and shown again only on failure while
			// is_first_ui holds.
			no_content_pic.setVisibility(View.GONE);
		RequestParams mparams = new RequestParams(UrlHelper.URL_MY_POSTS);
		mparams.addQueryStringParameter("userId", user.getUserId());
		mparams.addQueryStringParameter("authcode", user.getAuthcode());
		mparams.addQueryStringParameter("pageNum", pageNUM + "");
		mparams.addQueryStringParameter("pageSize", pageSize);
		x.http().post(mparams, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				String json = result;
				if(!json.equals("")){
				Gson g = new Gson();
				myPostListBean = g.fromJson(json, MyPostListBean.class);
				// Any ret other than "1" is treated like a lost connection. On the first screen it
				// shows the clickable disconnection image, which offers a retry.
				if (myPostListBean.getRet().equals("1")) {
					Message msg = new Message();
					msg.what = 10;
					mhandler.sendMessage(msg);
				}else{
					// is_first_ui stays true until a non-empty page arrives. After that, failures
					// leave the list in place.
					if(is_first_ui){
						no_content_pic.setClickable(true);
						no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
						no_content_pic.setVisibility(View.VISIBLE);
					}
				}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
				if(loadmore){// 加载更多失败：下次重新请求这一页
					loadmore=false;
					pageNUM--;
				}
				if(is_first_ui){
					no_content_pic.setClickable(true);
					no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
					no_content_pic.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}else{
		// Without network no request is made; on the first screen the disconnection image offers a
		// retry.
		if(is_first_ui){
			no_content_pic.setClickable(true);
			no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
			no_content_pic.setVisibility(View.VISIBLE);
		}
	}
	}

	/**
	 * xUtils routes clicks on both views to this method.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.title_bar_left_menu,
			R.id.no_content_pic })
	private void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		// The image is clickable only in its disconnection form (the empty-result form sets
		// clickable false). Tapping it hides it, shows the spinner and reloads from page 1.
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
		default:
			break;
		}
	}

	/**
	 * Message codes: 10 means a page reply is in myPostListBean, 11 means a delete was confirmed,
	 * and 301 carries a coin count string in msg.obj.
	 */
	Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				if(myPostListBean != null){
				// A non-empty page is appended while loadmore is set and replaces all_data
				// otherwise. For example, 10 posts from a refresh plus 4 from a load give 14 rows.
				if (myPostListBean.getNoteList().size()>0) {
					is_first_ui=false;
					if(loadmore){
						loadmore=false;
						if(all_data==null){
							all_data=new ArrayList<PostsBean>();
						}
				    all_data.addAll(myPostListBean.getNoteList());
					setAdapter();
					}else{
						all_data=myPostListBean.getNoteList();
						setAdapter();
					}
				} else {
					// An empty first page shows the non-clickable "nothing" image. An empty later
					// page, such as the end of the list, leaves the rows as they are.
					if(is_first_ui){
						no_content_pic.setClickable(false);
						no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
						no_content_pic.setVisibility(View.VISIBLE);
					}
				}
				}
				// Cleared on every path so the next reply replaces rather than appends unless
				// onLoad sets it again.
				loadmore=false;
				break;
			case 11:
				// Drops the row recorded in onMenuItemClick, then tells the adapter to redraw.
				all_data.remove(delposition);
				otherPersonAdapter.notifyDataSetChanged();
				break;
			case 301:
				// A null count shows "0", matching onResume.
				String money_num = (String) msg.obj;
				if (money_num!=null) {
					apart_car_money.setText(money_num);
				} else {
					apart_car_money.setText("0");
				}
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * pageNUM counts from 1, and pageSize is sent as the string "10". all_data holds every row
	 * shown so far, and loadmore marks that the pending reply should be appended.
	 */
	private int pageNUM=1;
	private String pageSize="10";
	private boolean is_first_ui=true;
	private List<PostsBean> all_data=null;
	private boolean loadmore=false;
	/**
	 * The adapter is built once, on the first non-empty page, tagged "MYPOSTS" and given mhandler.
	 * Later calls hand it the current list and redraw.
	 */
	protected void setAdapter() {
		if(otherPersonAdapter == null){
			otherPersonAdapter = new OtherPersonCenterAdapter(getApplicationContext(), all_data, "MYPOSTS",mhandler);
			lv.setAdapter(otherPersonAdapter);
		}else{
			otherPersonAdapter.setData(all_data);
			otherPersonAdapter.notifyDataSetChanged();
		}

	}
	private void setListener() {
		// 刷新监听
		swipeLayout.setOnRefreshListener(this);
		// 加载监听
		swipeLayout.setOnLoadListener(this);
		}


		/**
		 * Runs on a swipe-down, on every resume and on a retry tap.
		 */
		@Override
		public void onRefresh() {
			swipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// This waits 2000 ms, then resets to page 1 and ends a load-more still marked.
					// setRefreshing(false) runs as soon as the request is sent, not when the reply
					// arrives.
					pageNUM=1;
					loadmore=false;
					getData();
					swipeLayout.setRefreshing(false);
				}
			}, 2000);

		}

		/**
		 * After 2000 ms, hides the load indicator, moves to the next page and marks the reply for
		 * appending. If the request errors, onError steps pageNUM back; for example, it goes to 2
		 * and returns to 1.
		 */
		@Override
		public void onLoad() {
			swipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setLoading(false);
					pageNUM++;
					loadmore=true;
					getData();
				}
			}, 2000);	
		}
	}
