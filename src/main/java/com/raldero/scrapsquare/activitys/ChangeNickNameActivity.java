/*
 * Lets the user edit the nickname of the first User row stored in the local xUtils database.
 * onCreate opens the database, loads that user and picks the starting text, then initView puts it
 * in the edit box and registers the activity as the box's TextWatcher. Any edit sets isTextChange
 * and recolors the save label. A later tap on the save area runs saveCacheData, which writes the
 * nickName column, sets a "changeUserInfo" preference flag and closes the screen.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_changenickname)
public class ChangeNickNameActivity extends BaseActivity implements TextWatcher {

	private static final String TAG = ChangeNickNameActivity.class.getSimpleName();
	@ViewInject(R.id.img_nicknamechange_back)
	private ImageView img_back;  //返回
	@ViewInject(R.id.tv_change_nickname_save)
	private TextView tv_save;    //保存
	@ViewInject(R.id.rl_change_nickname_save)
	private RelativeLayout rl_seve;  //保存区域
	@ViewInject(R.id.et_change_nickname)
	private EditText et_change;    //修改昵称
	
	/**
	 * Stays null when no User row was loaded, so the edit box then starts empty.
	 */
	private String nickName;
	private User user;
	private DbManager db;
	private DbManager.DaoConfig dao;
	/**
	 * Only ever set to true, so typing and then restoring the original name still counts as a
	 * change and is saved.
	 */
	private boolean isTextChange = false;  //输入框是否有字符改变
	private boolean isUpdated = false;    //昵称是否已经更改
	private String newNickName;
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = DBFactory.getDaoConfigInstance();
		db = x.getDb(dao);
		// If the query throws, user stays null; the screen still opens, but saving then writes
		// nothing.
		try {
			user = db.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(user!=null){
			// The nickname is used unless it is null, empty or the literal text "null"; for
			// example, a stored nickName of "null" shows the user name instead.
			if(user.getNickName() != null && !user.getNickName().equals("null") && !user.getNickName().equals("")){
				nickName = user.getNickName();
			}else{
				nickName = user.getUserName();
			}
		}
		initView();
	}
	
	@Override
	public void initView(){
		//初始化编辑框内容
		et_change.setText(nickName);
		// The listener is added after setText, so filling the box here does not mark the text as
		// changed.
		et_change.addTextChangedListener(this);
	}
	
	//响应事件
		@Event(type = View.OnClickListener.class, value = {
				R.id.img_nicknamechange_back, //退出按钮
				R.id.rl_change_nickname_save, //保存按钮
				R.id.et_change_nickname,   //编辑区
		})
		private void onButtonClick(View view){
			switch (view.getId()) {
			case R.id.img_nicknamechange_back:
				finish();
				break;
				
			case R.id.rl_change_nickname_save:
				// Writes only when onTextChanged has seen the text change; otherwise the tap just
				// hides the keyboard.
				if(isTextChange){ //如果昵称有改变，则保存新昵称
					saveCacheData();
				}
				//保存后输入框自动隐藏
				if (imm.isActive()) {
		            // The soft keyboard is hidden on every save tap, whether or not anything was
		            // written.
		            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
				
				break;
				
			case R.id.et_change_nickname:
				//用户点击输入框时
				et_change.setFocusable(true);  
				et_change.setFocusableInTouchMode(true);  
				et_change.requestFocus();  
				break;
				
			default:
				break;
			}
		}

	//保存修改昵称
	private void saveCacheData() {
		newNickName = et_change.getText().toString();
		LogUtils.e(TAG, newNickName);
		if (user != null) {
			user.setNickName(newNickName);
			try {
				// Only the nickName column of the existing row is written; the user's other fields
				// are left as stored.
				db.update(user, "nickName");
				
				// The preference flag is set only after the database update returns without
				// throwing.
				SharedPreferenceUtils.put(this, "changeUserInfo", true);
				isUpdated = true;
				
				if(isUpdated){
					//昵称修改后退出activity
					finish();
				}
				
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
	}

	//监听编辑框内文字变化
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count > 0 means characters were inserted, before > 0 that characters were deleted
		if(count > 0 || before > 0){
			//有字符改变
			tv_save.setTextColor(Color.parseColor("#C35858"));
			isTextChange = true;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
