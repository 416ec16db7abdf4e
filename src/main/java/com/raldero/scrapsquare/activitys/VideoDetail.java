/*
 * Shows one video's detail page: a comment list whose header view holds a WebView. Every onResume
 * reads the detail URL from the launching Intent and posts to it with xUtils. A non-empty reply is
 * parsed by Gson into allDetailBean and handed to mhandler as message 10. The handler then fills
 * the comment adapter and loads the bean's detail page. The same handler is given to the adapter,
 * and cases 11 to 13 cover messages other than the one getData sends. Only http or https URLs are
 * ever loaded, both at first and when a link is followed inside the page.
 */
package com.raldero.scrapsquare.activitys;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.HotCommentListviewAdapter;
import com.raldero.scrapsquare.bean.AllDetailBean;
import com.raldero.scrapsquare.bean.Comment;
import com.raldero.scrapsquare.utils.KeyBoardUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频详情页面
 */
@ContentView(R.layout.video_detail)
public class VideoDetail extends BaseActivity {
	
	private static final String TAG = VideoDetail.class.getSimpleName();
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	
	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu;
	
	@ViewInject(R.id.video_sign_pic_1)
	private ImageView video_sign_pic_1;
	
	@ViewInject(R.id.video_sign_pic_2)
	private ImageView video_sign_pic_2;

	@ViewInject(R.id.lv_hot_comment)
	private ListView lv_hot_comment;
	
	@ViewInject(R.id.content_submit)
	private TextView content_submit;
	
	@ViewInject(R.id.edi_comment)
	private EditText edi_comment;
	
	private String request_Url = "";
	
	private AllDetailBean allDetailBean;
	
	private List<Comment> all_comment_data;
	
	private HotCommentListviewAdapter hotCommentAdapter;
	
	private ProgressDialog pd;
	
	private WebView article_wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = LayoutInflater.from(this).inflate(R.layout.video_detail_listview_head, null);
		// The header is added before any adapter is set, which happens later in message 10, and
		// the false flag keeps taps on it from counting as list item clicks.
		lv_hot_comment.addHeaderView(view, null, false);
		
		//webview设置
		article_wv = view.findViewById(R.id.article_wv);
		WebSettings webSettings = article_wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This is read again on every resume, so the detail request repeats each time the screen
		// comes back to the foreground.
		request_Url = getIntent().getStringExtra("3G_DETAIL_URL");//获取上一个页面传过来的视频详情url
		
		getData();
	}
	
	private void getData() {
		// isConnection is not declared here; when it is false, nothing is requested and nothing is
		// shown.
		if(isConnection)
		{
			RequestParams mparams = new RequestParams(request_Url);
			 x.http().post(mparams, new CommonCallback<String>() {  
			        @Override  
			        public void onSuccess(String result) {  
			        	String json = result;
						if(!json.equals(""))
						{
							Gson g = new Gson();
							// The parsed bean is only stored here; the UI work is passed to
							// mhandler, which was created on the activity's thread.
							allDetailBean = g.fromJson(json, AllDetailBean.class);
							Message msg = new Message();
							msg.what = 10;
							mhandler.sendMessage(msg);
						}
						else
						{
							//toast
							Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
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
	
	Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// A null bean still leads to an empty list, so the adapter exists in every case.
				if(allDetailBean != null)
				{
					//填充listiview的适配器数据
					if(allDetailBean.getCommentList() != null)
					{
						all_comment_data = allDetailBean.getCommentList();
						setVideoDetailAdapter();
					}
					else
					{
						// A missing comment list becomes an empty one rather than null, so the
						// adapter never receives null.
						all_comment_data = new ArrayList<Comment>();
						setVideoDetailAdapter();
					}
					//加载webview
					if(allDetailBean.getDetailUrl() != null)
					{
						loadWeb(allDetailBean.getDetailUrl());
					}
					
				}
				else
				{
					all_comment_data = new ArrayList<Comment>();
					setVideoDetailAdapter();
				}
				
				break;
				
			case 11://回复
				
				Toast.makeText(getApplicationContext(), "开始回复", Toast.LENGTH_SHORT).show();
				KeyBoardUtils.openKeybord(edi_comment, getApplicationContext());
				break;
			case 12://加载页面
				
				Toast.makeText(getApplicationContext(), "加载页面", Toast.LENGTH_SHORT).show();
				break;
			case 13://注册成功
				
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * All three ids are routed here, but only the left menu has a case, so clicks on the other two
	 * do nothing.
	 */
	@Event(value={R.id.title_bar_left_menu,R.id.title_bar_right_menu,R.id.content_submit},type=View.OnClickListener.class)
	private void onButtonClick(View view){
		switch (view.getId()) {
		case R.id.title_bar_left_menu://返回
			finish();
			break;
		}
	}
	
	protected void setVideoDetailAdapter() {
		// The first call builds the adapter around the current all_comment_data and mhandler;
		// later calls only notify it.
		if(hotCommentAdapter == null)
		{
			hotCommentAdapter = new HotCommentListviewAdapter(getApplicationContext(), all_comment_data,mhandler);
			lv_hot_comment.setAdapter(hotCommentAdapter);
		}
		else
		{
			hotCommentAdapter.notifyDataSetChanged();
		}
	}
	
	protected void loadWeb(String webUrl)
	{
		loadurl(article_wv, webUrl);
		//监听加载网页是否调用系统级的浏览器
		article_wv.setWebViewClient(new webViewClient());
	}
	
	//加载链接
	public void loadurl(final WebView view,final String url){
			if(isWebUrl(url))
			{
				view.loadUrl(url);
			}
	}
	
	//只加载http/https链接
	private static boolean isWebUrl(String url) {
		if(url == null)
		{
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	//重写shouldOverrideUrlLoading()
	private class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//加载链接，返回true
			if(isWebUrl(url))
			{
				view.loadUrl(url);
			}
			// Returning true for every URL means the WebView never navigates on its own. Web URLs
			// are reloaded here, and any other scheme is dropped without a message.
			return true;
		}
	}
	
}
