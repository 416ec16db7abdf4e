/*
 * Drives phone-number registration in two stages, with all network replies funnelled back through
 * mhandler as message codes. Tapping the code button checks the number, starts a 60-second
 * countdown on time_down and posts message 10 a second later. Message 10 calls getCodeKey, which
 * stores the server key in codekey and passes it to getSecurityCodeData to send the SMS.
 * Submitting calls getVerificationData, which checks the typed code against that same codekey and,
 * only on code "1", calls getRegisterData. Because codekey starts empty and only getCodeKey fills
 * it, a code must be requested before submitting.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.utils.CustomDigitalClock;
import com.raldero.scrapsquare.utils.CustomDigitalClock.ClockListener;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * name：RegisterActivity 
 * describe 注册界面
 */
@ContentView(R.layout.register_activity)
public class RegisterActivity extends BaseActivity {

	private final static String TAG = RegisterActivity.class.getSimpleName();
	
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView left_back_menu;
	
	@ViewInject(R.id.title_name)
	private TextView title_name;
	//用户协议
	@ViewInject(R.id.user_deal)
	private TextView user_deal;
	@ViewInject(R.id.phon_num)
	private EditText phon_num;
	//获取验证码的父布局，点击获取验证码
	@ViewInject(R.id.get_security_code)
	private RelativeLayout get_security_code;
	@ViewInject(R.id.pb_code_update)
	private ProgressBar pb_code_update;
	//获取验证码的button
	@ViewInject(R.id.btn_getcode)
	private TextView btn_getcode;
	@ViewInject(R.id.security_code_text)
	//验证码的输入框
	private EditText security_code_text;
	//密码的的输入框
	@ViewInject(R.id.password_num)
	private EditText password_num;
	//密码显示图标
	@ViewInject(R.id.password_show_img)
	private ImageView password_show_img;

	@ViewInject(R.id.time_down)
	private CustomDigitalClock time_down;
	
	@ViewInject(R.id.pbbar)
	private ProgressBar pbbar;
	
	
	@ViewInject(R.id.submit_register)
	private TextView submit_register;
	
	//输入的手机号码
	private String phone_num_data="";
	//输入的验证码
	private String security_codes="";
	//验证码的Key
	private String codekey="";
	/**
	 * Password read from the form on submit and passed down the verify-then-register chain.
	 */
	private String phonepwd="";
	private ImageLoader imageLoader;
	/**
	 * Built once in initView and reused for every eye-icon swap in onButtonClick.
	 */
	private DisplayImageOptions options;
	/**
	 * True while the password is masked, so the next tap reveals it; the first tap flips it to
	 * false.
	 */
	private boolean show_password=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void initView() {
		title_name.setText("注册");
		user_deal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The countdown stays hidden until a code is requested; the clock listener hides it again
		// when the time runs out.
		time_down.setVisibility(View.GONE);
		time_down.setClockListener(new ClockListener() {
			
			@Override
			public void timeEnd() {
				 time_down.setVisibility(View.GONE);
				 get_security_code.setBackgroundColor(getResources().getColor(R.color.blue_colors));
				 btn_getcode.setText("发送验证码");
				 // Cleared here so the clock can tick again when the next request calls
				 // setEndTime.
				 time_down.mTickerStopped=false;
				 get_security_code.setClickable(true);
			}
			
			@Override
			public void remainFiveMinutes() {
			
				
			}
		});
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		
		
	}
	/**
	 * xUtils binds this single method to all five listed view ids, so every click is routed
	 * through the switch on the view id.
	 */
	@Event(type = OnClickListener.class, value = { R.id.title_bar_left_menu,
			R.id.get_security_code, R.id.user_deal,R.id.submit_register,R.id.password_show_img })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;

		case R.id.get_security_code:
			LogUtils.v(TAG, "获取验证码");
			phone_num_data = phon_num.getText().toString();
			// StringUtils.isMobileNO runs first, so the empty-number toast below is reached only
			// if that check accepts an empty string.
			if (StringUtils.isMobileNO(phone_num_data)) {
				if (!phone_num_data.equals("")) {
					long curTime = System.currentTimeMillis();
					//显示加载progressbar
					pb_code_update.setVisibility(View.VISIBLE);
					// 设置结束时间
					long endTime = curTime + 60 * 1000;
					
					// The deadline is absolute: if curTime is 1,000,000 ms, endTime is 1,060,000
					// ms, giving the 60-second lockout before the button is usable again.
					time_down.setEndTime(endTime);
					// 改变背景颜色
					get_security_code.setBackgroundColor(Color
							.parseColor("#a4a4a4"));
					//显示剩余倒计时时间
					time_down.setVisibility(View.VISIBLE);
					//显示秒后重新获取
					btn_getcode.setText("秒后重新获取");
					// The countdown and label are hidden again at once, so only pb_code_update
					// shows for the first second; message 10 makes them visible.
					time_down.setVisibility(View.INVISIBLE);
					btn_getcode.setVisibility(View.INVISIBLE);
					// Disabling the button here blocks repeat taps until timeEnd enables it again.
					get_security_code.setClickable(false);
					Message msg = new Message();
					msg.what = 10;
					// The key request is not made here; it starts a second later in the handler's
					// case 10, which reads the phone field again.
					mhandler.sendMessageDelayed(msg, 1000);

				} else {
					Toast.makeText(getApplicationContext(), "手机号不能为空",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入正确手机号",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.user_deal:
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), UserDeal.class);
			startActivity(intent);
			break;
		case R.id.submit_register:
			// All three fields are read again on submit, so edits made after the code was
			// requested are what get sent.
			security_codes = security_code_text.getText().toString();
			phonepwd = password_num.getText().toString();
			phone_num_data = phon_num.getText().toString();
			if (StringUtils.isMobileNO(phone_num_data)) {
				if (!security_codes.equals("")) {
					if (!phonepwd.equals("")) {
						// The progress bar is shown once the request is started; each failure path
						// in the callbacks hides it again.
						getVerificationData(phone_num_data, security_codes,
								phonepwd);
						//显示注册的动画效果
						pbbar.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(getApplicationContext(), "密码不能为空",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "验证码不能为空",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "请输入正确手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		
		case R.id.password_show_img:
			if (show_password) {
                show_password = false;
                String can_watch_password_url = "drawable://" + R.drawable.icon_openeye;
                imageLoader.displayImage(can_watch_password_url, password_show_img, options);
                password_num.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                show_password = true;
                String can_watch_password_url = "drawable://" + R.drawable.icon_closeeye;
                imageLoader.displayImage(can_watch_password_url, password_show_img, options);
                password_num.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Moves the cursor to the end of the text after the input type changes, so typing
            // continues after the last character.
            Editable etable = password_num.getText();
            Selection.setSelection(etable, etable.length());
			break;
		default:
			break;
		}

	}
	/**
	 * 根据返回的Key验证验证码的正确性
	 * @param phoneNum
	 * @param securityCode
	 * @param password
	 */
	private void getVerificationData(final String phoneNum,
			final String securityCode, final String password) {
		// Nothing is sent when isConnection is false, and this method shows no message in that
		// case.
		if (isConnection) {
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_VERIFY_CHECK);
			mparams.addQueryStringParameter("Phone", phoneNum);
			// codekey is the value getCodeKey stored; the server checks the typed code against
			// this key and the phone number.
			mparams.addQueryStringParameter("key", codekey);
			mparams.addQueryStringParameter("code", securityCode);
			x.http().get(mparams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {
					
					
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "验证码验证失败",
							Toast.LENGTH_SHORT).show();
					LogUtils.e(TAG, ex.toString());
					pbbar.setVisibility(View.GONE);
					
				}

				@Override
				public void onFinished() {
					
					
				}

				@Override
				public void onSuccess(String result) {
					LogUtils.v(TAG, result);
					if (!result.equals("")) {
						try {
							// The reply is read as a JSON array whose first object carries a code
							// field. Non-JSON replies land in the catch block and leave pbbar
							// showing.
							JSONArray jsonarray = new JSONArray(result);
							JSONObject jsonObject = jsonarray.getJSONObject(0);
							String codes = jsonObject.getString("code");
							//1正确，-1代表错误，-2验证码超时
							//判断验证码是不是正确的
							if (codes.equals("1")) {
							// Only a "1" result goes on to registration; -1, -2 and 0 each show
							// their own toast and hide pbbar.
							getRegisterData(phoneNum, securityCode,
										password);
							} else if(codes.equals("-1")){
								Toast.makeText(getApplicationContext(), "验证码错误",
										Toast.LENGTH_SHORT).show();
								pbbar.setVisibility(View.GONE);
							}else if(codes.equals("-2")){
								Toast.makeText(getApplicationContext(), "验证码超时，请重新获取",
										Toast.LENGTH_SHORT).show();
								pbbar.setVisibility(View.GONE);
							}else if(codes.equals("0")){
								Toast.makeText(getApplicationContext(), "输入正确的验证码",
										Toast.LENGTH_SHORT).show();
								pbbar.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}
			});

		}

	}
	/**
	 * 注册
	 * @param phoneNum
	 * @param securityCode
	 * @param password
	 */
	protected void getRegisterData(final String phoneNum,
			final String securityCode, final String password) {
		if (isConnection) {
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_REGISTER);
			// The phone number is sent as both Phone and UserName, together with the same codekey
			// used in verification.
			mparams.addQueryStringParameter("Phone", phoneNum);
			mparams.addQueryStringParameter("UserName", phoneNum);
			mparams.addQueryStringParameter("key", codekey);
			mparams.addQueryStringParameter("ValidCode", securityCode);
			// Only the password goes in the POST body; every other field is a query-string
			// parameter.
			mparams.addBodyParameter("Pwd", password);
			mparams.addQueryStringParameter("RegSource", "201");
			x.http().post(mparams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {
				
					
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				
					Toast.makeText(getApplicationContext(), "注册失败",Toast.LENGTH_SHORT).show();
					LogUtils.e(TAG, ex.toString());
					pbbar.setVisibility(View.GONE);
				}

				@Override
				public void onFinished() {
					
					
				}

				@Override
				public void onSuccess(String result) {
					LogUtils.v(TAG, result);
					if (!result.equals("")) {
						// The register endpoint replies with a quoted JSON string, so each
						// expected message is matched with its surrounding quotes. Any unmatched
						// reply goes to the final else.
						if (result.equals("\"注册成功\"")) {
							//注册成功
							Message msg = new Message();
							msg.what = 13;
							mhandler.sendMessage(msg);
							
						} else if (result.equals("\"验证码错误\"")) {
							Toast.makeText(getApplicationContext(), "验证码错误！",
									Toast.LENGTH_SHORT).show();
							pbbar.setVisibility(View.GONE);
						} else if (result.equals("\"用户名称已经在车讯网注册过\"")) {
							Toast.makeText(getApplicationContext(), "手机号已存在，请直接登录",
									Toast.LENGTH_SHORT).show();
							// The already-registered branch also posts message 13. That hides
							// pbbar and shows the success toast right after the "number exists"
							// toast.
							Message msg = new Message();
							msg.what = 13;
							mhandler.sendMessage(msg);
						}else if (result.equals("\"验证码已超时，请重新获取\"")) {
							Toast.makeText(getApplicationContext(), "验证码已超时，请重新获取",
									Toast.LENGTH_SHORT).show();
							pbbar.setVisibility(View.GONE);
							
						} else if (result.equals("\"手机号已经在车讯网使用过\"")) {
							Toast.makeText(getApplicationContext(), "手机号已经在车讯网使用过",
									Toast.LENGTH_SHORT).show();
							pbbar.setVisibility(View.GONE);
							
						}else{
							Toast.makeText(getApplicationContext(), "注册失败！",
									Toast.LENGTH_SHORT).show();
							pbbar.setVisibility(View.GONE);
						}

					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "网络没连接",
					Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * key获取验证码
	 * @param phoneNum
	 */
	protected void getCodeKey(final String phoneNum) {
	
		// This step asks only for a key (getkey=get); the SMS itself is sent by
		// getSecurityCodeData once the key is back.
		if (isConnection) {
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_VERIFY);
			mparams.addQueryStringParameter("Phone", phoneNum);
			mparams.addQueryStringParameter("getkey", "get");
			x.http().get(mparams, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException cex) {
					
					
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "验证码获取失败", Toast.LENGTH_SHORT).show();
					LogUtils.e(TAG, ex.toString());
					
				}

				@Override
				public void onFinished() {
					
					
				}

				@Override
				public void onSuccess(String result) {
					LogUtils.v(TAG, result);
					if (!result.equals("")) {

						try {
							JSONArray jsonarray = new JSONArray(result);
							JSONObject jsonObject = jsonarray.getJSONObject(0);
							// Storing the key in the field lets the later verify and register
							// calls reuse it. A new request overwrites it, so only the latest key
							// is kept.
							codekey = jsonObject.getString("key");
							getSecurityCodeData(codekey, phoneNum);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						LogUtils.v(TAG, "验证码key为空");
					}

				}

			});

		}

	}
/**
 * 发送验证码到手机
 * @param keys
 * @param phoneNum
 */
	protected void getSecurityCodeData(String keys, final String phoneNum) {
	
		// Uses the same URL_VERIFY endpoint as getCodeKey, but passes the key instead of getkey,
		// which asks for the code to be sent.
		if (isConnection) {
			RequestParams mparams = new RequestParams(
					UrlHelper.URL_VERIFY);
			mparams.addQueryStringParameter("Phone", phoneNum);
			mparams.addQueryStringParameter("key", keys);

			x.http().get(mparams, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException cex) {
					
					
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "验证码获取失败",Toast.LENGTH_SHORT).show();
					LogUtils.e(TAG, ex.toString());
					
				}

				@Override
				public void onFinished() {
					
					
				}

				@Override
				public void onSuccess(String result) {
					
					LogUtils.e(TAG, result);
					if (!result.equals("")) {
						JSONArray jsonarray;
						try {
							jsonarray = new JSONArray(result);
							JSONObject jsonObject = jsonarray.getJSONObject(0);
							String code = jsonObject.getString("code");
							LogUtils.e(TAG, code);
							// Code "1" becomes message 11 and "-1" becomes message 12. Any other
							// code posts nothing, so no toast appears.
							if (code.equals("1")) {
								//正确
								Message msg = new Message();
								msg.what = 11;
								mhandler.sendMessage(msg);
							} else if (code.equals("-1")) {
								//获取失败
								Message msg = new Message();
								msg.what = 12;
								mhandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}

			});

		}

	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. Codes: 10 starts the key
	 * request, 11 and 12 report SMS send results, 13 ends registration.
	 */
	Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				//开始获取验证码
				time_down.setVisibility(View.VISIBLE);
				btn_getcode.setVisibility(View.VISIBLE);
				pb_code_update.setVisibility(View.GONE);
				// The number is read from the field again, one second after the tap, rather than
				// reusing the value validated in onButtonClick.
				phone_num_data = phon_num.getText().toString();
				getCodeKey(phone_num_data);

				break;

			case 11:
				Toast.makeText(getApplicationContext(), "验证码已发送，请查收",
						Toast.LENGTH_SHORT).show();
				break;

			case 12:
				Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取",
						Toast.LENGTH_SHORT).show();
				break;
			
			case 13:
				Toast.makeText(getApplicationContext(), "注册成功",
						Toast.LENGTH_SHORT).show();
				// Hides the registration progress bar; the activity stays open afterwards.
				pbbar.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}
	};
	
}
