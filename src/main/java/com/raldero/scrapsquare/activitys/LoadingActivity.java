/*
 * Splash screen that waits two seconds, then sends a first launch to GuideActivity and every later
 * launch to MainActivity. FIRST_INSTALL is read once in onCreate and set to false when the guide
 * opens, so the guide appears only once. Launch extras, such as push data, are passed on only on
 * the MainActivity path.
 */
package com.raldero.scrapsquare.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;

import org.xutils.view.annotation.ContentView;

/**
 * 记载之前的欢迎界面
 * 
 */
@ContentView(R.layout.activity_loading)
public class LoadingActivity extends Activity {
	static final String TAG = LoadingActivity.class.getSimpleName();
	private Boolean first;
	private Bundle bun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		bun = getIntent().getExtras();//接收推送信息
		first = (Boolean) SharedPreferenceUtils.get(this, "FIRST_INSTALL", true);//显示引导页
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				if(first){
					SharedPreferenceUtils.put(LoadingActivity.this, "FIRST_INSTALL", false);
					intent.setClass(LoadingActivity.this, GuideActivity.class);
					startActivity(intent);
				}else {
					intent.setClass(LoadingActivity.this, MainActivity.class);
					if(bun!=null)
					intent.putExtras(bun);
					startActivity(intent);
				}
				
			}
		}, 2000);
	}

	@Override
	protected void onStop() {
		// Finishing in onStop takes the splash off the back stack once the next screen covers it,
		// so Back from that screen does not return here.
		finish();
		super.onStop();
	}
}
