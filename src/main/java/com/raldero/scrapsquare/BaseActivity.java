/*
 * Base for the app's screens: on creation it injects annotated views, registers itself with the
 * application-wide screen registry, samples network state and loads the shared database config,
 * and on destruction it unregisters. Subclasses get helpers for starting screens, showing short
 * toasts, reading EditText text and posting requests whose outcome lands in commitResults.
 */
package com.raldero.scrapsquare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.SystemUtils;

import java.util.HashMap;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressWarnings("unused")
public abstract class BaseActivity extends FragmentActivity{
	
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Filled in onCreate from DBFactory, so it is null until a subclass has called super.onCreate.
	 */
	public DbManager.DaoConfig daoConfig;
	/**
	 * Sampled once in onCreate and not updated when connectivity changes later.
	 */
	public boolean isConnection = false;
	private String resultInfo = "";
	/**
	 * Holds the latest "result" or "error" string from commitData; a later response overwrites the
	 * same key.
	 */
	public HashMap<String, Object> commitResults = new HashMap<String, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在Activity中注解初始化成功
		x.view().inject(this);
		// Every subclass instance is registered with the application until onDestroy removes it.
		SysApplication.getInstance().addActivity(this);
		isConnection = SystemUtils.checkNet(this);
		initDbConfig();
	}

	// 初始化数据库
	private void initDbConfig() {
		long start = System.currentTimeMillis();
		this.daoConfig = DBFactory.getDaoConfigInstance();
		// Logs the milliseconds spent obtaining the config, together with the config itself.
		LogUtils.e(TAG, (System.currentTimeMillis() - start) + ">>>初始化数据库"+daoConfig.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing after destruction keeps the application's list and name map from holding
		// finished screens.
		SysApplication.getInstance().removeActivity(this);
	}

	private void initialize() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
	}

	public void setEvent(){
		
	}

	public void onClick(View v) {
		
	}
    
	//普通的OnItemCLick监听相应的方法
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * 请求数据
	 * @param params
	 */
	public void commitData(RequestParams params) {
		// The post is asynchronous, so "result" or "error" appear in commitResults only later, never
		// right after this returns. Both keys persist across calls and are not cleared here.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				commitResults.put("error", ex.toString());
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				commitResults.put("result", result);
				LogUtils.e(TAG, result);
			}
      
		});

	}
	/**
	 * 界面切换
	 * 
	 * @param cl
	 */
	public void jump(Class<?> cl) {
		this.startActivity(new Intent(this, cl));
	}
	/**
	 * 以短的时间显示提示
	 * @param content
	 */
	public void showToast(String content) {
		Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
	}
	/**
	 * 以短的时间显示提示
	 * @param res
	 */
	public void showToast(int res){
		Toast.makeText(this,res,Toast.LENGTH_SHORT).show();
	}
	/**
	 * Returns the field's current text as a plain String; because it takes an EditText it
	 * overloads, and does not clash with, Activity.getString(int).
	 */
	protected String getString(EditText editText){
		return editText.getText().toString();
	}
}
