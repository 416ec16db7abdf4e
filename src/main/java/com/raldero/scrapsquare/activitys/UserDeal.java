/*
 * Shows the user agreement page in a WebView with JavaScript, file access and built-in zoom on.
 * The page is loaded again on every resume. Link clicks are loaded inside the same WebView. The
 * back button closes the screen.
 */
package com.raldero.scrapsquare.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.user_deal)
public class UserDeal extends BaseActivity{
	private static final String TAG = UserDeal.class.getSimpleName();
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.wv)
	private WebView wv;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the page from the start.
		loadWeb("http://m.scrap.example/user/userprotocol.html");
	}
	protected void loadWeb(String webUrl) {
		loadurl(wv, webUrl);
		// A new client is created on each call and replaces the previous one.
		wv.setWebViewClient(new webViewClient());
	}
	
	
	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}
	
	/**
	 * Shows or hides pd for messages 0 and 1; pd is used here without being assigned in this
	 * class.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				pd.show();//显示进度对话框 
				break;
			case 1:
				pd.hide();//隐藏进度对话框，不可使用dismiss()、cancel(),否则再次调用show()时，显示的对话框小圆圈不会动。
				break;
			default:
				break;
			}
		}
	};
	private class webViewClient extends WebViewClient {

		// 防止加载网页时调起系统浏览器
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true marks the URL as handled, so the loadUrl call above is the only load
			// for it.
			return true;
		}
	}
	
	/**
	 * 点击事件
	 */
	@Event(value={R.id.title_bar_left_menu},type=View.OnClickListener.class)
	private void onButtonClick(View view){
		Intent intent = new Intent();
		boolean is_login = (boolean)SharedPreferenceUtils.get(getApplicationContext(), 
				"LOGIN_STATE", false);
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;

		default:
			break;
		}
	}
	
}
