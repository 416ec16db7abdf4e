/*
 * Hosts the five main tabs in a FragmentTabHost driven by a RadioGroup and opens on the middle
 * tab. It keeps a push value in the "push" preference. Launch extras and notification extras are
 * written there, and a notification then fires a com.raldero.push broadcast through handler. The
 * dot on the last tab is hidden when that value is empty or the tab is chosen. Each resume
 * rebuilds LocationUtils and, when auto-location is on, stores the located province and city. A
 * receiver registered in onStart starts or stops location on the autolocation broadcast. Analytics
 * page tracking starts in onResume and ends in onPause.
 */
package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.baidu.location.LocationUtils;
import com.raldero.scrapsquare.fragments.DismantlingFragment;
import com.raldero.scrapsquare.fragments.InterestGatherFragment;
import com.raldero.scrapsquare.fragments.PersonalCenterFragment;
import com.raldero.scrapsquare.fragments.RecommendFragment;
import com.raldero.scrapsquare.fragments.WonderfulTopicFragment;
import com.raldero.scrapsquare.interfaces.OnTabChangeListener;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.PreferenceUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements
		OnTabChangeListener, LocationUtils.LocationCallBack {

	private static final String TAG = MainActivity.class.getSimpleName();

	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	@ViewInject(R.id.tab_rb_1)
	private RadioButton rb_1;
	@ViewInject(R.id.tab_rb_2)
	private RadioButton rb_2;
	@ViewInject(R.id.tab_rb_3)
	private RadioButton rb_3;
	@ViewInject(R.id.tab_rb_4)
	private RadioButton rb_4;
	@ViewInject(R.id.tab_rb_5)
	private RadioButton rb_5;
	/**
	 * Array order defines the tabs: index i is tab tag "i", the argument to setCurrentTab and
	 * onTabChange, and radio button rb_(i+1).
	 */
	private final Class[] fragments = new Class[] { DismantlingFragment.class, WonderfulTopicFragment.class,
			RecommendFragment.class, InterestGatherFragment.class, PersonalCenterFragment.class};
	private String UI_SOURCE = "";//启动主界面资源ID
	@ViewInject(R.id.img_tab_notify_dot)
	private ImageView img_dot;
	/**
	 * Time of the last Back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private Long firstTime = 0L; //用于连续按返回键退出app
	
	public interface NotifyOnPageSelected {
		/**
		 * 界面跳转后刷新的接口
		 */
		public void onPageSelected(int position);
	}

	/**
	 *     初始化广播信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Every message, whatever its what, rebroadcasts the current "push" value as messageCount;
		// the notification handler sends message 0 after storing a new value.
		public void handleMessage(android.os.Message msg) {
			Intent intent = new Intent();
			intent.setAction("com.raldero.push");
			intent.putExtra("messageCount", (String) SharedPreferenceUtils.get(getApplicationContext(), "push",""));
			sendBroadcast(intent);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		// All push setup below, including installing the notification handler, runs only when
		// isConnection is true at creation.
		if(isConnection){
			
			String pushNom =   (String) SharedPreferenceUtils.get(MainActivity.this, "push","");
			// This only hides the dot; nothing in this class shows it again.
			if(TextUtils.isEmpty(pushNom)){
				img_dot.setVisibility(View.GONE);
			}
			
		
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
				Bundle bun = getIntent().getExtras();
				// Each launch extra, as forwarded by LoadingActivity, is written to "push" in
				// turn, so the value of the last key iterated is the one kept.
				if(bun!=null){
					Set<String> keySet = bun.keySet();
				  for(String key :keySet){
					String value = bun.getString(key);
					LogUtils.e(TAG, key);
					{
						SharedPreferenceUtils.put(getApplicationContext(),
								"push",value);
					}
				   }
				}

		
		// For a notification, each custom extra is written to "push" (the last one wins), default
		// notification handling runs, and then handler broadcasts the stored value.
		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			@Override
			public void dealWithNotificationMessage(Context context, UMessage data) {
				Map<String, String> extras = data.extra; // 子key为开发者自定义的属性字段名，子value是属性文本值
				if (extras != null) {
					for (String key : extras.keySet()) {
						SharedPreferenceUtils.put(getApplicationContext(),
								"push",extras.get(key));
						
					}
				}
				super.dealWithNotificationMessage(context, data);
				handler.sendEmptyMessage(0);
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		String networkType = SystemUtils.GetNetworkType(this);
		LogUtils.e(TAG, "当前网络类型为 : " + networkType);
		
	}	
	}

	@Override
	public void initView() {

		mTabHost = findViewById(android.R.id.tabhost);
		// Fragments are created into R.id.realtabcontent; tags and indicators are just the index
		// strings "0" to "4".
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = fragments.length;
		for (int i = 0; i < count; i++) {
			// 给每个Tab设置标签
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i).setIndicator("" + i);
			// 添加Tab按钮
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		mTabRg = findViewById(R.id.tab_rg_menu);
		// The RadioGroup drives the tab host; choosing the last button also hides the push dot.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int i) {
				switch (i) {
				case R.id.tab_rb_1:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.tab_rb_2:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.tab_rb_3:
					mTabHost.setCurrentTab(2);
					break;
				case R.id.tab_rb_4:
					mTabHost.setCurrentTab(3);
					break;
				case R.id.tab_rb_5:
					mTabHost.setCurrentTab(4);
					img_dot.setVisibility(View.GONE);
					break;
				}
			}
		});
		// Starts on index 2, RecommendFragment.
		mTabHost.setCurrentTab(2);
	}
	@Override
	public void onBackPressed() {
		long secondTime = System.currentTimeMillis();
		// Two presses within 800 ms exit. Example: a press at 10000 ms toasts and is recorded, and
		// a press at 10500 ms exits the process. A press at 11000 ms instead would toast again and
		// reset the time.
		if (secondTime - this.firstTime > 800L) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			this.firstTime = Long.valueOf(secondTime);
		} else {
			System.exit(0);
		}
	}
	/**
	 * 切换 Fragment 回调函数
	 */
	@Override
	public void onTabChange(int witch) {
		// Checking a radio button fires the RadioGroup listener, which switches the tab, so button
		// and tab stay in step. Values outside 0..4 are ignored.
		switch (witch) {
		case 0:
			tabChecked(rb_1);
			break;
		case 1:
			tabChecked(rb_2);
			break;
		case 2:
			tabChecked(rb_3);
			break;
		case 3:
			tabChecked(rb_4);
			break;
		case 4:
			tabChecked(rb_5);
			break;
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A UI_ID of "POSTSCLASS" selects the last tab; any other value, or no extra, leaves the
		// current tab.
		UI_SOURCE = intent.getStringExtra("UI_ID");
		if (UI_SOURCE!=null&&UI_SOURCE.equals("POSTSCLASS")) {
			onTabChange(4); // 进入个人中心
		}
	}

	@Override
	protected void onStart() {
		// The receiver registered here is unregistered in onDestroy.
		registerLocationReceiver();
		super.onStart();
	}

	/**
	 * 改变 title 文字颜色
	 * 
	 * @param tabNo
	 */
	public void changeTitleView(int tabNo) {
		switch (tabNo) {
		case 0:

			break;
		case 1:
			
			break;
		case 2:

			break;
		case 3:

			break;

		case 4:

			break;
		}

	}

	/**
	 * 改变 RadioButton 状态
	 * 
	 * @param button
	 */
	public void tabChecked(RadioButton button) {
			button.setChecked(true);
	}

	/**
	 * 设置 title 文字颜色
	 * 
	 * @param type
	 */
	public void setTitleText(int type) {
		switch (type) {
		case 0:

			break;
		case 1:

			break;
		case 2:

			break;

		case 3:

			break;

		case 4:

			break;
		}
		
	}

	public void setTitleText(String titleContext) {
		
			
	}

	private LocationUtils locationUtils;
	@Override
	protected void onResume() {
		super.onResume();

		// 自动定位时获取所在省市
		if (locationUtils != null)
			locationUtils.stop();
		locationUtils = new LocationUtils(this);
		if (isConnection && PreferenceUtils.isAutoLocation())
			locationUtils.setLocationCallBack(this);
		
		// Paired with onPageEnd and onPause in onPause, using TAG as the page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);//统计界面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (locationUtils != null) {
			locationUtils.stop();
			locationUtils = null;
		}

		unregisterReceiver(locationReceiver);
	}

	@Override
	public void locatinoSuccessed(LocationClient mLocationClient, String addr,
			BDLocation mlocation) {
		// Saves only when the address, province and city are all present; a partial result keeps
		// the previously stored values.
		if (addr != null && !TextUtils.isEmpty(addr) && mlocation != null
				&& mlocation.getProvince() != null
				&& mlocation.getCity() != null) {
			SharedPreferenceUtils.put(getApplicationContext(), "ADDRESS_PROVINCE", mlocation.getProvince());
			SharedPreferenceUtils.put(getApplicationContext(), "ADDRESS_CITY", mlocation.getCity());
		}
	}

	private void registerLocationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.raldero.broadcast.autolocation");
		registerReceiver(locationReceiver, filter);
	}

	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as false and stops location; either action uses the instance
			// last created in onResume.
			boolean isAutoLocation = intent.getBooleanExtra("isAutoLocation",
					false);
			LogUtils.e(TAG, "is auto location  " + isAutoLocation);
			if (isAutoLocation) {
				locationUtils.start();
			} else {
				locationUtils.stop();
			}
		}
	};

}
