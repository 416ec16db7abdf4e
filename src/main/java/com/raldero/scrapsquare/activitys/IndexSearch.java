/*
 * Runs a paged keyword search and lists the results. Typing a non-empty keyword or pulling down
 * calls onRefresh, which waits 2 seconds, resets to page 1 and posts the keyword, page number,
 * page size and the "TYPE" intent extra to the search URL. The parsed response reaches mhandler as
 * message 10. The handler either replaces or appends to proList_Data, depending on loadmore, and
 * hands the list to one reused SearchResultAdapter. Reaching the bottom calls onLoad, which moves
 * to the next page and sets loadmore so that response is appended. Tapping a row opens a post or
 * article detail screen chosen by the row's type.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.SearchResultAdapter;
import com.raldero.scrapsquare.bean.Comment;
import com.raldero.scrapsquare.bean.IndexSearchBean;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.UrlHelper;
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

/***
 * 搜索 界面
 */
@ContentView(R.layout.index_search)
public class IndexSearch extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private static final String TAG = IndexSearch.class.getSimpleName();

	@ViewInject(R.id.search_text)
	private EditText search_text;

	@ViewInject(R.id.cancel_text)
	private TextView cancel_text;

	@ViewInject(R.id.search_List)
	private ListView search_List;

	private IndexSearchBean indexSearchBean;
	
	private SearchResultAdapter searchAdapter;
	private List<Comment> all_comment_data;
	
	/* 下拉刷新 */
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	/**
	 * Rows currently shown; null until the first response, replaced by a fresh search and extended
	 * by load-more.
	 */
	private List<IndexSearchBean.SearchResultIndexBean> proList_Data;
	private String types = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setListener();
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		// This first search sends an empty keyword, because key is only set by the text watcher.
		onRefresh();

	    // 给输入框 设置监听事件 当内容改变时
		search_text.addTextChangedListener(mTextWatcher);
		// Assigned after onRefresh is called, yet still sent, because the request inside onRefresh
		// only runs 2000 ms later.
		types = getIntent().getStringExtra("TYPE");
		
		search_List.setOnItemClickListener(OnItemListener);
	}
	
	private AdapterView.OnItemClickListener OnItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Intent intent = new Intent();
			// Only type "1" (post, opened by id) and type "2" (article, opened by URL) navigate; a
			// row of any other type ignores the tap.
			if(proList_Data.get(position).getType().equals("1")){//帖子详情
				intent.setClass(getApplicationContext(), PostsDetail.class);
				intent.putExtra("NOTE_ID", proList_Data.get(position).getId());
				startActivity(intent);
			}else if(proList_Data.get(position).getType().equals("2")){//文章详情
				intent.setClass(getApplicationContext(), ArticleDetail.class);
				intent.putExtra("3G_DETAIL_URL", proList_Data.get(position).getUrl());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	    
	}

	private String key = "";

	private TextWatcher mTextWatcher = new TextWatcher() {  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        	LogUtils.v("beforeTextChanged called!",TAG);
              
        }  
  
  
  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
        	LogUtils.v("onTextChanged called!",TAG);
              
        }  
  
        @Override  
        public void afterTextChanged(Editable s) {  
        	LogUtils.v("afterTextChanged called!",TAG);
              
        	// Trimming makes whitespace-only input count as empty, and an empty key starts no
        	// search, so clearing the box leaves the previous results on screen.
        	key = s.toString().trim();
        	if(!key.equals("")){
        		swipeLayout.post(new Thread(new Runnable() {
        			@Override
        			public void run() {
        				swipeLayout.setRefreshing(true);
        			}
        		}));
        		onRefresh();
        	}
    		
        }  
    }; 
	
	/**
	 * 1-based page index: reset to 1 by onRefresh, raised by onLoad, and lowered again in onError
	 * when a load-more request fails.
	 */
	private int pageNUM = 1;
	private String pageSizes = "10";
	/** 获取 搜索 数据 */
	private void getSearchData() {

		// 判断网络是否连通
		if (isConnection) {

			RequestParams mparams = new RequestParams(UrlHelper.URL_SEARCH_URL);
			mparams.addQueryStringParameter("keyword", key);
			mparams.addQueryStringParameter("pageNum", pageNUM+"");
			mparams.addQueryStringParameter("pageSize", pageSizes);
			mparams.addQueryStringParameter("type", types);

			x.http().post(mparams, new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					String json = result;
					if (!json.equals("")) {

						Gson g = new Gson();
						indexSearchBean = g.fromJson(json, IndexSearchBean.class);

						Message msg = new Message();
						msg.what = 10;
						mhandler.sendMessage(msg);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
					// Undoes the increment from onLoad, so the next scroll asks for the same page
					// again; a failed refresh leaves pageNUM at 1.
					if (loadmore) {
						loadmore = false;
						pageNUM--;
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
	}

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				if (indexSearchBean != null) {
					// With results, load-more appends to the existing list (creating it if
					// needed), while a fresh search replaces the list with the response's own list
					// object.
					if (indexSearchBean.getResutlList().size() > 0) {
						if (loadmore) {
							loadmore = false;
							if(proList_Data == null){
								proList_Data = new ArrayList<IndexSearchBean.SearchResultIndexBean>();
								proList_Data.addAll(indexSearchBean.getResutlList());
							}else{
								proList_Data.addAll(indexSearchBean.getResutlList());
							}
							setSearchResultAdapter(proList_Data);
						} else {
							
								proList_Data = indexSearchBean.getResutlList();
								
							
							setSearchResultAdapter(proList_Data);
						}
					}else if(indexSearchBean.getResutlList().size() == 0){//没有数据 返回list 集合为空 为保证不报空指针且能正常刷新首页数据将初始化
						if(proList_Data == null){
							proList_Data = new ArrayList<IndexSearchBean.SearchResultIndexBean>();
						}else if(!loadmore){// 加载更多时空页表示已到最后一页，保留已有结果
							proList_Data.clear();
						}
						// Cleared in every outcome, so a later response counts as a fresh page
						// unless onLoad sets it again.
						loadmore = false;
						setSearchResultAdapter(proList_Data);
					}
				}
				break;
			default:
				break;
			}
		};
	};


	@Event(value = { R.id.cancel_text }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_text: {// 取消
			finish();
		}
			break;
		}
	}
	
	/**
	 * The first call creates the adapter and attaches it to the ListView; later calls hand over
	 * the new list and redraw, so the view keeps one adapter instance.
	 */
	protected void setSearchResultAdapter(List<IndexSearchBean.SearchResultIndexBean> proList_Data_list) {
		if (searchAdapter == null) {
			searchAdapter = new SearchResultAdapter(getApplicationContext(), proList_Data_list);
			search_List.setAdapter(searchAdapter);
		} else {
			searchAdapter.setData(proList_Data_list);
			searchAdapter.notifyDataSetChanged();
		}
	}

	private boolean loadmore = false;
	private void setListener() {
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	@Override
	public void onRefresh() {
		// The spinner shown before this call stays up for the 2000 ms delay; setRefreshing(false)
		// runs right after the request is sent, not when the response returns.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNUM = 1;
				loadmore = false;
				getSearchData();
				swipeLayout.setRefreshing(false);

			}
		}, 2000);
	}

	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setLoading(false);
				pageNUM++;
				getSearchData();
				// Set after getSearchData returns, which is early enough because mhandler and
				// onError only read it when the asynchronous response arrives.
				loadmore = true;
			}
		}, 2000);
	}

}
