package com.raldero.scrapsquare.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MyCollect;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.MyPosts;
import com.raldero.scrapsquare.activitys.MyVote;
import com.raldero.scrapsquare.activitys.PersonalInfoActivity;
import com.raldero.scrapsquare.activitys.SettingActivity;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.view.ViewUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心
 */
@ContentView(R.layout.fragment_personal_center)
public class PersonalCenterFragment extends BaseFragment {
    private static final String TAG = PersonalCenterFragment.class.getSimpleName();
    @ViewInject(R.id.img_personal_center_icon)
    private CircleImageView circleImageView;

    @ViewInject(R.id.rl_personal_center_unlogin_state)
    private LinearLayout ll_unLogin;

    @ViewInject(R.id.rl_personal_center_login)
    private RelativeLayout rl_login;
    @ViewInject(R.id.rl_personal_center_icon)
    private RelativeLayout rl_icon;
    @ViewInject(R.id.rl_personal_center_setting)
    private RelativeLayout rl_setting;
    @ViewInject(R.id.rl_personal_center_message)
    private RelativeLayout rl_message;
    @ViewInject(R.id.rl_personal_center_vote)
    private RelativeLayout rl_vote;
    @ViewInject(R.id.rl_personal_center_post)
    private RelativeLayout rl_post;
    @ViewInject(R.id.rl_personal_center_favorites)
    private RelativeLayout rl_favourits;

    @ViewInject(R.id.rl_personal_center_login_state)
    private RelativeLayout rl_logined;
    @ViewInject(R.id.ll_personal_center_login_warnning)
    private LinearLayout ll_personal_center_unLogin;
    @ViewInject(R.id.ll_personal_conter_info)
    private LinearLayout ll_personal_conter_info;

    @ViewInject(R.id.tv_personal_center_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_personal_center_location)
    private TextView tv_location;
    @ViewInject(R.id.tv_personal_center_nickname)
    private TextView tv_nickName;
    @ViewInject(R.id.tv_personal_center_coin_count)
    private TextView tv_coin;
    @ViewInject(R.id.tv_personal_center_msgcount)
    private TextView tv_msgCount;

    private Handler handler;
    private DisplayImageOptions options;
    private String location;
    private String nickName;
    private String coinCount;
    private DbManager dbManager;
    private User user;
    private String iconUrl;
    private boolean loginState;

    public PersonalCenterFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regBroadCast();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The push count arrives as a String extra named messageCount and is shown as is.
            final String msg = intent.getStringExtra("messageCount");
            LogUtils.e(TAG, msg);
            // The handler was built in the constructor, so the badge update runs on the looper of
            // the thread that created the fragment.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tv_msgCount.setVisibility(View.VISIBLE);
                    tv_msgCount.setText(msg);
                }
            });
        }
    };

    // 注册广播

    private void regBroadCast() {
        IntentFilter filter = new IntentFilter("com.raldero.push");
        // Registered in onCreate and unregistered in onDetach, so the receiver is live for that
        // whole span.
        mContext.registerReceiver(receiver, filter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DbManager is set up here because getCacheData, called from onResume, needs it.
        dbManager = x.getDb(DBFactory.getDaoConfigInstance());
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shadows and image options are set once here, before the first onResume calls initView
        // with those options.
        initShadow(ll_personal_conter_info);
        initShadow(ll_personal_center_unLogin);
        initImageLoaderConfig();
    }

    private void initData() {

        // A stored push count is shown on entry, and an empty string means there is nothing to
        // show.
        String count = (String) SharedPreferenceUtils.get(mContext, "push", "");
        if (count != null && !TextUtils.isEmpty(count)) {
            tv_msgCount.setText(count);
        }

        user = this.getCacheData();
        // A cached user row means the user is logged in.
        if (user != null) {

            loginState = true;
            iconUrl = user.getUserIcon();
            // A nickname that is null, empty or the literal text "null" falls back to the user
            // name.
            if (user.getNickName() != null && !user.getNickName().equals("null") && !user.getNickName().equals("")) {
                nickName = user.getNickName();
            } else {
                nickName = user.getUserName();
            }

            location = user.getCityName();
            // The coin count gets the same check and shows "0" when missing.
            if (user.getCoinNum() != null && !user.getCoinNum().equals("null") && !user.getCoinNum().equals("")) {
                coinCount = user.getCoinNum();
            } else {
                coinCount = "0";
            }
            iconUrl = user.getUserIcon();
        } else {
            loginState = false;
        }

    }

    @Override
    public void onResume() {
        LogUtils.e(TAG, "onResume is running");
        // initData must run before initView, because initView only copies the fields initData
        // fills.
        initData();
        initView();
        // Exactly one of the logged-in and logged-out layouts is visible.
        if (loginState) {
            rl_logined.setVisibility(View.VISIBLE);
            ll_unLogin.setVisibility(View.GONE);
        } else {
            rl_logined.setVisibility(View.GONE);
            ll_unLogin.setVisibility(View.VISIBLE);
        }

        if (isConnection) {

            // 获取本地存储的用户修改信息
            Boolean change = (Boolean) SharedPreferenceUtils.get(mContext, "changeUserInfo", false);
            // 如果用户信息修改
            if (change) {
                // The edit is sent only when the changeUserInfo flag is set, a user row exists and
                // a city id is stored. Otherwise nothing is posted and the flag stays as it is.
                if (user != null) {
                    if (!TextUtils.isEmpty((String) SharedPreferenceUtils.get(mContext, "ADDRESS_CITY", ""))) {
                        RequestParams params = new RequestParams(UrlHelper.URL_CHANGE_USER);
                        params.addBodyParameter("userId", user.getUserId());
                        params.addBodyParameter("authcode", user.getAuthcode());
                        params.addBodyParameter("provinceId", (String) SharedPreferenceUtils.get(mContext, "ADDRESS_PROVINCE", ""));
                        params.addBodyParameter("cityId", (String) SharedPreferenceUtils.get(mContext, "ADDRESS_CITY", ""));
                        params.addBodyParameter("modelId", user.getModelId());
                        params.addBodyParameter("phoneNum", user.getPhoneNum());
                        Boolean changeUserIcon = (Boolean) SharedPreferenceUtils.get(mContext, "changeUserIcon", false);
                        if (changeUserIcon) {
                            params.addBodyParameter("userIcon", new File(user.getUserIcon().replace("file://", "")));
                        }
                        // The nickname is sent under the userName key.
                        params.addBodyParameter("userName", user.getNickName());
                        params.addBodyParameter("cityType", "1");
                        commitData(params);

                    }
                }

            }
        } else {
            // With no connection nothing is uploaded, and a pending change waits for a later
            // resume.
            Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
        super.onResume();
    }

    @Override
    public void initView() {
        tv_nickName.setText(nickName);
        tv_location.setText(location);
        tv_coin.setText(coinCount);
        // The badge is only hidden here. It becomes visible again only when a push broadcast
        // arrives.
        if (TextUtils.isEmpty((String) SharedPreferenceUtils.get(mContext, "push", ""))) {
            tv_msgCount.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(iconUrl, circleImageView, options);
    }


    public void initImageLoaderConfig() {

        // One default avatar covers loading, empty URI and failure, so a user without an icon
        // still shows a picture.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_defaultavatar_54dp)
                .showImageForEmptyUri(R.drawable.icon_defaultavatar_54dp)
                .showImageOnFail(R.drawable.icon_defaultavatar_54dp)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))

                .build();
    }

    public void initShadow(View v) {
        // r is 5dp in pixels and is passed for both axes, e.g. 10px at density 2.0. The shadow
        // radius is 0dp.
        int r = ViewUtils.dip2px(mContext, 5.0F);
        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x051D4800).setShadowRadius(ViewUtils.dip2px(mContext, 0)), v, r, r);
    }

    // 提交服务器数据
    public void commitData(RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, result);
                // The flags are cleared only on success. An error or cancel leaves them set, so the
                // next onResume sends the same edit again.
                SharedPreferenceUtils.put(mContext, "changeUserInfo", false);
                SharedPreferenceUtils.put(mContext, "changeUserIcon", false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.rl_personal_center_login,
                    R.id.rl_personal_center_icon,
                    R.id.rl_personal_center_setting,
                    R.id.rl_personal_center_message,
                    R.id.rl_personal_center_vote,
                    R.id.rl_personal_center_post,
                    R.id.rl_personal_center_favorites
            })
    private void onButtonClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_personal_center_setting:
                intent.setClass(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_personal_center_login:
                intent.setClass(mContext, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_personal_center_icon:
                intent.setClass(mContext, PersonalInfoActivity.class);
                // This is null when no user row exists, so PersonalInfoActivity can receive no
                // user.
                intent.putExtra("user", user);
                startActivity(intent);
                break;
            case R.id.rl_personal_center_message:
                intent.setClass(mContext, MyNews.class);
                // Opening messages clears the stored count and hides the badge, so it stays hidden
                // on the next onResume.
                startActivity(intent);
                SharedPreferenceUtils.put(mContext, "push", "");
                tv_msgCount.setVisibility(View.GONE);
                break;
            case R.id.rl_personal_center_vote:
                intent.setClass(mContext, MyVote.class);
                startActivity(intent);
                break;
            case R.id.rl_personal_center_post:
                intent.setClass(mContext, MyPosts.class);
                startActivity(intent);
                break;
            case R.id.rl_personal_center_favorites:

                intent.setClass(mContext, MyCollect.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Returns null both when the table is empty and when the query throws, and either case is
     * treated as logged out.
     */
    private User getCacheData() {
        User user = null;
        try {
            user = dbManager.selector(User.class).findFirst();
        } catch (DbException e) {
        }
        return user;
    }

    @Override
    public void onDetach() {
        // Pairs with regBroadCast in onCreate.
        mContext.unregisterReceiver(receiver);
        super.onDetach();
    }
}
