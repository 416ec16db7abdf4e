/*
 * Shows a search result list filled with 16 locally built placeholder entries each time the screen
 * resumes. getSearchData builds the entries and posts message 10. The handler then binds or
 * refreshes the adapter and hides the progress bar. Tapping an item only toasts its position.
 */
package com.raldero.scrapsquare.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.SearchResultAdapter;
import com.raldero.scrapsquare.bean.IndexSearchBean;
import com.raldero.scrapsquare.bean.IndexSearchBean.SearchResultIndexBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * name：SearchResult 
 * describe 搜索结果
 */
@ContentView (R.layout.search_result)
public class SearchResult extends BaseActivity{

	private final static String TAG = SearchResult.class.getSimpleName();
	
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.lv_search_result)
	private ListView lv_search_result;
	@ViewInject(R.id.pb)
	private ProgressBar pb;
	private SearchResultAdapter searchAdapter;
	

	// Shows a toast with the tapped row's position; nothing else happens on a row tap.
	private OnItemClickListener onItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// 点击事件
			Toast.makeText(getApplicationContext(), "点击"+position, Toast.LENGTH_SHORT).show();
		}
	
	};

	// The backing list for searchAdapter. It is never cleared, so entries pile up across resumes:
	// after two resumes it holds 32.
	private List<IndexSearchBean.SearchResultIndexBean> all_search_data=new ArrayList<IndexSearchBean.SearchResultIndexBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv_search_result.setOnItemClickListener(onItemListener);
	
	}
	@Override
	protected void onResume() {
			super.onResume();
		// The data is rebuilt on every resume, not just once in onCreate, so returning to the
		// screen appends and refreshes.
		getSearchData();
	}

	private void getSearchData() {
		for (int i = 0; i < 16; i++) {
			IndexSearchBean  indexSearchBean=new IndexSearchBean();
			// SearchResultIndexBean is an inner class, so each entry needs its own IndexSearchBean
			// instance to be created.
			SearchResultIndexBean searchbean=indexSearchBean.new SearchResultIndexBean();
			searchbean.setContent("年后");
			all_search_data.add(searchbean);
		}
		// Posting message 10 rather than calling setSearchResultAdapter directly defers the
		// adapter work to the handler's next turn on the main thread.
		Message msg=new Message();
		msg.what=10;
		mhandler.sendMessage(msg);

	}
	@Event(type = OnClickListener.class, value = { R.id.title_bar_left_menu })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		default:
			break;
		}

	}
	Handler mhandler=new Handler(){

		public void handleMessage(Message msg) 
		
		{
			switch (msg.what) {
			case 10:
				setSearchResultAdapter();
				pb.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		
		};
	};
	protected void setSearchResultAdapter() {
		// The adapter is created once with the shared list. Later calls only call
		// notifyDataSetChanged, which relies on the adapter still showing that same list.
		if(searchAdapter==null){
			searchAdapter=new SearchResultAdapter(getApplicationContext(),all_search_data);
			lv_search_result.setAdapter(searchAdapter);
		}else{
			searchAdapter.notifyDataSetChanged();
		}
	}
	

}
