/*
 * Handles login by phone number and password, and by third-party OAuth. Both paths end in
 * loginRequest. It drops the stored User table, posts the credentials and the push registration id
 * to the login endpoint, and parses the JSON reply into a User. On success it saves that User and
 * signals mhandler, which sets LOGIN_STATE and closes the screen. The OAuth path runs login, then
 * getUserInfo, which picks a token according to login_type before calling loginRequest with an
 * empty name and password. The click handler and the OAuth callbacks share other_login, tokens and
 * login_type. onActivityResult passes results to the SSO handler so OAuth can complete.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.ShareLogin;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登陆
 * 
 */
@ContentView(R.layout.login_activity)
public class LoginActivity extends BaseActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * true means the password is currently hidden; each tap on the eye icon flips this flag and
	 * the input type together.
	 */
	private boolean show_password = true;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Opened in onCreate from the inherited daoConfig; it holds the User returned by the latest
	 * successful login.
	 */
	private DbManager dbManager; // 数据库操作管理器
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView left_back_menu;
	@ViewInject(R.id.title_name)
	private TextView title_name;
	@ViewInject(R.id.phon_num)
	private EditText phon_num;
	@ViewInject(R.id.password_num)
	private EditText password_num;
	@ViewInject(R.id.password_show_img)
	private ImageView password_show_img;
	@ViewInject(R.id.forget_password)
	private TextView forget_password;
	@ViewInject(R.id.register_text)
	private TextView register_text;
	@ViewInject(R.id.submit_login)
	private TextView submit_login;
	@ViewInject(R.id.wechat_login)
	private ImageView wechat_login;
	@ViewInject(R.id.qq_login)
	private ImageView qq_login;
	@ViewInject(R.id.sina_login)
	private ImageView sina_login;
	@ViewInject(R.id.pb)
	private ProgressBar pb;
	/**
	 * what = 10 is sent only after a reply with ret "1"; it closes the screen, records LOGIN_STATE
	 * and hides the progress bar.
	 */
	Handler mhandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				finish();
				SharedPreferenceUtils.put(getApplicationContext(), "LOGIN_STATE", true);
				pb.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
		
	};
	private ShareLogin shatelogin;
	/**
	 * Sent as the token query parameter only while other_login is true; getUserInfo fills it from
	 * the platform reply.
	 */
	private String tokens="";//第三方登录token
	/**
	 * Cleared by the password button and set again when platform info arrives, so a password login
	 * never adds the token parameter.
	 */
	private boolean other_login=true;//是否第三方登录
	/**
	 * Also sent as loginType: "2", "3" or "4" for the platform buttons, while password login
	 * passes "1" directly.
	 */
	private String login_type="";//登录类型，微信、微博、qq登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		dbManager = x.getDb(daoConfig);
		LogUtils.e(TAG, dbManager.toString());
	}

	@Override
	public void initView() {
		title_name.setText("登录");
		forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		register_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
	}

	@Event(type = OnClickListener.class, value = { R.id.title_bar_left_menu,
			R.id.password_show_img, R.id.submit_login, R.id.forget_password,
			R.id.register_text, R.id.wechat_login, R.id.qq_login,
			R.id.sina_login })
	private void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.password_show_img:
			if (show_password) {// 显示密码
				show_password = false;
				String can_watch_password_url = "drawable://" + R.drawable.icon_openeye;
				imageLoader.displayImage(can_watch_password_url,
						password_show_img, options);
				password_num.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {// 不显示密码
				show_password = true;
				String can_watch_password_url = "drawable://" + R.drawable.icon_closeeye;
				imageLoader.displayImage(can_watch_password_url,
						password_show_img, options);
				password_num.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}

			// Keeps the cursor at the end of the text after the input type changes, so typing
			// continues after what is already entered.
			Editable etable = password_num.getText();
			Selection.setSelection(etable, etable.length());
			break;
		case R.id.submit_login:
			// A blank name or password stops with a toast before any request is made or the
			// database is touched.
			other_login=false;
			String phoneNum = phon_num.getText().toString();
			String password = password_num.getText().toString();
			if (phoneNum.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.isEmpty()) {
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			loginRequest(phoneNum, password,"1");
			// Shown after the request is queued; every reply path that reports success or failure
			// hides it again.
			pb.setVisibility(View.VISIBLE);
			break;
		case R.id.forget_password:// 忘记密码
			Intent intent = new Intent(this, FindPassword.class);
			intent.putExtra("FROM", "FORGET");
			startActivity(intent);
			break;
		case R.id.register_text:// 手机注册
			jump(RegisterActivity.class);
			break;
		case R.id.wechat_login:// 微信登录
			 // Each platform button stores its code before OAuth starts, because getUserInfo reads
			 // login_type later to choose which value becomes the token.
			 login_type="2";
			login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.qq_login:// QQ登录
			login_type="4";
			login(SHARE_MEDIA.QQ);
			break;
		case R.id.sina_login:// 新浪登录
			login_type="3";
			login(SHARE_MEDIA.SINA);
			break;

		}

	}
	private void loginRequest(final String phoneNum, final String password, String logintype) {
		// The stored User table is dropped before every attempt, so after a success it holds only
		// the user just returned. Failures only print the exception.
		try {dbManager.dropTable(User.class);
		} catch (DbException e) {e.printStackTrace();}
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		// Sends this device's push registration id with every login attempt.
		String registrationId = mPushAgent.getRegistrationId();
		// isConnection is inherited from BaseActivity; when it is false, no request is sent.
		if (isConnection) {
			RequestParams mparams = new RequestParams(UrlHelper.URL_LOGIN_PATH);
			mparams.addQueryStringParameter("loginType", logintype);
			mparams.addQueryStringParameter("loginName", phoneNum);
			// Only the password goes in the request body; the other fields go in the query string.
			mparams.addBodyParameter("password", password);
			mparams.addQueryStringParameter("platType", "2");
			mparams.addQueryStringParameter("registrationId", registrationId);
			if(other_login){
			mparams.addQueryStringParameter("token", tokens);}
			
			x.http().post(mparams, new CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							String json = result;
							LogUtils.v(TAG, json);
							// An empty reply asks the user to log in again. Otherwise ret "1" is
							// success, and any other value, "-3" included, shows the same failure
							// toast. For example, a reply with ret "1" saves the user and posts
							// message 10.
							if (!json.equals("")) {
								Gson g = new Gson();
								Type lt = new TypeToken<User>() {
								}.getType();// 返回对象泛型
								User muser = g.fromJson(json, lt);
								if (muser.getRet().equals("1")) {
									Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
									
									try {
										// A failed save is only printed, so the login still
										// completes without a stored user.
										dbManager.save(muser);
									} catch (DbException e) {
										e.printStackTrace();
									}
									// Finishing and LOGIN_STATE go through mhandler with what = 10
									// instead of being done inline in this callback.
									Message msg=new Message();
									msg.what=10;
									mhandler.sendMessage(msg);
								} else if(muser.getRet().equals("-3")) {
									Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
									pb.setVisibility(View.GONE);
								}else{
									Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
									pb.setVisibility(View.GONE);
								}

							} else {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								pb.setVisibility(View.GONE);
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
							LogUtils.e(TAG, ex.toString());
							pb.setVisibility(View.GONE);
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

	private void login(SHARE_MEDIA platform) {
		// Starts platform authorization through the shared controller. Only a non-empty uid goes
		// on to getUserInfo; the start, error and cancel callbacks do nothing.
		shatelogin = ShareLogin.getInstance( this);
		shatelogin.mController.doOauthVerify(this, platform,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						String uid = value.getString("uid");
						if (!TextUtils.isEmpty(uid)) {
							getUserInfo(platform,uid);
						} else {
							Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo(SHARE_MEDIA platform,final String uID) {
		// The uID from authorization is captured here for the token choice made once the platform
		// info arrives.
		shatelogin.mController.getPlatformInfo(this, platform,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// A null info map ends the flow silently, with no request and no toast.
						if (info != null) {
							other_login=true;
							JSONObject jsonobject=new JSONObject(info);
							LogUtils.e(TAG, "1111111111"+jsonobject);
							try {
								// With login_type "2" the token is the openid from the reply; a
								// missing openid throws JSONException and no request is sent.
								// Codes "3" and "4" use the authorization uid.
								if(login_type.equals("2")){
									tokens=jsonobject.getString("openid");//openId  微信
								}else if(login_type.equals("3")){
									tokens=uID;//微博
								}else if(login_type.equals("4")){
									tokens=uID;//qq
								}
								// Name and password are empty, so the server has only loginType
								// and token to identify the account.
								loginRequest("","",login_type);
								pb.setVisibility(View.VISIBLE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the SSO handler registered for this request code, if any, so its
		// authorization callback can run.
		UMSsoHandler ssoHandler = ShareLogin.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
