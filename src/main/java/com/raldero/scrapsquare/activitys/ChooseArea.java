/*
 * Lists the areas of one province from the local database and offers a popup that searches area
 * names as the user types. initViews reads the "cityname" extra, shows it in the title without the
 * "省" character, keeps the full name as the query key and posts message 10. mhandler handles that
 * message by selecting AreaName_Bean rows whose province equals the key and binding them through
 * setAdapter. The search button opens the popup, whose TextWatcher runs a LIKE query on areaName
 * after every edit and binds a fresh adapter. While the popup is open, the activity window is
 * dimmed and its alpha is restored on dismiss.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.ChooseAreaAdapter;
import com.raldero.scrapsquare.bean.AreaName_Bean;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.ScreenUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.choose_area)
public class ChooseArea extends BaseActivity {
	
	private static final String TAG = ChooseArea.class.getSimpleName();
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu; //返回
	@ViewInject(R.id.title_bar_right_menu)
	private ImageView title_bar_right_menu; //搜索
	@ViewInject(R.id.title_name)
	private TextView title_name; //标题
	@ViewInject(R.id.cityList)
	private ListView cityList; //城市列表
	
	/**
	 * daoConfig is not declared in this class. The manager is created when the activity object is
	 * constructed, before onCreate runs.
	 */
	private final DbManager dbManager = x.getDb(daoConfig); //实例化数据库管理
	
	private String cityproID = "";
	private List<AreaName_Bean> proList = null;
	/**
	 * Assigned before "省" is stripped, so the province query matches the full extra; for example,
	 * "浙江省" shows the title "浙江" but queries province = "浙江省".
	 */
	private String searchcity_key = ""; //传递过来的超找城市的搜索关键字
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		
	}

	private void initViews() {
		
		Intent intent = getIntent();
		cityproID = intent.getStringExtra("cityproID");
		//标题
		String cityname = intent.getStringExtra("cityname");
		searchcity_key = cityname;
		// The "cityname" extra must be present, because contains is called on it directly.
		if(cityname.contains("省")){
			cityname = cityname.replace("省", "");
			title_name.setText(cityname);
		}else{
		title_name.setText(cityname);
		
		}
		// The query is posted with what = 10 to mhandler. It runs on the main thread's queue after
		// onCreate has returned, not on a background thread.
		Message msg = new Message();
		msg.what = 10;
		mhandler.sendMessage(msg);
	}
	
	@Event(type = View.OnClickListener.class, value = {
			R.id.title_bar_left_menu,//返回
			R.id.title_bar_right_menu,//搜索
		})
	private void onButtonClick(View view){
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.title_bar_right_menu:
			Toast.makeText(getApplicationContext(), "搜索", Toast.LENGTH_SHORT).show();
			LogUtils.v(TAG, "搜索");
			showPopUp(view);
			break;
		default:
			break;
		}
	}
	
	private EditText search_text;
	private TextView cancel_text;
	private ListView cityList_pop;
	private ProgressBar pbbar_pop;
	private PopupWindow popupWindow;
	private void showPopUp(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.search_popupwindow, null);
		// The popup spans the full width and is as tall as its content.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		search_text = view.findViewById(R.id.search_text); //编辑区 
		cancel_text = view.findViewById(R.id.cancel_text); //取消
		cityList_pop = view.findViewById(R.id.cityList); //结果listview
		pbbar_pop = view.findViewById(R.id.pbbar_pop); //进度条
		search_text.addTextChangedListener(mTextWatcher);
		popupWindow.setAnimationStyle(R.style.Pop_AnimationFade);
		// Focusable lets the search box take keyboard input. Outside-touchable together with the
		// background drawable set below lets a tap outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		search_text.setHint("搜索市区");
		cityList_pop.setOnItemClickListener(mCityListItemClickListener_pop);
		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 0x000000 has a zero alpha byte, so the background is fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000000);// 设置弹出窗口的背景
        popupWindow.setBackgroundDrawable(cd);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The activity dims to 40% opacity behind the popup. onDismiss sets it back to 1.0 however
        // the popup is closed.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
			}
		});
		// The popup's top edge is offset by the status bar height, so it sits just below the
		// status bar.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, ScreenUtils.getStatusHeight(this));
	}
	
	private AdapterView.OnItemClickListener mCityListItemClickListener_pop = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 点击后执行的事件
			
		}
		
	};
	
	private String key = "";
	private List<AreaName_Bean> proList_pop = null;
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			LogUtils.v("beforeTextChanged called!", TAG);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtils.v("onTextChanged called!", TAG);
		}

		@Override
		public void afterTextChanged(Editable s) {
			LogUtils.v("afterTextChanged called!", TAG);
			// The text is trimmed before use. For example, typing " 杭 " gives key "杭", and the
			// query becomes areaName LIKE "%杭%", matching any name containing it. A key of only
			// spaces counts as empty and clears the results.
			key = s.toString().trim();
			if (key.equals("")) {
				System.out.println("dd");
				if (proList_pop != null) {
					proList_pop.clear();
				}
			} else {
				try {
					proList_pop = dbManager.selector(AreaName_Bean.class).where("areaName", "like", "%"+key+"%").findAll();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// Runs for both the empty and the non-empty key, so clearing the search box also
			// empties the shown list.
			setPopAdapter(proList_pop);
		}
	};
	
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 10 is the only message code handled; any other code is ignored.
			case 10:
				try {
					proList = dbManager.selector(AreaName_Bean.class)
							.where("province", "=", searchcity_key).findAll();
					//展示
					setAdapter(proList);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private ChooseAreaAdapter choose_area_adapter;
	
	/**
	 * The first call builds the adapter from the given list and binds it. Later calls keep that
	 * adapter and only ask it to redraw.
	 */
	protected void setAdapter(List<AreaName_Bean> proList2) {
		if (choose_area_adapter == null) {
			choose_area_adapter = new ChooseAreaAdapter(this, proList2);
			cityList.setAdapter(choose_area_adapter);
		} else {
			choose_area_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Every search edit builds a new adapter for the popup list rather than updating the previous
	 * one.
	 */
	protected void setPopAdapter(List<AreaName_Bean> proList2) {
		ChooseAreaAdapter choose_area_adapter_pop = new ChooseAreaAdapter(this, proList2);
		cityList_pop.setAdapter(choose_area_adapter_pop);
	}
}
