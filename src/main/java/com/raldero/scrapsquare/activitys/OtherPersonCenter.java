/*
 * Shows another user's profile header and that user's posts, with pull-to-refresh and load-more
 * paging. onResume reads the user id from the USER_ID extra and calls onRefresh. onRefresh and
 * onLoad wait 2000 ms, set pageNUM, and call getOtherPostsData to post the request. A non-empty
 * reply is parsed into otherPeopleCenterBean and sent to mhandler as message 10, which appends its
 * notes to all_data, fills the header and rebinds the list. Tapping a post opens PostsDetail with
 * that post's id.
 */
package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.OtherPersonCenterAdapter;
import com.raldero.scrapsquare.bean.OtherPeopleCenterBean;
import com.raldero.scrapsquare.bean.PostsBean;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.other_person_center)
public class OtherPersonCenter extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private static final String TAG = OtherPersonCenter.class.getSimpleName();
    @ViewInject(R.id.title_bar_left_menu)
    private ImageView title_bar_left_menu;
    @ViewInject(R.id.user_head_pic)
    private CircleImageView user_head_pic;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    @ViewInject(R.id.user_name)
    private TextView user_name;
    @ViewInject(R.id.apart_car_money)
    private TextView apart_car_money;
    @ViewInject(R.id.title_name)
    private TextView title_name;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.lv)
    private ListView lv;
    private OtherPersonCenterAdapter otherPersonAdapter;
    /* 上拉加载更多 下拉刷新 有动画 */
    @ViewInject(R.id.swipe_container)
    private RefreshLayout swipeLayout;
    /**
     * The user whose center is shown; it is read from the USER_ID extra on every resume and sent
     * as userId.
     */
    private String userID = "";

    private int pageNUM = 1;
    private String pageSize = "10";
    private OtherPeopleCenterBean otherPeopleCenterBean;

    /**
     * The row position indexes all_data directly; for example, the third row sends
     * all_data.get(2).getId() as NOTE_ID.
     */
    public android.widget.AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(OtherPersonCenter.this, PostsDetail.class);
            intent.putExtra("NOTE_ID", all_data.get(position).getId());
            startActivity(intent);
        }
    };
    /**
     * Created once and only cleared or appended, never reassigned, so the list given to the
     * adapter and the one read by item clicks are the same object.
     */
    private List<PostsBean> all_data = new ArrayList<PostsBean>();
    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Every reply appends its notes, and onRefresh clears all_data when it sends page
                // 1. For example, 10 posts shown plus a load-more page of 10 gives 20.
                case 10:
                    if (otherPeopleCenterBean != null) {
                        if (otherPeopleCenterBean.getNoteList() != null) {
                            for (int i = 0; i < otherPeopleCenterBean.getNoteList().size(); i++) {
                                all_data.add(otherPeopleCenterBean.getNoteList().get(i));
                            }
                            // During load-more the adapter already exists, so a notify is enough.
                            if (loadmore) {
                                loadmore = false;
                                otherPersonAdapter.notifyDataSetChanged();
                            } else {
                                setAdapter();
                            }
                        } else {
                            setAdapter();
                        }
                        if (otherPeopleCenterBean.getUserIcon() != null) {
                            imageLoader.displayImage(otherPeopleCenterBean.getUserIcon(), user_head_pic, options);
                        } else {
                            imageLoader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp, user_head_pic, options);
                        }
                        if (otherPeopleCenterBean.getUserName() != null) {
                            user_name.setText(otherPeopleCenterBean.getUserName());
                            // The title is the name followed by 的个人中心; without a name a generic
                            // title is used.
                            title_name.setText(otherPeopleCenterBean.getUserName()+"的个人中心");
                        } else {
                            user_name.setText("");
                            title_name.setText("他人的个人中心");
                        }
                        // An empty city falls back to 北京, and an empty score falls back to 0.
                        if (!otherPeopleCenterBean.getCityName().equals("")) {
                            address.setText(otherPeopleCenterBean.getCityName());
                        } else {
                            address.setText("北京");
                        }
                        if (!otherPeopleCenterBean.getScore().equals("")) {
                            apart_car_money.setText(otherPeopleCenterBean.getScore());
                        } else {
                            apart_car_money.setText("0");
                        }
                    } else {
                        all_data.clear();
                        setAdapter();
                    }
                    // Runs on every message 10, so the list is refreshed even when a branch above
                    // has already done so.
                    setAdapter();
                    break;
                default:
                    break;
            }
        }
    };
    private boolean loadmore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // Shows the default avatar while loading, on failure and for an empty URI; caches in
        // memory and on disk; fades in over 200 ms.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp).showImageOnFail(R.drawable.icon_defaultavatar_44dp)
                .showImageOnLoading(R.drawable.icon_defaultavatar_44dp).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(200)).build();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, before onRefresh schedules the request that sends it.
        userID = getIntent().getStringExtra("USER_ID");
        setListener();
        swipeLayout.post(new Thread(new Runnable() {
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        onRefresh();

        lv.setOnItemClickListener(onItemClickListener);
    }

    private void getOtherPostsData() {
        // When isConnection is false, no request is sent and nothing is shown to the user.
        if (isConnection) {
            RequestParams mparams = new RequestParams(UrlHelper.URL_OTHER_PERSON_CENTER);
            mparams.addQueryStringParameter("userId", userID);
            mparams.addQueryStringParameter("pageNum", pageNUM+"");
            mparams.addQueryStringParameter("pageSize", pageSize);
            x.http().post(mparams, new CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failure only shows a toast; pageNUM and loadmore keep their values.
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    String json = result;
                    // Any non-empty body is parsed and passed to the handler, whatever its
                    // content.
                    if (!json.equals("")) {
                        Gson g = new Gson();
                        otherPeopleCenterBean = g.fromJson(json, OtherPeopleCenterBean.class);
                        Message msg = new Message();
                        msg.what = 10;
                        mhandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.title_bar_left_menu)
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_menu:
                finish();
                break;
            default:
                break;
        }
    }

    protected void setAdapter() {
        if (otherPersonAdapter == null) {
            // The adapter gets the list, a source tag and mhandler. Later calls only notify it,
            // and all_data is never passed again.
            otherPersonAdapter = new OtherPersonCenterAdapter(getApplicationContext(), all_data,"ONTHERPENPLECENTER",mhandler);
            lv.setAdapter(otherPersonAdapter);
        } else {
            otherPersonAdapter.notifyDataSetChanged();
        }
    }

    private void setListener() {

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }

    @Override
    public void onRefresh() {

        // After 2000 ms this resets to page 1, sends the request, then clears all_data and
        // rebinds; message 10 later appends the page-1 posts. loadmore is not reset here.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //自动刷新
                pageNUM = 1;
                getOtherPostsData();
                all_data.clear();
                setAdapter();
                swipeLayout.setRefreshing(false);

            }
        }, 2000);
    }

    @Override
    public void onLoad() {

        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //加载
                swipeLayout.setLoading(false);
                // Next page. loadmore is set once the request has been sent, so message 10 can
                // tell an append from a refresh.
                pageNUM += 1;
                getOtherPostsData();
                loadmore = true;
            }
        }, 2000);
    }


}
