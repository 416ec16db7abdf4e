/*
 * Lets a user reset or change a password by proving they own a phone number. Tapping the code
 * button checks the number, greys the button, starts a 60-second countdown and one second later
 * posts message 10 to mhandler. Message 10 runs getCodeKey, which asks the verify endpoint for a
 * key, stores it in codekey and passes it to getSecurityCodeData to have a code sent. Submitting
 * reads the three fields and runs getVerificationData, which checks the code against codekey; only
 * code "1" leads on to getRegisterData, which posts the new password. Network results reach the
 * screen either directly through toasts or as handler messages 11 to 13.
 */
package com.raldero.scrapsquare.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.utils.CustomDigitalClock;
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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码
 */
@ContentView(R.layout.find_password)
public class FindPassword extends BaseActivity{
    private static final String TAG =  FindPassword.class.getSimpleName();
    @ViewInject(R.id.btn_getcode)                private TextView btn_getcode;                  //获取验证按钮
    @ViewInject(R.id.get_security_code)          private RelativeLayout get_security_code;      //获取验证码
    private ImageLoader imageLoader;
    @ViewInject(R.id.title_bar_left_menu)        private ImageView left_back_menu;              //返回按钮
    private DisplayImageOptions options;
    @ViewInject(R.id.password_num)               private EditText password_num;                 //密码
    @ViewInject(R.id.password_show_img)          private ImageView password_show_img;           //查看密码
    @ViewInject(R.id.pb_code_update)             private ProgressBar pb_code_update;            //获取验证进度条
    @ViewInject(R.id.pbbar)                      private ProgressBar pbbar;
    @ViewInject(R.id.phon_num)                   private EditText phon_num;                     //手机号
    @ViewInject(R.id.security_code_text)         private EditText security_code_text;           //验证码
    @ViewInject(R.id.submit_register)            private TextView submit_register;              //提交按钮
    /**
     * Countdown for the resend wait; its ClockListener re-enables the code button when the end
     * time set on tap is reached.
     */
    @ViewInject(R.id.time_down)                  private CustomDigitalClock time_down;
    @ViewInject(R.id.title_name)                 private TextView title_name;                   //标题

    /**
     * Last phone number read from phon_num; it is rewritten on each tap and again when message 10
     * arrives.
     */
    private String phone_num_data = "";
    private String security_codes = "";
    private String phonepwd = "";
    /**
     * True means the next tap on the eye icon switches the field to visible text; each tap flips
     * it.
     */
    private boolean show_password = true;
    /**
     * Message 10 is posted by the code button one second after the tap, 11 and 12 by
     * getSecurityCodeData, and 13 by getRegisterData; any other value is ignored.
     */
    Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10:
                    time_down.setVisibility(View.VISIBLE);
                    btn_getcode.setVisibility(View.VISIBLE);
                    pb_code_update.setVisibility(View.GONE);
                    // The field is read again here rather than reusing the value checked on tap,
                    // so the request uses whatever the field holds one second later.
                    phone_num_data = phon_num.getText().toString();
                    getCodeKey(phone_num_data);
                    break;
                case 11:
                    Toast.makeText(getApplicationContext(), "验证码已发送，请查收", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取", Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    // Hides the spinner that submit shows; this is the only place the success path
                    // hides it.
                    pbbar.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Stays empty until getCodeKey gets a response, and it is sent unchanged as the key when the
     * code is checked, so a code requested in this activity links the two requests.
     */
    private String codekey = "";          //验证码key
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    @Override
    public void initView(){
        // The FROM extra picks the title and button text; values other than FORGET and MODIFY
        // leave the layout's own text in place.
        String location_frolm = getIntent().getStringExtra("FROM");
        if(location_frolm.equals("FORGET")){
            title_name.setText("找回密码");
            submit_register.setText("找回密码");
        }else if(location_frolm.equals("MODIFY")){
            submit_register.setText("更改密码");
            title_name.setText("更改密码");
        }
        time_down.setVisibility(View.GONE);
        time_down.setClockListener(new CustomDigitalClock.ClockListener() {
            @Override
            public void timeEnd() {
                time_down.setVisibility(View.GONE);
                get_security_code.setBackgroundColor(getResources().getColor(R.color.blue_colors));
                btn_getcode.setText("发送验证码");
                // Clears the clock's stopped flag before clicks are re-enabled, so the next tap
                // can start a fresh countdown with setEndTime.
                time_down.mTickerStopped = false;
                get_security_code.setClickable(true);
            }
            @Override
            public void remainFiveMinutes() {}
        });

        // The image loader and options are used only to swap the eye icon from drawable resources;
        // the 200 ms fade plays on each swap and empty_photo covers loading or failure.
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .showImageOnLoading(R.drawable.empty_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();

    }

    @Event(value = {R.id.title_bar_left_menu,R.id.get_security_code,R.id.submit_register,R.id.password_show_img},
    type = View.OnClickListener.class)
    private void onButtonClick(View view){
        switch (view.getId()){
            case R.id.title_bar_left_menu:
                finish();
                break;
            case R.id.get_security_code:
                LogUtils.v(TAG, "获取验证码");
                // StringUtils.isMobileNO decides whether the number is accepted; the empty-string
                // check below only runs if that call returned true.
                phone_num_data = phon_num.getText().toString();
                if(StringUtils.isMobileNO(phone_num_data)){
                    if(!phone_num_data.equals("")){
                        long curTime = System.currentTimeMillis();
                        pb_code_update.setVisibility(View.VISIBLE);
                        // The end time is an absolute wall-clock value: a tap at 1,000,000 ms sets
                        // the end to 1,060,000 ms, which gives 60 seconds before timeEnd restores
                        // the button.
                        long endTime = curTime + 60 * 1000;
                        time_down.setEndTime(endTime);
                        // The area turns grey while a code request is pending.
                        get_security_code.setBackgroundColor(Color.parseColor("#a4a4a4"));
                        time_down.setVisibility(View.VISIBLE);
                        btn_getcode.setText("秒后重新获取");
                        // The clock and button are made visible and then invisible in the same
                        // step, so both stay hidden but keep their space until message 10 shows
                        // them along with the label text set above.
                        time_down.setVisibility(View.INVISIBLE);
                        btn_getcode.setVisibility(View.INVISIBLE);
                        // Blocking clicks here stops a second key request until timeEnd makes the
                        // area clickable again.
                        get_security_code.setClickable(false);
                        Message msg = new Message();
                        msg.what = 10;
                        // The key request starts only when this delayed message reaches handler
                        // case 10, which also hides pb_code_update.
                        mhandler.sendMessageDelayed(msg, 1000);     //一秒后请求验证码key
                    }else{
                        Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.password_show_img:         //查看密码
                String can_watch_password_url = "";
                // Picks the icon and input type from the current flag, then flips it; for example,
                // the first tap shows icon_openeye and switches the field to visible text.
                if (show_password) {
                    show_password = false;
                    can_watch_password_url = "drawable://" + R.drawable.icon_openeye;
                    imageLoader.displayImage(can_watch_password_url, password_show_img, options);
                    password_num.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                } else {
                    show_password = true;
                    can_watch_password_url = "drawable://" + R.drawable.icon_closeeye;
                    imageLoader.displayImage(can_watch_password_url, password_show_img, options);
                    password_num.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //隐藏密码
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // typed password.
                Editable etable = password_num.getText();
                Selection.setSelection(etable, etable.length());
                break;
            case R.id.submit_register:
                security_codes = security_code_text.getText().toString();
                phonepwd = password_num.getText().toString();
                phone_num_data = phon_num.getText().toString();
                // The checks run in this order: phone number, then code, then password; the first
                // failure shows its toast and no request is sent.
                if(StringUtils.isMobileNO(phone_num_data)){
                    if(security_codes.equals("")){
                        Toast.makeText(getApplicationContext(),"验证码不能为空",Toast.LENGTH_SHORT).show();
                    }else{
                        if(phonepwd.equals("")){
                            Toast.makeText(getApplicationContext(),"密码不能为空",Toast.LENGTH_SHORT).show();
                        }else{
                            //验证验证码
                            getVerificationData(phone_num_data,security_codes,phonepwd);
                            // The request runs asynchronously, so the spinner appears before any
                            // callback can hide it again.
                            pbbar.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"请输入正确手机号",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void getVerificationData(final String phone,final String securityCode, final String password){
        // When isConnection is false, this method sends nothing and shows no message.
        if(isConnection)
        {
            RequestParams mparams = new RequestParams(UrlHelper.URL_VERIFY_CHECK);
            mparams.addQueryStringParameter("Phone", phone);
            // codekey comes from the last getCodeKey response; if no code was requested in this
            // activity, it is still the empty string.
            mparams.addQueryStringParameter("key",codekey);
            mparams.addQueryStringParameter("code",securityCode);
            x.http().get(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    final  String json = result;
                    LogUtils.v(TAG, json);
                    if(!json.equals("")){
                        JSONArray jsonArry;
                        try {
                            // The body must be a JSON array whose first object has a "code"
                            // string; a parse failure only prints the stack trace.
                            jsonArry = new JSONArray(json);
                            JSONObject jsb=jsonArry.getJSONObject(0);
                            String codes = jsb.getString("code");
                            if(codes.equals("1")){
                                // Only code "1" leads to the reset request, and that request
                                // reuses the same phone, code and password.
                                getRegisterData(phone, securityCode, password);
                            }else if(codes.equals("-1")){
                                Toast.makeText(getApplicationContext(),"验证码错误",Toast.LENGTH_SHORT).show();
                                pbbar.setVisibility(View.GONE);
                            }else if(codes.equals("-2")){
                                Toast.makeText(getApplicationContext(),"验证码超时，请重新获取",Toast.LENGTH_SHORT).show();
                                pbbar.setVisibility(View.GONE);
                            }else if(codes.equals("0")){
                                Toast.makeText(getApplicationContext(),"输入正确的验证码",Toast.LENGTH_SHORT).show();
                                pbbar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failure only shows a toast and logs the exception; pbbar keeps its
                    // state.
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    LogUtils.e(TAG, ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /*
    重置密码接口
     */
    protected void getRegisterData(String phone,String securityCode,String password) {
        if(isConnection)
        {
            // The phone number and code travel as query parameters, while the new password goes in
            // the POST body.
            RequestParams mparams = new RequestParams(UrlHelper.URL_FINDSECRET);
            mparams.addQueryStringParameter("UserNameOrPhone", phone);
            mparams.addQueryStringParameter("ValidCode",securityCode);
            mparams.addBodyParameter("NewPwd",password);
            x.http().post(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    final  String json = result;
                    LogUtils.v(TAG, json);
                    if(!json.equals("")){
                        // The whole response body is compared, including the JSON double quotes,
                        // so the server must return exactly this quoted string.
                        if(json.equals("\"重置密码成功\"")){
                            // Success goes through handler message 13, which shows the toast and
                            // hides pbbar; the failure branches below do both directly.
                            Message msg = new Message();
                            msg.what = 13;
                            mhandler.sendMessage(msg);
                        }else if(json.equals("\"用户名或手机号不存在\"")){
                            Toast.makeText(getApplicationContext(), "手机号不存在，请注册！", Toast.LENGTH_SHORT).show();
                            pbbar.setVisibility(View.GONE);
                        }else if(json.equals("\"验证码错误\"")){
                            Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                            pbbar.setVisibility(View.GONE);
                        }else if(json.equals("\"验证码已超时，请重新获取\"")){
                            Toast.makeText(getApplicationContext(), "验证码已超时，请重新获取", Toast.LENGTH_SHORT).show();
                            pbbar.setVisibility(View.GONE);
                        }else if(json.equals("\"重置密码失败\"")){
                            Toast.makeText(getApplicationContext(), "重置密码失败", Toast.LENGTH_SHORT).show();
                            pbbar.setVisibility(View.GONE);
                        }
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    LogUtils.e(TAG, ex.toString());
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
                @Override
                public void onFinished() {

                }
            });
        }else{
            // Unlike the other request methods, this one tells the user when isConnection is
            // false.
            Toast.makeText(getApplicationContext(), "网络没连接", Toast.LENGTH_SHORT).show();
        }
    }
    /*
       * 获取验证码key
      */
    protected void getCodeKey(final String phone) {
        if(isConnection)
        {
            RequestParams mparams = new RequestParams(UrlHelper.URL_VERIFY);
            mparams.addQueryStringParameter("Phone", phone);
            // getkey=get marks this as the key request; getSecurityCodeData calls the same
            // URL_VERIFY with key in its place to have the code sent.
            mparams.addQueryStringParameter("getkey","get");
            x.http().get(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    final String json = result;
                    LogUtils.v(TAG, json);
                    if (!json.equals("")) {
                        try {
                            JSONArray jsonArry = new JSONArray(json);
                            JSONObject jsb = jsonArry.getJSONObject(0);
                            // The key is stored before the send request so that a later submit
                            // sends the same key with the code the user enters.
                            codekey = jsb.getString("key");
                            getSecurityCodeData(codekey, phone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty body only logs; no code is requested and the countdown keeps
                        // running.
                        LogUtils.v(TAG, "验证码key为空");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    LogUtils.e(TAG, ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }
    }

    /*
     获取验证码
    */
    protected void getSecurityCodeData(String key, String phone) {
        if(isConnection)
        {
            RequestParams mparams = new RequestParams(UrlHelper.URL_VERIFY);
            mparams.addQueryStringParameter("Phone", phone);
            // The key passed in is the one just stored in codekey by getCodeKey.
            mparams.addQueryStringParameter("key",key);
            x.http().get(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    final  String json = result;
                    LogUtils.e(TAG, json);
                    if(!json.equals("")){
                        JSONArray jsonArry;
                        try {
                            jsonArry = new JSONArray(json);
                            JSONObject jsb=jsonArry.getJSONObject(0);
                            String code = jsb.getString("code");
                            LogUtils.e(TAG, code);
                            // Only "1" and "-1" post a handler message (11 and 12), which then
                            // show a toast; other codes are only logged.
                            if(code.equals("1")){
                                Message msg = new Message();
                                msg.what = 11;
                                mhandler.sendMessage(msg);
                            }else if(code.equals("-1")){
                                Message msg = new Message();
                                msg.what = 12;
                                mhandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failure here leaves the countdown running, so the user can ask again only
                    // after timeEnd.
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    LogUtils.e(TAG, ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
