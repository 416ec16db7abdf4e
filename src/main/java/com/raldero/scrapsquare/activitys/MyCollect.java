/*
 * Shows the signed-in user's collected items in one swipe-menu list with two tabs: collected car
 * entries (isCarType true) and collected posts. onCreate wires up the list and reads the cached
 * User from the local database. onResume sends users without one to LoginActivity, then fills the
 * header and schedules a refresh. onRefresh and onLoad call getApartCarData or getPostsData after
 * a 2000 ms delay, and the HTTP callbacks send codes to mhandler, which merges each page into
 * all_car_type_data or all_data and rebuilds the adapter. Swiping a row offers a delete button
 * that calls delData; once the server confirms, the row saved in delposition is removed.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.MyCollectCarTypeAdapter;
import com.raldero.scrapsquare.adapter.OtherPersonCenterAdapter;
import com.raldero.scrapsquare.bean.ApartCarListBean;
import com.raldero.scrapsquare.bean.MyPostListBean;
import com.raldero.scrapsquare.bean.PostsBean;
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
 * 我的收藏界面
 *
 */
@ContentView(R.layout.my_collect)
public class MyCollect extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private static final String TAG = MyCollect.class.getSimpleName();
    @ViewInject(R.id.title_bar_left_menu)
    private ImageView title_bar_left_menu;
    @ViewInject(R.id.title_name)
    private TextView title_name;
    @ViewInject(R.id.no_content_pic)
    private ImageView no_content_pic;
    @ViewInject(R.id.rb_dismantling_tab1)
    private RadioButton rb_left;
    @ViewInject(R.id.rb_dismantling_tab2)
    private RadioButton rb_right;
    @ViewInject(R.id.rl_dismantling_tab1)
    private RelativeLayout rl_left;
    @ViewInject(R.id.rl_dismantling_tab2)
    private RelativeLayout rl_right;
    @ViewInject(R.id.lv)
    private SwipeMenuListView lv;
    @ViewInject(R.id.apart_car_money)
    private TextView apart_car_money;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.user_head_pic)
    private CircleImageView user_head_pic;
    @ViewInject(R.id.user_name)
    private TextView user_name;
    @ViewInject(R.id.swipe_container)
    private RefreshLayout swipeLayout;
    /**
     * Opened in onCreate from the inherited daoConfig; getCacheData reads the stored User through
     * it.
     */
    private DbManager dbManager;
    /**
     * Set once by getCacheData and stays null when no User row exists or the query throws;
     * onResume then redirects to login before any field of it is read.
     */
    private User user;
    /**
     * Always the adapter from the most recent setAdapter call; handler code 11 notifies this one
     * after removing a row.
     */
    private OtherPersonCenterAdapter otherPersonAdapter;
    /**
     * Last parsed posts response, written in the network callback and read by handler code 10.
     */
    private MyPostListBean myPostListBean;
    /**
     * Last parsed car-entry response, written in the network callback and read by handler code 13.
     */
    private ApartCarListBean apartCarListBean;
    private MyCollectCarTypeAdapter myCollectCarTypeAdapter;
    /**
     * Row index captured when the delete button is tapped and read later by handler code 11 or 14
     * once the server confirms; a second delete before that reply arrives overwrites it.
     */
    private int delposition = 0;// 存储删除的position
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Builds the same single-item swipe menu for every row; as the only item it gets index 0, the
     * case onMenuItemClick treats as delete.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {

            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());

            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC3, 0x58,
                    0x58)));
            // Width is given in dp and converted to pixels, so the button keeps the same physical
            // size on screens of different density.
            deleteItem.setWidth(DensityUtils.dp2px(getApplicationContext(), 90));
            deleteItem.setTitle("删除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views such as lv are used right after super.onCreate, so they must already
        // be bound when it returns.
        super.onCreate(savedInstanceState);
        lv.setOnItemClickListener(OnItemListener);
        lv.setMenuCreator(creator);//给每个item添加菜单
        lv.setOnMenuItemClickListener(onmenuitemclicklistener);//给每个item菜单添加点击事件
        // The database must be opened before getCacheData, which queries it for the User.
        dbManager = x.getDb(daoConfig);
        getCacheData();
        //初始化image-loader图片加载
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
                .showImageOnFail(R.drawable.icon_defaultavatar_44dp)
                .showImageOnLoading(R.drawable.icon_defaultavatar_44dp)
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
                .displayer(new FadeInBitmapDisplayer(200))// 是否图片加载好后渐入的动画时间
                .build();
    }

    /**
     * 某个Item被点击了
     */
    SwipeMenuListView.OnMenuItemClickListener onmenuitemclicklistener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Index 0 is the delete item from creator. position indexes straight into the list
            // chosen by isCarType. Car rows are deleted by getId, post rows by getCollectId.
            switch (index) {
                case 0:
                    // Saved because the row is removed only later, when the asynchronous delete
                    // reply reaches mhandler.
                    delposition = position;
                    if (isCarType) {
                        delData(all_car_type_data.get(position).getId());
                    } else {
                        delData(all_data.get(position).getCollectId());
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Reads the first User row from the local database. If one exists, UserInfo.getUserInfo is
     * also given mhandler, whose code 301 writes a String into apart_car_money.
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
        // The return is needed because everything below dereferences user.
        if (user == null) {// 没有登录的用户：先去登录
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }
        // Each return to the screen resets to the car tab. The radio buttons are set to match,
        // because the list content follows isCarType, not the buttons.
        isCarType = true;// 每次进来，首先显示是拆车
        rb_left.setChecked(true);
        rb_right.setChecked(false);
        // Listeners are attached here, after the login check, so refresh and load callbacks only
        // become active once a user is known.
        setListener();
        // The Thread object is used only as a Runnable: post queues its run on the UI thread and
        // no new thread starts. The spinner shows at once, while the real load waits inside
        // onRefresh.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        if (user.getUserIcon() != null) {
            imageLoader.displayImage(user.getUserIcon(), user_head_pic, options);
        } else {
            imageLoader.displayImage("drawable://" + R.drawable.icon_defaultavatar_44dp, user_head_pic, options);
        }
        if (user.getUserName() != null) {
            user_name.setText(user.getUserName());
        }
        // A missing coin count shows 0; handler code 301 can overwrite it later.
        if (user.getCoinNum() != null) {
            apart_car_money.setText(user.getCoinNum());
        } else {
            apart_car_money.setText("0");
        }
        // Falls back to 北京 when no city has been saved under ADDRESS_CITY.
        String current_address = (String) SharedPreferenceUtils.get(getApplicationContext(), "ADDRESS_CITY", "北京");
        address.setText(current_address);
        // Schedules page 1 for the current tab; the request itself goes out 2000 ms later.
        onRefresh();
    }

    private AdapterView.OnItemClickListener OnItemListener = new AdapterView.OnItemClickListener() {

        // position indexes into the list selected by isCarType. For car rows, type "2" opens
        // ApartCarSingleDetail with termId and term, type "3" opens DismantlingDetailActivity with
        // termId and modelId, and any other type does nothing. Post rows open PostsDetail keyed by
        // the post id, not the collect id used for deletion.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            if (isCarType) {
                if (all_car_type_data.get(position).getType().equals("2")) {
                    intent.setClass(getApplicationContext(), ApartCarSingleDetail.class);
                    intent.putExtra("termId", all_car_type_data.get(position).getTermId());
                    intent.putExtra("term", all_car_type_data.get(position).getTerm());
                    startActivity(intent);
                } else if (all_car_type_data.get(position).getType().equals("3")) {
                    intent.setClass(getApplicationContext(), DismantlingDetailActivity.class);
                    intent.putExtra("termId", all_car_type_data.get(position).getTermId());
                    intent.putExtra("modelId", all_car_type_data.get(position).getModelId());
                    startActivity(intent);
                }
            } else {
                intent.setClass(getApplicationContext(), PostsDetail.class);
                intent.putExtra("NOTE_ID", all_data.get(position).getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Sends a delete request for one collected item only when the inherited isConnection flag is
     * set; otherwise nothing happens. Handler code 14 or 11 is chosen from isCarType as it stands
     * when the reply arrives.
     */
    protected void delData(String mID) {
        if (isConnection) {
            RequestParams mparams = new RequestParams(UrlHelper.URL_DEL_MY_COLLECT);
            mparams.addQueryStringParameter("userId", user.getUserId());
            mparams.addQueryStringParameter("authcode", user.getAuthcode());
            mparams.addQueryStringParameter("id", mID);
            x.http().post(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A transport failure only shows a toast and leaves the list unchanged.
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    String json = result;
                    // ret starts empty, so a body that is not valid JSON or has no ret matches no
                    // branch and is ignored.
                    String ret = "";
                    if (!json.equals("")) {
                        try {
                            ret = new JSONObject(json).getString("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only "1" removes a row; "-4" and "-5" show a toast, and any other value
                        // is dropped without feedback.
                        if (ret.equals("1")) {
                            if (isCarType) {
                                Message msg = new Message();
                                msg.what = 14;
                                mhandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 11;
                                mhandler.sendMessage(msg);
                            }
                        } else if (ret.equals("-4")) {
                            Toast.makeText(getApplicationContext(), "帖子不存在", Toast.LENGTH_SHORT).show();
                        } else if (ret.equals("-5")) {
                            Toast.makeText(getApplicationContext(), "帖子和用户不对应", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests one page of collected posts, page pageNUM of size pageSize. Success with ret "1"
     * hands off to handler code 10. Every failure path, including no network before sending, shows
     * the clickable disconnection image over an empty list, but only while is_first_ui is true. A
     * failure after rows have shown leaves them in place.
     */
    private void getPostsData() {
        if (SystemUtils.checkNet(this)) {
            // Hidden up front; each failure branch below shows it again if needed.
            no_content_pic.setVisibility(View.GONE);//隐藏空及缺省页
            RequestParams mparams = new RequestParams(UrlHelper.URL_MY_POSTS_ALL);
            mparams.addQueryStringParameter("userId", user.getUserId());
            mparams.addQueryStringParameter("authcode", user.getAuthcode());
            mparams.addQueryStringParameter("pageNum", pageNUM + "");
            mparams.addQueryStringParameter("pageSize", pageSize);
            x.http().post(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    // Example: during a load-more of page 3, onLoad had set pageNUM to 3. The
                    // error brings it back to 2, so the next pull-up asks for page 3 again.
                    if (loadmore) {// 加载更多失败：下次重新请求这一页
                        loadmore = false;
                        pageNUM--;
                    }
                    if (is_first_ui) {
                        // Made clickable so a tap runs the retry in onButtonClick; the
                        // empty-result image set in mhandler is made unclickable instead.
                        no_content_pic.setClickable(true);
                        no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                        no_content_pic.setVisibility(View.VISIBLE);
                        all_data = new ArrayList<PostsBean>();
                        setAdapter(all_data);
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    String json = result;
                    if (!json.equals("")) {
                        Gson g = new Gson();
                        // Stored in the field because mhandler reads it when code 10 is handled.
                        myPostListBean = g.fromJson(json, MyPostListBean.class);
                        // Any ret other than "1" is treated like a network failure for the first
                        // screen.
                        if (myPostListBean.getRet().equals("1")) {
                            Message msg = new Message();
                            msg.what = 10;
                            mhandler.sendMessage(msg);
                        } else {
                            if (is_first_ui) {
                                no_content_pic.setClickable(true);
                                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                                no_content_pic.setVisibility(View.VISIBLE);
                                all_data = new ArrayList<PostsBean>();
                                setAdapter(all_data);
                            }
                        }
                    }
                }
            });
        } else {
            // No network: no request is sent at all.
            if (is_first_ui) {
                no_content_pic.setClickable(true);
                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                no_content_pic.setVisibility(View.VISIBLE);
                all_data = new ArrayList<PostsBean>();
                setAdapter(all_data);
            }
        }
    }

    /**
     * Also decides which list onMenuItemClick and onItemClick index into, and which fetch
     * onRefresh and onLoad call.
     */
    private boolean isCarType = true;// isCarType--true:拆车类型; false:帖子
    /**
     * Page numbers start at 1; onRefresh resets to 1 and onLoad increments before fetching.
     */
    private int pageNUM = 1;
    /**
     * Sent as text with every page request, so each page holds at most 10 rows.
     */
    private String pageSize = "10";
    /**
     * True until a page with rows arrives after a tab switch; while it is true, failures and empty
     * results replace the list with a placeholder image. onRefresh does not reset it, so a failed
     * pull-to-refresh after data has shown keeps the old rows.
     */
    private boolean is_first_ui = true;// 判断是否是第一次加载UI
    private boolean checked1 = true;
    private boolean checked2 = true;

    /**
     * Same flow as getPostsData, but for collected car entries: URL_MY_APART_CAR_TYPE, handler
     * code 13, and all_car_type_data shown through setCarTypeAdapter.
     */
    private void getApartCarData() {
        if (SystemUtils.checkNet(this)) {
            no_content_pic.setVisibility(View.GONE);//隐藏空及缺省页
            RequestParams mparams = new RequestParams(UrlHelper.URL_MY_APART_CAR_TYPE);
            mparams.addQueryStringParameter("userId", user.getUserId());
            mparams.addQueryStringParameter("authcode", user.getAuthcode());
            mparams.addQueryStringParameter("pageNum", pageNUM + "");
            mparams.addQueryStringParameter("pageSize", pageSize);
            x.http().post(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    if (loadmore) {// 加载更多失败：下次重新请求这一页
                        loadmore = false;
                        pageNUM--;
                    }
                    if (is_first_ui) {
                        no_content_pic.setClickable(true);
                        no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                        no_content_pic.setVisibility(View.VISIBLE);
                        all_car_type_data = new ArrayList<ApartCarListBean.ApartCarBean>();
                        setCarTypeAdapter(all_car_type_data);
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    String json = result;
                    if (!json.equals("")) {
                        Gson g = new Gson();
                        apartCarListBean = g.fromJson(json, ApartCarListBean.class);
                        if (apartCarListBean.getRet().equals("1")) {
                            Message msg = new Message();
                            msg.what = 13;
                            mhandler.sendMessage(msg);
                        } else {
                            if (is_first_ui) {
                                no_content_pic.setClickable(true);
                                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                                no_content_pic.setVisibility(View.VISIBLE);
                                all_car_type_data = new ArrayList<ApartCarListBean.ApartCarBean>();
                                setCarTypeAdapter(all_car_type_data);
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
                all_car_type_data = new ArrayList<ApartCarListBean.ApartCarBean>();
                setCarTypeAdapter(all_car_type_data);
            }
        }
    }

    @Event(value = {R.id.title_bar_left_menu, R.id.rl_dismantling_tab1, R.id.rl_dismantling_tab2, R.id.no_content_pic}, type = View.OnClickListener.class)
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_menu:
                finish();
                break;
            // Reachable only while the disconnection image is clickable; it reloads page 1 of the
            // current tab.
            case R.id.no_content_pic:
                no_content_pic.setVisibility(View.GONE);
                swipeLayout.post(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }));
                onRefresh();
                break;
            case R.id.rl_dismantling_tab1:
                // Reset so the new tab's first failure or empty result shows the placeholder
                // instead of keeping rows.
                is_first_ui = true;
                rb_left.setChecked(true);
                rb_right.setChecked(false);
                swipeLayout.post(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }));
                onRefresh();
                // Set after onRefresh but still in time, because onRefresh only posts a runnable
                // that reads isCarType 2000 ms later.
                isCarType = true;
                break;
            case R.id.rl_dismantling_tab2:
                is_first_ui = true;
                rb_left.setChecked(false);
                rb_right.setChecked(true);
                swipeLayout.post(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }));
                onRefresh();
                isCarType = false;
                break;
            default:
                break;
        }
    }

    //往Listview设置适配器
    protected void setAdapter(List<PostsBean> all_datas) {
        otherPersonAdapter = new OtherPersonCenterAdapter(getApplicationContext(), all_datas, "MYCOLLECT", mhandler);
        lv.setAdapter(otherPersonAdapter);
    }

    //往Listview设置拆车配件的适配器
    protected void setCarTypeAdapter(List<ApartCarListBean.ApartCarBean> all_car_type_datas) {
        myCollectCarTypeAdapter = new MyCollectCarTypeAdapter(getApplicationContext(), all_car_type_datas);
        lv.setAdapter(myCollectCarTypeAdapter);
    }

    /**
     * Both lists stay null until their tab's first load or failure; the load-more branches in
     * mhandler create them if they are still null.
     */
    private List<ApartCarListBean.ApartCarBean> all_car_type_data = null;
    private List<PostsBean> all_data = null;

    /**
     * Created as a field with no looper argument, so it is bound to the thread building the
     * activity. Network callbacks, UserInfo and the post adapter all route UI updates through it
     * by message code.
     */
    Handler mhandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                // Example: all_data holds 10 rows from page 1, and page 2 returns 4 under
                // loadmore, so the list grows to 14 and the adapter is rebuilt. Without loadmore
                // the list is replaced by the new page, which is how a refresh drops earlier
                // pages.
                case 10:
                    if (myPostListBean != null) {
                        if (myPostListBean.getNoteList().size() > 0) {
                            is_first_ui = false;

                            if (loadmore) {
                                loadmore = false;
                                if (all_data == null) {
                                    all_data = new ArrayList<PostsBean>();
                                    all_data.addAll(myPostListBean.getNoteList());
                                } else {
                                    all_data.addAll(myPostListBean.getNoteList());
                                }
                                setAdapter(all_data);// 加载更多后的
                            } else {
                                // 第一次加载
                                all_data = myPostListBean.getNoteList();
                                setAdapter(all_data);
                            }
                        } else if (!loadmore) {
                            all_data = new ArrayList<PostsBean>();
                            setAdapter(all_data);
                            if (is_first_ui) {
                                no_content_pic.setClickable(false);
                                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
                                no_content_pic.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Cleared after every code 10 outcome, so the next refresh does not append.
                    loadmore = false;
                    break;
                case 11:
                    // Removes the row saved by onMenuItemClick once the server has confirmed the
                    // post delete.
                    all_data.remove(delposition);
                    otherPersonAdapter.notifyDataSetChanged();
                    break;
                case 13:
                    if (apartCarListBean != null) {
                        if (apartCarListBean.getStrikeCarList().size() > 0) {
                            is_first_ui = false;
                            if (loadmore) {
                                loadmore = false;
                                if (all_car_type_data == null) {
                                    all_car_type_data = new ArrayList<ApartCarListBean.ApartCarBean>();
                                    all_car_type_data.addAll(apartCarListBean.getStrikeCarList());
                                } else {
                                    all_car_type_data.addAll(apartCarListBean.getStrikeCarList());
                                }
                                setCarTypeAdapter(all_car_type_data);// 加载更多后的
                            } else {
                                // 第一次加载
                                all_car_type_data = apartCarListBean.getStrikeCarList();
                                setCarTypeAdapter(all_car_type_data);
                            }
                        } else if (!loadmore) {
                            all_car_type_data = new ArrayList<ApartCarListBean.ApartCarBean>();
                            setCarTypeAdapter(all_car_type_data);
                            if (is_first_ui) {
                                no_content_pic.setClickable(false);
                                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
                                no_content_pic.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    loadmore = false;
                    break;
                case 14:
                    // Same as code 11, but for the car-entry list and its adapter.
                    all_car_type_data.remove(delposition);
                    myCollectCarTypeAdapter.notifyDataSetChanged();
                    break;
                // msg.obj carries the coin count as a String; null shows 0.
                case 301:
                    String money_num = (String) msg.obj;
                    if (money_num != null) {
                        apart_car_money.setText(money_num);
                    } else {
                        apart_car_money.setText("0");
                    }
                    break;
                // msg.obj is a user id. The current user's own id opens MainActivity with UI_ID
                // POSTSCLASS; any other id opens OtherPersonCenter for that user.
                case 401:
                    String userId = (String) msg.obj;
                    // 判断是不是当前用户
                    if (user.getUserId().equals(userId)) {
                        intent.setClass(getApplicationContext(), MainActivity.class);
                        intent.putExtra("UI_ID", "POSTSCLASS");
                        startActivity(intent);
                    } else {
                        intent.setClass(getApplicationContext(), OtherPersonCenter.class);
                        intent.putExtra("USER_ID", userId);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用户对SwipeRefreshLayout进行下拉刷新之后，SwipeRefreshLayout就会回调这个方法；
     *
     */
    @Override
    public void onRefresh() {
        // The fetch starts 2000 ms after the pull. The spinner is turned off right after the
        // request is sent, not when the reply arrives.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh always starts again from page 1, and loadmore false makes mhandler
                // replace the list rather than append to it.
                pageNUM = 1;
                loadmore = false;
                if (isCarType) {
                    getApartCarData();
                } else {
                    getPostsData();
                }
                swipeLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * 关于上拉加载更多数据
     */
    @Override
    public void onLoad() {
        // Also delayed 2000 ms. The loading footer is cleared first, and pageNUM is advanced
        // before the request so it asks for the next page.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setLoading(false);
                pageNUM++;
                if (isCarType) {
                    getApartCarData();
                } else {
                    getPostsData();
                }
                // Set after the request is issued. The reply is handled asynchronously, after this
                // runnable finishes, and mhandler and onError read the flag to append rows or roll
                // back pageNUM.
                loadmore = true;
            }
        }, 2000);
    }

    /**
     * True only between onLoad and the handling of that page's reply or error.
     */
    private boolean loadmore = false;

    /**
     * 设置监听
     */
    private void setListener() {
        // Makes this activity both the pull-to-refresh listener and the pull-up load listener of
        // the same layout.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }
}
