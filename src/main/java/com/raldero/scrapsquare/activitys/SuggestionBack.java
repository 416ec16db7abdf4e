/*
 * Lets a user submit a feedback message. The text is posted with the stored user's id, or an empty
 * id when no user is stored, to UrlHelper.URL_CREATE_POSTS_PATH. The JSON reply's "ret" code picks
 * the toast: "1" for success, "-5" for an unknown user, "-1" for failure. The progress bar is
 * shown on every submit tap and hidden once a reply has been parsed. On success, message 10 is
 * sent to mhandler.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.suggestion_back)
public class SuggestionBack extends BaseActivity{
	private static final String TAG = SuggestionBack.class.getSimpleName();
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	@ViewInject(R.id.submit_sent)
	private TextView submit_sent;
	@ViewInject(R.id.edi_text)
	private EditText edi_text;
	@ViewInject(R.id.pbbar)
	private ProgressBar pbbar;
	private DbManager dbManager;

	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edi_text.addTextChangedListener(mTextWatcher);
		dbManager = x.getDb(daoConfig);
		// Read once when the screen is created; a login made while it is open is not picked up.
		user = getCacheData();
	}

	/**
	 * Returns null both when no row is stored and when the query throws; the throw also shows a
	 * toast.
	 */
	private User getCacheData() {
		User user = null;
		try {
			user = dbManager.selector(User.class).findFirst();
		} catch (DbException e) {
			Toast.makeText(getApplicationContext(), "未找到~~", Toast.LENGTH_SHORT).show();
		}
		return user;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 点击事件
	 */
	@Event(value = { R.id.title_bar_left_menu, R.id.submit_sent }, type = View.OnClickListener.class)
	private void onButtonClick(View view) {
		Intent intent = new Intent();
		boolean is_login = (boolean) SharedPreferenceUtils.get(
				getApplicationContext(), "LOGIN_STATE", false);
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.submit_sent:
			// Only an exactly empty string is rejected; text made only of spaces is sent.
			if(edi_text.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				sentData(edi_text.getText().toString());
			}
			// Runs after both branches, so the bar also appears when the empty-text toast is
			// shown.
			pbbar.setVisibility(View.VISIBLE);
			break;
		}
	}
	// 提交数据
	private void sentData(String suggest_content){
		// With no connection the request is skipped; the bar stays visible.
		if(isConnection){
			RequestParams mparams = new RequestParams(UrlHelper.URL_CREATE_POSTS_PATH);
			mparams.addBodyParameter("content", suggest_content);
			// A missing local user becomes an empty userId instead of a null parameter.
			mparams.addBodyParameter("userId", user == null ? "" : user.getUserId());
			x.http().post(mparams,  new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException cex) {
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinished() {
				}
				@Override
				public void onSuccess(String result) {
					String json = result;
					if(!json.equals("")){
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							// getString throws JSONException when the key is missing; that is
							// caught below, before the bar is hidden.
							String codes = jsonObject.getString("ret");
							if(codes.equals("1")){
								Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
								Message msg = new Message();
								msg.what = 10;
								mhandler.sendMessage(msg);
							}else if (codes.equals("-5")){
								Toast.makeText(getApplicationContext(), "没有该用户", Toast.LENGTH_SHORT).show();
							}else if(codes.equals("-1")){
								Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
							}
							// Reached for any parsed reply, including "ret" values not handled
							// above, which show no toast.
							pbbar.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			});
		}
	}
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			// No cases are handled, so the message 10 sent on success has no effect.
			switch (msg.what) {
			
			default:
				break;
			}
		}
	};
	/**
	 * Attached to the edit box in onCreate; all three callbacks are empty.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
}
