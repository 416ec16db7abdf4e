/*
 * Shows the logged-in user's daily sign-in page: avatar, name, coin balance, days signed and coins
 * earned today, plus a sign-in button. On each resume the user is loaded from the local xUtils
 * database, or the screen sends the user to login. Labels are filled from cached preferences, then
 * the sign-in status is fetched from the server. Server replies are parsed with Gson into fields
 * and handed to mhandler as message 10 (status) or 11 (after signing). mhandler updates the views,
 * saves the coin count to the database and caches day counts in preferences. The request methods
 * read user, so they must only run after getCacheData has found one.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.GetSignAddOilBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.UserInfo;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.sign_add_oil)
public class SignAddOil extends BaseActivity {
    private static final String TAG = SignAddOil.class.getSimpleName();

    @ViewInject(R.id.title_bar_right_menu)
    private ImageView title_bar_right_menu;
    @ViewInject(R.id.title_bar_left_menu)
    private ImageView title_bar_left_menu;
    @ViewInject(R.id.user_name)
    private TextView user_name;
    @ViewInject(R.id.apart_money)
    private TextView apart_money;
    @ViewInject(R.id.convert_gift)
    private TextView convert_gift;

    @ViewInject(R.id.user_head_pic)
    private CircleImageView user_head_pic;
    @ViewInject(R.id.submit_btn)
    private TextView submit_btn;
    @ViewInject(R.id.sign_days)
    private TextView sign_days;
    @ViewInject(R.id.each_get_money)
    private TextView each_get_money;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DbManager dbManager;
    private User user;
    private boolean is_login = false;
    /**
     * Latest status reply; stays null until the first status request succeeds, which the submit
     * check relies on.
     */
    private GetSignAddOilBean getSignData;
    /**
     * Reply to the sign-in request, read only by the handler's case 11.
     */
    private GetSignAddOilBean sentSignData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFlags replaces the paint's whole flag set rather than adding to it, so only the
        // underline flag is set afterwards.
        convert_gift.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        imageLoader = ImageLoader.getInstance();
        // The same placeholder is used for an empty URL, a failed load and while loading. Images
        // are cached in memory and on disk, sampled down by whole factors, and faded in over 200
        // ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .showImageOnLoading(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(200)).build();
        dbManager = x.getDb(daoConfig);
        // Kept as a field, but onButtonClick reads the preference again into a local, so a login
        // made elsewhere is seen on the next tap.
        is_login = (boolean) SharedPreferenceUtils.get(
                getApplicationContext(), "LOGIN_STATE", false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must come first: every step below, and the network request, reads user.
        getCacheData();
        if (user == null) {// 本地没有用户，先登录
            startActivity(new Intent(this, LoginActivity.class));
            // Returning here stops the null user from reaching the label and request code below.
            finish();
            return;
        }
        if (user.getUserIcon() != null) {
            imageLoader.displayImage(user.getUserIcon(), user_head_pic, options);
        }
        if (user.getNickName() != null) {
            user_name.setText(user.getNickName());
        } else {
            user_name.setText(user.getUserName());
        }
        // A missing coin count is shown as 0 rather than "null".
        if (user.getCoinNum() != null) {
            apart_money.setText("拆车币：" + user.getCoinNum());
        } else {
            apart_money.setText("拆车币：0");
        }
        // Values saved by earlier handler runs give the labels something to show before the
        // network replies; before the first save they default to empty strings.
        String sign_Day = (String) SharedPreferenceUtils.get(
                getApplicationContext(), "SIGN_DAY", "");
        String current_day_money = (String) SharedPreferenceUtils.get(
                getApplicationContext(), "CURRENT_DAY_MONEY", "");
        each_get_money.setText("您已获得" + current_day_money + "个拆车币");
        sign_days.setText(sign_Day);
        getSignData();
    }

    // 获取签到数据
    private void getSignData() {
        // When there is no connection, nothing is sent and no message is shown, so the labels keep
        // their cached values.
        if (isConnection) {
            RequestParams mparams = new RequestParams(UrlHelper.URL_SIGN_ADD_OIL_PATH);
            mparams.addQueryStringParameter("userId", user.getUserId());
            mparams.addQueryStringParameter("authcode", user.getAuthcode());
            x.http().post(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(SignAddOil.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    String json = result;
                    // An empty body is dropped silently; only a non-empty reply is parsed and
                    // passed to the handler as message 10.
                    if (!json.equals("")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<GetSignAddOilBean>() {
                        }.getType();
                        getSignData = gson.fromJson(json, type);
                        Message msg = new Message();
                        msg.what = 10;
                        mhandler.sendMessage(msg);
                    }
                }
            });
        }

    }

    private void getCacheData() {
        // 取缓存数据
        try {
            // Takes the first stored User row; the table is treated as holding at most one
            // logged-in user.
            user = dbManager.selector(User.class).findFirst();
        } catch (DbException e) {
            Toast.makeText(this, "未找到~~", Toast.LENGTH_SHORT).show();
        }
        if (user != null) {
            // Also passes mhandler, so the coin label can be updated later through case 301.
            UserInfo.getUserInfo(user.getUserId(), user.getAuthcode(), mhandler,
                    getApplicationContext(), dbManager);
        }

    }

    /**
     * Built while the activity is constructed, so it posts to the main thread's looper, where
     * touching the views is allowed.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String money_num = null;
            switch (msg.what) {
                // Expects the coin count as a String in msg.obj; a null value is shown as 0.
                case 301:
                    money_num = (String) msg.obj;
                    if (money_num != null) {
                        apart_money.setText("拆车币：" + money_num);
                    } else {
                        apart_money.setText("拆车币：0");
                    }
                    break;

                case 10:
                    // Copies the server coin count into the stored user so the next getCacheData
                    // starts with it.
                    if (getSignData.getCoinNum() != null) {
                        apart_money.setText("拆车币：" + getSignData.getCoinNum());
                        try {
                            user.setCoinNum(getSignData.getCoinNum() + "");
                            dbManager.saveOrUpdate(user);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (getSignData.getDayNum() != null) {
                        sign_days.setText(getSignData.getDayNum() + "");
                    }
                    // Written even when dayNum is null, in which case the string concatenation
                    // stores "null".
                    SharedPreferenceUtils.put(getApplicationContext(),
                            "SIGN_DAY", getSignData.getDayNum() + "");
                    if (getSignData.getTodayCoinNum() != null) {
                        each_get_money.setText("您已获得"
                                + getSignData.getTodayCoinNum() + "个拆车币");
                        SharedPreferenceUtils.put(getApplicationContext(),
                                "CURRENT_DAY_MONEY",
                                getSignData.getTodayCoinNum() + "");
                    }
                    // The gray background marks today as already signed; otherwise the selector
                    // background makes the button look pressable again.
                    if (getSignData.isIfSign()) {
                        submit_btn.setBackgroundColor(getResources().getColor(
                                R.color.gray_colors));
                    } else {
                        submit_btn.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.submit_background_selector));
                    }

                    // Refreshes the user's details after each status reply; results arrive back
                    // here as message 301.
                    UserInfo.getUserInfo(user.getUserId(), user.getAuthcode(),
                            mhandler, getApplicationContext(), dbManager);
                    break;

                case 11:
                    // Same coin and day handling as case 10, but today's coins are not written to
                    // CURRENT_DAY_MONEY here.
                    if (sentSignData.getCoinNum() != null) {
                        apart_money.setText("拆车币：" + sentSignData.getCoinNum());
                        try {
                            user.setCoinNum(sentSignData.getCoinNum() + "");
                            dbManager.saveOrUpdate(user);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (sentSignData.getDayNum() != null) {
                        sign_days.setText(sentSignData.getDayNum() + "");
                    }
                    if (sentSignData.getTodayCoinNum() != null) {
                        each_get_money.setText("您已获得"
                                + sentSignData.getTodayCoinNum() + "个拆车币");
                    }
                    SharedPreferenceUtils.put(getApplicationContext(),
                            "SIGN_DAY", sentSignData.getDayNum() + "");
                    // Always grays the button after a sign-in reply, whatever the reply says.
                    submit_btn.setBackgroundColor(getResources().getColor(
                            R.color.gray_colors));
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * 点击事件
     */
    @Event(value = {R.id.title_bar_right_menu, R.id.title_bar_left_menu,
            R.id.user_head_pic, R.id.submit_btn, R.id.convert_gift}, type = View.OnClickListener.class)
    private void onButtonClick(View view) {
        Intent intent = new Intent();
        boolean is_login = (boolean) SharedPreferenceUtils.get(
                getApplicationContext(), "LOGIN_STATE", false);
        switch (view.getId()) {
            case R.id.title_bar_left_menu:
                finish();
                break;

            case R.id.title_bar_right_menu:
                // Logged-in users go to MyNews, others to LoginActivity.
                if (is_login) {
                    intent.setClass(getApplicationContext(), MyNews.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.user_head_pic:
                intent.setClass(getApplicationContext(), MainActivity.class);
                // The "UI_ID" extra with value "POSTSCLASS" tells MainActivity which view to open.
                intent.putExtra("UI_ID", "POSTSCLASS");
                startActivity(intent);
                break;

            case R.id.submit_btn:
                // A tap before the status request has answered (getSignData null) still sends a
                // sign-in; only a loaded status that says signed blocks it.
                if (getSignData != null && getSignData.isIfSign()) {
                    Toast.makeText(SignAddOil.this, "您已签到", Toast.LENGTH_SHORT).show();
                } else {
                    sentSignData();
                }

                break;
            case R.id.convert_gift:
                intent.setClass(this, IntegrationConvert.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 签到数据上传
    private void sentSignData() {
        // Needs a non-null user, which onResume ensures before the button can be tapped.
        if (isConnection) {
            RequestParams mparams = new RequestParams(UrlHelper.URL_SENT_SIGN_PATH);
            mparams.addQueryStringParameter("userId", user.getUserId());
            mparams.addQueryStringParameter("authcode", user.getAuthcode());
            x.http().post(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(SignAddOil.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    String json = result;
                    // Unlike the status request, an empty body here shows the failure toast.
                    if (!json.equals("")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<GetSignAddOilBean>() {
                        }.getType();
                        sentSignData = gson.fromJson(json, type);
                        Message msg = new Message();
                        msg.what = 11;
                        mhandler.sendMessage(msg);
                    } else {
                        Toast.makeText(SignAddOil.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

}
