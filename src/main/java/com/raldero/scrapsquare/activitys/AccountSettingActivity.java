/*
 * Account settings screen that shows the stored user's display name and offers nickname change,
 * password change and logout. Each resume reloads the first User row from the local database and
 * redraws the name, so edits made in the nickname screen appear on return. Logout drops the User
 * table, clears shared preferences and reopens the main screen.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_accountsetting)
public class AccountSettingActivity extends BaseActivity {

	@ViewInject(R.id.img_accountsetting_back)
	private ImageView img_back;
	@ViewInject(R.id.btn_account_setting_logout)
	private Button btn_logout;
	@ViewInject(R.id.rl_setting_accont_changepwd)
	private RelativeLayout rl_pwd;
	@ViewInject(R.id.rl_settingaccount_changenickname)
	private RelativeLayout rl_nickName;
	@ViewInject(R.id.tv_account_setting_nickname)
	private TextView tv_nickName;
	private DbManager dbManager;
	private User user;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same config that BaseActivity already holds in daoConfig; the manager is kept
		// for the read and the table drop below.
		dbManager = x.getDb(DBFactory.getDaoConfigInstance());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads before initView, because initView reads the user field.
		getCacheData();
		initView();
	}

	private void getCacheData() {
		try {
			user = dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		// Example: a nickname of "null" or "" with username "abc" shows "abc". With no stored user
		// the field keeps its previous value, which is null on first display.
		if (user != null) {
			if (user.getNickName() != null
					&& !user.getNickName().equals("null")
					&& !user.getNickName().equals("")) {
				nickName = user.getNickName();
			} else {
				nickName = user.getUserName();
			}
		}
		tv_nickName.setText(nickName);
	}

	@Event(value = { R.id.img_accountsetting_back,
			R.id.rl_settingaccount_changenickname,
			R.id.rl_setting_accont_changepwd, R.id.btn_account_setting_logout }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_accountsetting_back:
			finish();
			break;
		case R.id.rl_settingaccount_changenickname:
			intent = new Intent(AccountSettingActivity.this,
					ChangeNickNameActivity.class);
			intent.putExtra("user", user);
			// onActivityResult does not read request code 88; the new name comes from the reload
			// in onResume instead.
			startActivityForResult(intent, 88);
			break;
		case R.id.rl_setting_accont_changepwd:
			Intent intent_change_pwd = new Intent(AccountSettingActivity.this,
					FindPassword.class);
			intent_change_pwd.putExtra("FROM", "MODIFY");
			startActivity(intent_change_pwd);
			break;
		case R.id.btn_account_setting_logout:
			try {
				// Drops the whole User table, so getCacheData finds no user afterwards; a
				// DbException here skips clearing the preferences.
				dbManager.dropTable(User.class);
				SharedPreferenceUtils.clear(this);
			} catch (DbException e) {
				e.printStackTrace();
			}
			Intent intent_back = new Intent();
			intent_back.setClass(getApplicationContext(), MainActivity.class);
			intent_back.putExtra("UI_ID", "POSTSCLASS");
			startActivity(intent_back);
			Toast.makeText(getApplicationContext(), "已退出登录",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
