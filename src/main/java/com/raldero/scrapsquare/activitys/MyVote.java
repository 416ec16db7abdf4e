/*
 * Shows the signed-in user's vote list with pull-to-refresh and load-more paging, under a header
 * with the user's avatar, name, coin count and saved city. The user is the first User row in the
 * local xUtils database, and without one onResume sends the user to LoginActivity. onRefresh and
 * onLoad wait 2000 ms, set pageNUM and loadmore, and call getData to post the request. A reply
 * with ret "1" is parsed into myVoteListBean and passed to mhandler as message 10, which replaces
 * or extends all_data and rebinds the adapter. Message 11 removes a swiped-away row, and message
 * 301 updates the coin count.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.MyVoteAdapter;
import com.raldero.scrapsquare.bean.MyVoteBean;
import com.raldero.scrapsquare.bean.MyVoteListBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.swipenenulistView.SwipeMenu;
import com.raldero.scrapsquare.swipenenulistView.SwipeMenuCreator;
import com.raldero.scrapsquare.swipenenulistView.SwipeMenuItem;
import com.raldero.scrapsquare.swipenenulistView.SwipeMenuListView;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UserInfo;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.my_vote)
public class MyVote extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private static final String TAG = MyVote.class.getSimpleName();
    @ViewInject(R.id.title_bar_left_menu)
    private ImageView title_bar_left_menu;
    @ViewInject(R.id.user_head_pic)
    private CircleImageView user_head_pic;
    private DisplayImageOptions options;
    private ImageLoader imageloader;
    @ViewInject(R.id.user_name)
    private TextView user_name;
    @ViewInject(R.id.apart_car_money)
    private TextView apart_car_money;
    @ViewInject(R.id.title_name)
    private TextView title_name;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.lv)
    private SwipeMenuListView lv;
    /* 上拉加载更多 下拉刷新 有动画 */
    @ViewInject(R.id.swipe_container)
    private RefreshLayout swipeLayout;
    @ViewInject(R.id.no_content_pic)
    private ImageView no_content_pic;

    /**
     * Row index picked in the swipe menu; it is stored before delData runs so that message 11
     * knows which entry of all_data to remove.
     */
    private int delposition = 0;
    /* 删除Item事件监听 */
    SwipeMenuListView.OnMenuItemClickListener onmenuitemclicklistener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The creator adds only the delete item, so menu index 0 is always the delete button.
            switch (index) {
                case 0:
                    delposition = position;
                    // delData ignores its argument and only queues message 11, so the row is
                    // removed from the local list on the handler's thread.
                    delData("");
                    break;
            }
            return false;
        }
    };
    /* 创建Item Menu监听 */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC3, 0x58, 0x58)));
            deleteItem.setWidth(DensityUtils.dp2px(getApplicationContext(), 90));

            deleteItem.setTitle("删除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            // Only deleteItem is added to the menu, so each row offers a single button at index 0.
            menu.addMenuItem(deleteItem);
        }
    };
    private MyVoteListBean myVoteListBean;
    private DbManager dbManager;
    private User user;

    private AdapterView.OnItemClickListener OnItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
    /**
     * Page to request next: onRefresh resets it to 1, onLoad raises it, and a failed load-more
     * lowers it again.
     */
    private int pageNUM = 1;
    private String pageSize = "10";
    /**
     * Stays true until some page returns at least one vote; after that the nothing and
     * disconnection pictures are no longer shown, so a later failure leaves the visible list in
     * place.
     */
    private boolean is_first_ui = true;
    /**
     * Null until the first non-empty page; after that a refresh replaces it with the new page and
     * a load-more extends it.
     */
    private List<MyVoteBean> all_data = null;
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 10 follows a reply whose ret is "1". With loadmore set, the page is
                // appended (for example, 10 rows shown plus 10 new gives 20); otherwise the new
                // page becomes the whole list. An empty page keeps the old rows and shows the
                // nothing picture only before any data has appeared.
                case 10:
                    if (myVoteListBean != null) {
                        if (myVoteListBean.getVoteList().size() > 0) {
                            is_first_ui = false;
                            if (loadmore) {
                                loadmore = false;
                                if (all_data == null) {
                                    all_data = new ArrayList<MyVoteBean>();
                                }
                                all_data.addAll(myVoteListBean.getVoteList());
                                setAdapter();
                            } else {
                                all_data = myVoteListBean.getVoteList();
                                setAdapter();
                            }
                        } else {
                            if (is_first_ui) {
                                no_content_pic.setClickable(false);
                                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
                                no_content_pic.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        all_data.clear();
                        setAdapter();
                    }
                    // Cleared on every path so that the next reply is not treated as an append.
                    loadmore = false;
                    break;
                case 11:
                    // Removes the row chosen in the swipe menu and notifies the existing adapter
                    // instead of rebuilding it.
                    all_data.remove(delposition);
                    myVoteAdapter.notifyDataSetChanged();
                    break;
                // 301 carries the coin count as a String in msg.obj; a null value shows 0.
                // mhandler is handed to UserInfo.getUserInfo, so messages can also arrive from
                // there.
                case 301:
                    String money_num = (String) msg.obj;
                    if (money_num != null) {
                        apart_car_money.setText(money_num);
                    } else {
                        apart_car_money.setText("0");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private MyVoteAdapter myVoteAdapter;
    private boolean loadmore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 监听菜单选中事件 */
        lv.setOnItemClickListener(OnItemListener);
        lv.setMenuCreator(creator);
        lv.setOnMenuItemClickListener(onmenuitemclicklistener);
        // The database handle must exist before getCacheData reads the user from it.
        dbManager = x.getDb(daoConfig);
        getCacheData();
        imageloader = ImageLoader.getInstance();
        // Shows the default avatar while loading, on failure and for an empty URI; caches in
        // memory and on disk; fades in over 200 ms.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp).showImageOnFail(R.drawable.icon_defaultavatar_44dp).showImageOnLoading(R.drawable.icon_defaultavatar_44dp).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(200)).build();
    }

    /**
     * Reads the first stored User. A DbException leaves user null, which onResume treats as not
     * signed in. When a user exists, UserInfo.getUserInfo receives mhandler so it can post results
     * back to this screen.
     */
    private void getCacheData() {
        try {
            user = dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (user != null) {
            UserInfo.getUserInfo(user.getUserId(), user.getAuthcode(), mhandler, getApplicationContext(), dbManager);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (user == null) {// 没有登录的用户：先去登录
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            // Returning here skips the rest of the method, which reads fields of user.
            return;
        }
        setListener();
        // Posted so the spinner starts after the layout is ready; the Thread only serves as a
        // Runnable and is never started.
        swipeLayout.post(new Thread(new Runnable() {
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        if (user.getUserIcon() != null) {
            imageloader.displayImage(user.getUserIcon(), user_head_pic, options);
        } else {
            imageloader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp, user_head_pic, options);
        }
        if (user.getUserName() != null) {
            user_name.setText(user.getUserName());
        }
        if (user.getCoinNum() != null) {
            apart_car_money.setText(user.getCoinNum());
        } else {
            apart_car_money.setText("0");
        }
        // City saved under ADDRESS_CITY, or 北京 when none is stored.
        String current_address = (String) SharedPreferenceUtils.get(getApplicationContext(), "ADDRESS_CITY", "北京");
        address.setText(current_address);
        // Every resume reloads from page 1, so coming back to this screen refreshes the list.
        onRefresh();
    }

    protected void delData(String areaID) {
        Message msg = new Message();
        msg.what = 11;
        mhandler.sendMessage(msg);
    }

    private void getData() {
        // Without a network no request is sent; before any data has shown, a clickable
        // disconnection picture offers a retry.
        if (SystemUtils.checkNet(this)) {
            no_content_pic.setVisibility(View.GONE);
            RequestParams mparams = new RequestParams(UrlHelper.URL_MY_VOTE);
            mparams.addQueryStringParameter("userId", user.getUserId());
            mparams.addQueryStringParameter("authcode", user.getAuthcode());
            // pageNUM is sent as text; for example, pageNum=2 with pageSize=10 asks for the second
            // block of ten votes.
            mparams.addQueryStringParameter("pageNum", pageNUM + "");
            mparams.addQueryStringParameter("pageSize", pageSize);
            x.http().post(mparams, new CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    if (loadmore) {// 加载更多失败：下次重新请求这一页
                        loadmore = false;
                        // For example, onLoad raised pageNUM from 1 to 2; this failure sets it
                        // back to 1, so the next load asks for page 2 again.
                        pageNUM--;
                    }
                    if (is_first_ui) {
                        no_content_pic.setClickable(true);
                        no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                        no_content_pic.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinished() {

                }
                @Override
                public void onSuccess(String result) {
                    String json = result;
                    // An empty body is ignored and leaves the screen unchanged.
                    if (!json.equals("")) {
                        Gson g = new Gson();
                        myVoteListBean = g.fromJson(json, MyVoteListBean.class);
                        // Only ret "1" reaches the handler; any other ret is shown like a network
                        // failure while nothing has been displayed yet.
                        if (myVoteListBean.getRet().equals("1")) {
                            Message msg = new Message();
                            msg.what = 10;
                            mhandler.sendMessage(msg);
                        } else {
                            if (is_first_ui) {
                                no_content_pic.setClickable(true);
                                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                                no_content_pic.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        } else {
            if (is_first_ui) {
                no_content_pic.setClickable(true);
                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                no_content_pic.setVisibility(View.VISIBLE);
            }
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.title_bar_left_menu, R.id.no_content_pic})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_menu:
                finish();
                break;
            // Tapping the disconnection picture hides it, starts the spinner and retries from page
            // 1.
            case R.id.no_content_pic:
                no_content_pic.setVisibility(View.GONE);
                swipeLayout.post(new Thread(new Runnable() {
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }));
                onRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * The first call creates the adapter. Later calls pass all_data again because a refresh may
     * have replaced it with a new list.
     */
    protected void setAdapter() {
        if (myVoteAdapter == null) {
            myVoteAdapter = new MyVoteAdapter(
                    getApplicationContext(), all_data);
            lv.setAdapter(myVoteAdapter);
        } else {
            myVoteAdapter.setData(all_data);
            myVoteAdapter.notifyDataSetChanged();
        }
    }

    private void setListener() {

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }

    @Override
    public void onRefresh() {

        // After 2000 ms, page 1 is requested as a fresh list; the spinner stops right after the
        // request is sent, not when the reply arrives.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                //自动刷新
                pageNUM = 1;
                loadmore = false;
                getData();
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
                // Next page. loadmore is set once the request has been sent, and message 10 or
                // onError reads it when the reply comes back.
                pageNUM += 1;
                getData();
                loadmore = true;
            }
        }, 2000);
    }
}
