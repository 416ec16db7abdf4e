/*
 * Lets the user replace the phone number in the locally cached User row after the server confirms
 * an SMS code. Tapping the code button checks the number and starts a 60-second countdown. One
 * second later, mhandler asks the server for a key (getCodeKey), then asks it to send a code with
 * that key (getSecurityCodeData), and the outcome comes back as handler messages. Submitting sends
 * the number, the stored codekey and the typed code to the check URL. On code "1" the new number
 * is saved to the database, the changeUserInfo preference is set and the screen closes. codekey
 * and phone_num_data are the state these steps share, so a successful submit depends on a key
 * fetched earlier in the same activity instance.
 */
package com.raldero.scrapsquare.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.CustomDigitalClock;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.utils.UrlHelper;

import org.json.JSONArray;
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

/**
 * 
 * ClassName:BindingPhone 
 * Function: 绑定手机号码 
 * Reason: 换绑新手机
 */
@ContentView(R.layout.binding_phone)
public class BindingPhone extends BaseActivity
{
    private static final String TAG = BindingPhone.class.getSimpleName();

    // 计时器
    @ViewInject(R.id.time_down)
    private CustomDigitalClock       time_down;
    @ViewInject(R.id.pbbar)
    private ProgressBar              pbbar;
    @ViewInject(R.id.pb_code_update)
    private ProgressBar              pb_code_update;
    // 标题栏和名称头
    @ViewInject(R.id.title_bar_left_menu)
    private ImageView                left_back_menu;
    @ViewInject(R.id.title_name)
    private TextView                 title_name;
    @ViewInject(R.id.btn_getcode)
    private TextView                 btn_getcode;
    @ViewInject(R.id.get_security_code)
    private RelativeLayout           get_security_code;
    @ViewInject(R.id.phon_num)
    private EditText                 phon_num;
    @ViewInject(R.id.security_code_text)
    private EditText                 security_code_text;
    @ViewInject(R.id.submit_modify)
    private TextView                 submit_modify;

    /**
     * Last number read from phon_num; written on each click and again in the handler just before
     * the key request, so the key is requested for whatever the field holds at that moment.
     */
    private String                   phone_num_data      = "";
    /**
     * Code typed by the user, read only on submit and passed on to getVerificationData.
     */
    private String                   security_codes      = "";
    private String                   phonepwd            = "";
    private boolean                  show_password      = true;
    /**
     * First User row in the local database, loaded once in onCreate; its phone number is changed
     * and saved after a successful check.
     */
    private User user;
    private DbManager dbManager;
    
    /* (non-Javadoc)
     * @see com.raldero.scrapsquare.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The DbManager must exist before getCacheData runs, because that method reads the User
        // row through it.
        dbManager=x.getDb(DBFactory.getDaoConfigInstance());
        getCacheData();
        initView();
    }
    /**
     * 从数据库中获取用户信息
     */
    private void getCacheData()
    {
        try
        {
            // Stays null if the table is empty or the query throws, since the exception is only
            // printed.
            user=dbManager.findFirst(User.class);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.raldero.scrapsquare.BaseActivity#initView()
     */
    @Override
    public void initView()
    {
        title_name.setText("修改绑定手机");
        // The countdown stays hidden until a code is requested; the send button text is the only
        // thing visible at first.
        time_down.setVisibility(View.GONE);
        // 倒计时结束后恢复获取验证码按钮
        time_down.setClockListener(new CustomDigitalClock.ClockListener()
        {
            @Override
            public void timeEnd()
            {
                time_down.setVisibility(View.GONE);
                get_security_code.setBackgroundColor(getResources().getColor(R.color.blue_colors));
                btn_getcode.setText("发送验证码");
                // mTickerStopped is cleared here before the button is made clickable again, ready
                // for the next setEndTime.
                time_down.mTickerStopped = false;
                get_security_code.setClickable(true);
            }

            @Override
            public void remainFiveMinutes()
            {
            }
        });
    }
    /**
     * 按钮点击监听事件
     * @param view 被点击的控件
     */
    @Event(type = View.OnClickListener.class, value =
    { R.id.title_bar_left_menu, R.id.get_security_code, R.id.user_deal, R.id.submit_modify, R.id.password_show_img })
    private void onButtonClick(View view)
    {
        // Clicks on user_deal and password_show_img are routed here too but have no case, so they
        // reach the default branch and do nothing.
        switch (view.getId())
        {
            case R.id.title_bar_left_menu:// 返回
                finish();
                break;
            case R.id.get_security_code:// 获取验证码
                LogUtils.v(TAG, "获取验证码");
                phone_num_data = phon_num.getText().toString();
                // The number must pass StringUtils.isMobileNO before anything else happens;
                // otherwise only the "enter a correct number" toast is shown.
                if (StringUtils.isMobileNO(phone_num_data))
                {
                    if (!phone_num_data.equals(""))
                    {
                        long curTime = System.currentTimeMillis();
                        pb_code_update.setVisibility(View.VISIBLE);
                        // The countdown ends 60000 ms (60 seconds) after the tap; for example a
                        // tap at 1,000,000 ms sets the end time to 1,060,000 ms.
                        long endTime = curTime + 60000;
                        time_down.setEndTime(endTime);
                        get_security_code.setBackgroundColor(Color.parseColor("#a4a4a4"));
                        time_down.setVisibility(View.VISIBLE);
                        btn_getcode.setText("秒后重新获取");
                        time_down.setVisibility(View.INVISIBLE);
                        btn_getcode.setVisibility(View.INVISIBLE);
                        // The button stays unclickable until timeEnd fires, which limits requests
                        // to one per countdown.
                        get_security_code.setClickable(false);
                        Message msg = new Message();
                        msg.what = 10;
                        // Message 10 is delayed by 1000 ms. The handler then shows the countdown
                        // and button text again, hides pb_code_update and starts the key request.
                        mhandler.sendMessageDelayed(msg, 1000);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.submit_modify:// 提交修改
                security_codes = security_code_text.getText().toString();
                phone_num_data = phon_num.getText().toString();
                if (StringUtils.isMobileNO(phone_num_data))
                {
                    // Only the number and a non-empty code are checked here; the key sent with
                    // them comes from the earlier getCodeKey call.
                    if (!security_codes.equals(""))
                    {
                        getVerificationData(phone_num_data, security_codes);
                        // The progress bar is hidden again only in the response branches for codes
                        // "1", "-1", "-2" and "0".
                        pbbar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    private void getVerificationData(final String phoneNum, String securityCode)
    {
        // isConnection is kept by BaseActivity; when it is false nothing is sent and no message is
        // shown.
        if (isConnection)
        {
            RequestParams mparams = new RequestParams(UrlHelper.URL_VERIFY_CHECK);
            mparams.addQueryStringParameter("Phone", phoneNum);
            // codekey holds whatever getCodeKey last stored; if no key has been fetched yet it
            // still has its initial value.
            mparams.addQueryStringParameter("key", codekey);
            mparams.addQueryStringParameter("code", securityCode);
            x.http().get(mparams, new Callback.CommonCallback<String>()
            {
                @Override
                public void onSuccess(String json)
                {
                    LogUtils.v(TAG, json);
                    String codes;
                    try
                    {
                        if (json.equals(""))
                        {

                        }
                        else
                        {

                            // The response is expected to be a JSON array whose first object
                            // carries a "code" string; a parse failure is only printed.
                            JSONArray jsonarray = new JSONArray(json);
                            JSONObject jb = jsonarray.getJSONObject(0);
                            codes = jb.getString("code");
                            // "1" means the code was accepted. "-1", "-2" and "0" each show their
                            // own toast and hide the progress bar.
                            if (codes.equals("1"))
                            {
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                // The new number is set on the cached User row, written back with
                                // saveOrUpdate, and changeUserInfo is flagged so other screens can
                                // tell the user data changed.
                                user.setPhoneNum(phoneNum);
                                try
                                {
                                    dbManager.saveOrUpdate(user);
                                    SharedPreferenceUtils.put(BindingPhone.this, "changeUserInfo", true);
                                }
                                catch (DbException e)
                                {
                                    e.printStackTrace();
                                }
                                // finish() is called even if the database write threw, because the
                                // catch only prints the exception.
                                finish();
                                pbbar.setVisibility(View.GONE);
                            }
                            else if (codes.equals("-1"))
                            {
                                Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                                pbbar.setVisibility(View.GONE);
                            }
                            else if (codes.equals("-2"))
                            {
                                Toast.makeText(getApplicationContext(), "验证码超时，请重新获取", Toast.LENGTH_SHORT).show();
                                pbbar.setVisibility(View.GONE);
                            }
                            else if (codes.equals("0"))
                            {
                                Toast.makeText(getApplicationContext(), "输入正确的验证码", Toast.LENGTH_SHORT).show();
                                pbbar.setVisibility(View.GONE);
                            }
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    Toast.makeText(getApplicationContext(), "验证码验证失败", Toast.LENGTH_SHORT).show();
                    LogUtils.e(TAG, ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex)
                {
                }

                @Override
                public void onFinished()
                {
                }
            });
        }
    }

    /**
     * Runs on the thread that created the activity, so the toasts and view changes requested by
     * delayed or posted messages happen there. 10 starts the key request, 11 and 12 report the
     * code request result, and 13 shows a toast and hides pbbar.
     */
    Handler mhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 10:
                    time_down.setVisibility(View.VISIBLE);
                    btn_getcode.setVisibility(View.VISIBLE);
                    pb_code_update.setVisibility(View.GONE);
                    // The number is read again here, one second after the tap, rather than reusing
                    // the value checked in onButtonClick.
                    phone_num_data = phon_num.getText().toString();
                    
                    getCodeKey( phone_num_data);
                    break;
                case 11:
                    Toast.makeText(getApplicationContext(), "验证码已发送，请查收", Toast.LENGTH_SHORT).show();
                    break;

                case 12:
                    Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取", Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    pbbar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Key returned by the first URL_VERIFY request. getSecurityCodeData uses it to ask for the
     * SMS, and getVerificationData sends it again with the typed code.
     */
    private String codekey = "";

    /**
     * 获取验证码的key
     * @param phoneNum 手机号码
     */
    protected void getCodeKey(final String phoneNum)
    {
        if (isConnection)
        {
            final RequestParams params = new RequestParams(UrlHelper.URL_VERIFY);
            params.addQueryStringParameter("Phone", phoneNum);
            // getkey=get makes this the first of two URL_VERIFY requests: it asks only for a key,
            // not for a code.
            params.addQueryStringParameter("getkey", "get");
            x.http().get(params, new Callback.CommonCallback<String>()
            {

                @Override
                public void onCancelled(Callback.CancelledException cex)
                {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    Toast.makeText(getApplicationContext(), "验证码获取失败", Toast.LENGTH_SHORT).show();
                    LogUtils.e(TAG, ex.toString());
                }

                @Override
                public void onFinished()
                {

                }

                @Override
                public void onSuccess(String json)
                {
                    LogUtils.v(TAG, json);
                    if (!json.equals(""))
                    {

                        try
                        {
                            JSONArray jsonarray = new JSONArray(json);
                            JSONObject jsonObject = jsonarray.getJSONObject(0);
                            // The key is stored in the field before the second request starts, so
                            // a later submit can reuse it.
                            codekey = jsonObject.getString("key");
                            // The code request is chained here, so it only runs after a key has
                            // been parsed.
                            getSecurityCodeData(codekey, phoneNum);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // An empty body only logs; no toast is shown and the countdown keeps
                        // running.
                        LogUtils.v(TAG, "验证码key为空");
                    }
                }
            });
        }
    }

    /**
     * getSecurityCodeData: 获取验证码数据
     * @param keys  获取验证码的key
     * @param phoneNum  手机号码
     */
    protected void getSecurityCodeData(String keys, final String phoneNum)
    {
        if (isConnection)
        {
            final RequestParams params = new RequestParams(UrlHelper.URL_VERIFY);
            params.addQueryStringParameter("Phone", phoneNum);
            // The same URL is called again with key instead of getkey, asking the server to send
            // the code to this number.
            params.addQueryStringParameter("key", keys);
            x.http().get(params, new Callback.CommonCallback<String>()
            {

                @Override
                public void onCancelled(Callback.CancelledException cex)
                {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    Toast.makeText(getApplicationContext(), "验证码获取失败", Toast.LENGTH_SHORT).show();
                    LogUtils.e(TAG, ex.toString());
                }

                @Override
                public void onFinished()
                {

                }

                @Override
                public void onSuccess(String json)
                {
                    LogUtils.e(TAG, json);
                    if (!json.equals(""))
                    {

                        try
                        {
                            JSONArray jsonarray = new JSONArray(json);
                            JSONObject jsonObject = jsonarray.getJSONObject(0);
                            String code = jsonObject.getString("code");
                            LogUtils.e(TAG, code);
                            // Code "1" posts message 11 ("code sent") and "-1" posts 12 ("request
                            // failed"); any other value posts nothing.
                            if (code.equals("1"))
                            {
                                Message msg = new Message();
                                msg.what = 11;
                                mhandler.sendMessage(msg);
                            }
                            else if (code.equals("-1"))
                            {
                                Message msg = new Message();
                                msg.what = 12;
                                mhandler.sendMessage(msg);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
