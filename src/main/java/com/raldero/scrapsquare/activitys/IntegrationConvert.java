/*
 * Shows the user's avatar, name and coin balance above a grid of redeemable products, and carries
 * out a redemption. onResume reloads the user from the local database, rebuilds the header and
 * requests the product list, whose parsed result reaches mhandler as message 10. A redemption runs
 * as a chain of handler messages. Message 11 stores the dash-separated selection in num and opens
 * DialogActivity for a result. onActivityResult then passes the entered name, phone and address
 * with num to sentData, and the server's reply leads to message 3 (deduct coins, save the user,
 * refresh user info) or message 2. num and user are shared across these steps, so message 11 must
 * come before the dialog result.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.CommodityGridViewAdapter;
import com.raldero.scrapsquare.bean.CommodityBean;
import com.raldero.scrapsquare.bean.ProduceBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UserInfo;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;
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

@ContentView(R.layout.integration_convert)
public class IntegrationConvert extends BaseActivity {
	
	private static final String TAG = IntegrationConvert.class.getSimpleName();

	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;//左上角的按钮

	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu;//右上角的按钮
	
	@ViewInject(R.id.apart_money)
	private TextView apart_money;
	
	@ViewInject(R.id.user_head_pic)
	private CircleImageView user_head_pic;
	
	@ViewInject(R.id.user_name)
	private TextView user_name;

	@ViewInject(R.id.pic_gridview)
	private GridView pic_gridview; 
	
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	/** 数据库管理 */
	private DbManager dbManager;

	private User user = null;
	private boolean is_login = false;
	
	private List<CommodityBean> all_commodity_data;
	private CommodityGridViewAdapter commodityGridViewAdapter;
	private ProduceBean produceBean;
	
	private int pagenum = 1;
	private int pagesize = 10;
	
	@ViewInject(R.id.no_content_pic)
	private ImageView no_content_pic;
	
	/**
	 * Stays true until the first product response with a non-zero total; while it is true,
	 * failures and empty results show the placeholder image in place of the grid.
	 */
	private boolean is_first_ui = true;
	
	@ViewInject(R.id.pbbar)//等待的图标
	private ProgressBar pbbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbManager = x.getDb(daoConfig);

		imageLoader = ImageLoader.getInstance();
		
        // The same default avatar is used while loading, on failure and for an empty URI; images
        // are cached in memory and on disk and fade in over 200 ms.
        options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
		.showImageOnFail(R.drawable.icon_defaultavatar_44dp)
		.showImageOnLoading(R.drawable.icon_defaultavatar_44dp).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new FadeInBitmapDisplayer(200)).build();
        
        /** 从共享参数中获取当前用户是否登录的状态 */
		is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(),
				"LOGIN_STATE", false);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// 登录状态可能在本界面登录后改变，每次回到界面重新读取，并按当前用户重建商品适配器；本地没有用户时按未登录显示
		user = getCacheData();
		// Requiring both the stored flag and a local user row means the later code that reads user
		// while is_login is true never sees it null.
		is_login = (Boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false) && user != null;
		commodityGridViewAdapter = null;
		
		if(is_login){
			
			
			if((user.getUserIcon() != null)){
				
				imageLoader.displayImage(user.getUserIcon(),user_head_pic,options);
			}
			
			if((user.getNickName() != null)){
				
				user_name.setText(user.getNickName());
			}else{
				user_name.setText(user.getUserName());
			}
			
			if((user.getCoinNum() != null)){
				
				apart_money.setText("拆车币："+user.getCoinNum());
			}else{
				
				apart_money.setText("拆车币：0");
			}
		}else{
			// The logged-out state still loads products; only the header is reset, and a toast
			// asks the user to sign in.
			imageLoader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp,user_head_pic,options);
			user_name.setText("");
			
			apart_money.setText("拆车币：0");
			
			Toast.makeText(IntegrationConvert.this, "查看详细信息，请先登录", Toast.LENGTH_SHORT).show();
		}
		
		
		getCommodityData();
	}

	/** 获取本地 数据 */
	private User getCacheData() {

		// Returns the first stored User row, or null after a toast when the lookup throws
		// DbException.
		User entity = null;
		try {
			entity = dbManager.selector(User.class).findFirst();
		} catch (DbException e) {

			Toast.makeText(this, "未找到~~", Toast.LENGTH_SHORT).show();
		}
		return entity;
	}

	/** 商品 数据 */
	private void getCommodityData() {

		// 判断网络是否连通
		if (SystemUtils.checkNet(this)) {
			
			no_content_pic.setVisibility(View.GONE);// 没有网络 提示的无网络图片
			
			RequestParams rparams = new RequestParams(UrlHelper.URL_PRODUCE_LIST_PATH);
			rparams.addQueryStringParameter("pageNum", pagenum+"");
			rparams.addQueryStringParameter("pageSize", pagesize+"");

			x.http().post(rparams, new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					String json = result;
					if (!json.equals("")) {

						Gson g = new Gson();
						Type lt=new TypeToken<ProduceBean>(){}.getType();
						produceBean = g.fromJson(json, lt);

						Message msg = new Message();
						msg.what = 10;
						mhandler.sendMessage(msg);

					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(IntegrationConvert.this, "请检查网络", Toast.LENGTH_SHORT).show();
					
					//获取 数据 异常 判断是 第一次 UI则无网络图片显示
					if (is_first_ui) {
						no_content_pic.setClickable(true);// 可以点击 加载情景
						// 打开 主页 第一次 UI 显示 无网络
						no_content_pic.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.img_disconnection));
						no_content_pic.setVisibility(View.VISIBLE);// 没有网络 提示的无网络图片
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
			
			//获取 数据 异常 判断是 第一次 UI则无网络图片显示
			if (is_first_ui) {
				no_content_pic.setClickable(true);// 可以点击 加载情景
				// 打开 主页 第一次 UI 显示 无网络
				no_content_pic.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.img_disconnection));
				no_content_pic.setVisibility(View.VISIBLE);// 没有网络 提示的无网络图片
			}
		}
	}
	
	@Event(value = { R.id.title_bar_left_menu, R.id.title_bar_right_menu,
			R.id.no_content_pic }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {

		Intent intent = new Intent();

		// Reads the flag from preferences again, shadowing the field, so this check does not look
		// at whether a local user row exists.
		boolean is_login = (Boolean) SharedPreferenceUtils.get(this,
				"LOGIN_STATE", false);
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.title_bar_right_menu:
			if (is_login) {
				intent.setClass(getApplicationContext(), MyNews.class);
				startActivity(intent);
			} else {
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.no_content_pic: {
			
			//将图片隐藏
			no_content_pic.setVisibility(View.GONE);
			
			// 再次向服务器获取 消息
			getCommodityData();
		}
			break;
		}
	}
	
	/**
	 * Builds the adapter once per onResume, passing it mhandler and the coin count as a string
	 * (empty when logged out); later calls only redraw the existing adapter.
	 */
	protected void setCommodityAdapter() {
		if (commodityGridViewAdapter == null) {
			String apart_money_coin = "";
			
			if(is_login ){
				apart_money_coin = user.getCoinNum();
			}
			
			commodityGridViewAdapter = new CommodityGridViewAdapter(this, all_commodity_data,apart_money_coin,mhandler);
			pic_gridview.setAdapter(commodityGridViewAdapter);
			
		} else {
			commodityGridViewAdapter.notifyDataSetChanged();
		}
	}
	

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// A new DialogActivity intent is built for every message, and its "Type" extra selects
			// the dialog: 3 is opened for a result carrying name, phone and address, 2 follows a
			// refused redemption, and 1 follows a successful one.
			final Intent intent = new Intent(IntegrationConvert.this,DialogActivity.class); 
			
			switch (msg.what) {
			case 10://UI更新
				if (produceBean != null) {
					// A zero total counts as empty; the placeholder only appears while is_first_ui
					// is true, so a later empty response leaves the current grid as it is.
					if (produceBean.getTotal() == 0) {// 没有数据的时候 当第一次UI进来则显示 没有图片
						if (is_first_ui) {
							no_content_pic.setClickable(false);// 不可以点击 加载情景
							// 第一次 提示没有数据
							no_content_pic
									.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.img_nothing));
							no_content_pic.setVisibility(View.VISIBLE);// 没有数据 提示的无数据图片
						}
					} else {
						is_first_ui = false;// 改变第一次UI状态
						
						all_commodity_data = produceBean.getProductList();
						
						setCommodityAdapter();
						
						//数据则 等待图隐藏
						pbbar.setVisibility(View.GONE);
					}
				}
				break;
			case 11:
				// msg.obj is a dash-separated string whose fields are used as list position,
				// quantity and the amount taken from the coin count, e.g. "2-1-50" means item 2,
				// quantity 1, 50 coins deducted on success.
				num = msg.obj.toString().split("-");
				
				// Opens the dialog through message 1 only after num is stored, because
				// onActivityResult reads num when the dialog returns.
				mhandler.sendEmptyMessage(1);
				break;
			case 301:
				// Shows the value as given, without the coin label used elsewhere, or "0" when obj
				// is null.
				String money_num = (String) msg.obj;
				if (money_num != null) {
					apart_money.setText(money_num);

				} else {
					apart_money.setText("0");
				}

				break;
			case 1:
				intent.putExtra("Type", 3);
				startActivityForResult(intent,3);
				
				break;
			case 2:
				intent.putExtra("Type", 2);
				startActivity(intent);
				break;
			case 3:
				intent.putExtra("Type", 1);
				startActivity(intent);
				
				
				// Example: a stored count of "120" and num "2-1-50" give 70; a null count counts
				// as 0, and a non-numeric value throws NumberFormatException.
				int apart_moneys = Integer.parseInt(user.getCoinNum() != null ? user.getCoinNum() : "0")-Integer.parseInt(num[2]);
			
				apart_money.setText("拆车币："+apart_moneys);
				

				try {
					// Saving the new balance keeps it when onResume next reloads the user from the
					// database.
					user.setCoinNum(apart_moneys+"");
					dbManager.saveOrUpdate(user);
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				if((user != null)){
					UserInfo.getUserInfo(user.getUserId(),user.getAuthcode(), mhandler,getApplicationContext(),dbManager);
				}
				break;
			}
		}
	};
	/**
	 * Last selection from message 11; read by onActivityResult and message 3, and kept until the
	 * next selection replaces it.
	 */
	private String[] num;

	/**
	 * Posts a redemption of the product at position num[0] in all_commodity_data, with quantity
	 * num[1] and the delivery details. Both values are parsed first, so a non-numeric one throws
	 * before any request is sent. user and all_commodity_data must be set.
	 */
	protected void sentData(String[] num,String host_name,String host_phone,String address) {
		int positions  = Integer.parseInt(num[0]);
		// 校验数量格式
		Integer.parseInt(num[1]);
			// 判断网络是否连通
			if (isConnection) {
				RequestParams mparams = new RequestParams(
						UrlHelper.URL_SENT_PRODUCE_PATH);
				mparams.addQueryStringParameter("userId", user.getUserId() + "");
				mparams.addQueryStringParameter("authcode", user.getAuthcode()
						+ "");
				mparams.addQueryStringParameter("productId", all_commodity_data.get(positions).getId() + "");
				mparams.addQueryStringParameter("name",  host_name);
				mparams.addQueryStringParameter("phone", host_phone);
				mparams.addQueryStringParameter("address",address);
				mparams.addQueryStringParameter("num", num[1]);
				
				x.http().post(mparams, new CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						String json = result;
						if (!json.equals("")) {

							try {
								JSONObject jo = new JSONObject(json);
								String codes = jo.getString("ret");
								// "1" leads to message 3; "-3" (not enough coins) and "-4" (sold
								// out) lead to message 2; any other code shows nothing.
								if(codes.equals("1")){
									mhandler.sendEmptyMessage(3);
									Toast.makeText(IntegrationConvert.this, "兑换成功", Toast.LENGTH_SHORT).show();
								}else if(codes.equals("-3")){
									mhandler.sendEmptyMessage(2);
									Toast.makeText(IntegrationConvert.this, "积分不够", Toast.LENGTH_SHORT).show();
								}else if(codes.equals("-4")){
									mhandler.sendEmptyMessage(2);
									Toast.makeText(IntegrationConvert.this, "商品已经兑换完", Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}else{
							Toast.makeText(IntegrationConvert.this, "获取信息失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(IntegrationConvert.this, "获取信息失败", Toast.LENGTH_SHORT).show();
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Any returned intent starts the redemption, whatever the request or result code; when no
		// intent comes back, nothing is sent.
		if (intent != null){
			String userName = intent.getStringExtra("userName");
			String userPhone = intent.getStringExtra("userPhone");
			String userAddr = intent.getStringExtra("userAddr");
			sentData(num,userName,userPhone,userAddr);
		}
	}
	
}
