/*
 * Shows a pull-to-refresh list that mixes hot posts, one service entry and articles, and caches
 * those rows in the local database so a recreated screen can show the last results before the
 * network answers. Each resume, swipe or retry tap schedules a fetch 800 ms later. A reply with
 * ret "1" reaches mhandler as message 10, which drops the cached table, rebuilds all_interest_data
 * in the order posts, service, articles, saves each row and hands the list to the adapter. The
 * adapter holds the same handler, and messages 11 and 401 there open the video list or a user's
 * page. An overlay picture stands in for an empty or failed first load.
 */
package com.raldero.scrapsquare.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.activitys.AriticleVideoListActivity;
import com.raldero.scrapsquare.activitys.ArticleDetail;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.OtherPersonCenter;
import com.raldero.scrapsquare.activitys.PostsDetail;
import com.raldero.scrapsquare.adapter.FramentInterestListViewAdapter;
import com.raldero.scrapsquare.bean.InterestGatherBean;
import com.raldero.scrapsquare.bean.InterestGatherSourceBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.SystemUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_interest_gather)
public class InterestGatherFragment  extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    @ViewInject(R.id.title_name)
    private TextView title_name;
    @ViewInject(R.id.interest_second_frament)
    private RelativeLayout interest_second_frament;
    @ViewInject(R.id.lv_interest)
    private ListView lv_interest;
    @ViewInject(R.id.title_bar_right_menu)
    private ImageView title_bar_right_menu;
    /**
     * One view serves two states: the nothing picture, made not clickable, after an empty
     * successful load, and the disconnection picture, made clickable, after a failed one. Only the
     * disconnection picture lets a tap retry through onButtonClick.
     */
    @ViewInject(R.id.no_content_pic)
    private ImageView no_content_pic;
    /**
     * Provides both the pull gesture, wired to onRefresh by setListener, and the queue that the
     * delayed fetch and the spinner updates are posted to.
     */
    @ViewInject(R.id.swipe_container)
    private RefreshLayout swipeLayout;

    /**
     * Kept across view recreations so that the list, adapter and loaded rows survive. onCreateView
     * builds it and reads the cache only while it is still null.
     */
    private View rootView;
    private DbManager dbManager;
    /**
     * Refreshed from the LOGIN_STATE preference in onCreateView and on each 401 message.
     * onButtonClick reads its own local copy instead.
     */
    private boolean is_login = false;
    /**
     * Created on the first setInterestGatherAdapter call. Later calls swap its data in place and
     * notify it.
     */
    private FramentInterestListViewAdapter interestadapter;
    /**
     * Holds the last parsed reply. onSuccess writes it just before sending message 10, and the
     * handler reads it when that message runs.
     */
    private InterestGatherBean interestGather;
    /**
     * position indexes all_interest_data directly, so this field and the adapter's data must be
     * the same list. Every setInterestGatherAdapter call in this class passes that field.
     */
    private AdapterView.OnItemClickListener interestOnItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent();
            // Type "" opens a post by id, and types "1" and "2" and the service row open an article
            // by URL. Any other type is ignored on tap.
            boolean service = "拆服务".equals(all_interest_data.get(position).getItemTitleName());
            // The service row is recognised by its item title, set to "拆服务" in message 10, because
            // that case never sets a type on it.
            if (all_interest_data.get(position).getType().equals("") && !service) {
                intent.setClass(getActivity(), PostsDetail.class);
                intent.putExtra("NOTE_ID",all_interest_data.get(position).getId());
                startActivity(intent);
            } else if (service||all_interest_data.get(position).getType().equals("1")||all_interest_data.get(position).getType().equals("2")){
                intent.setClass(getActivity(), ArticleDetail.class);
                intent.putExtra("3G_DETAIL_URL",all_interest_data.get(position).getUrl());
                startActivity(intent);
            }
        }
    };

    /**
     * Stays null until a cache read or a successful reply fills it, and message 10 resets it to
     * null before rebuilding. The failure paths show the disconnection picture only while it is
     * null. A cached start that finds no rows still sets an empty list, so that start never shows
     * the picture.
     */
    private List<InterestGatherSourceBean> all_interest_data=null;
    /**
     * Holds the first User row, loaded by getCacheData. Case 401 compares its id with the tapped
     * id.
     */
    private User user;
    private boolean first_UI=true;
    /**
     * Created without a Looper argument, so it runs these cases on the Looper of the thread that
     * builds the fragment. This class sends only message 10; the same handler is given to the
     * adapter.
     */
    Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent=new Intent();
            switch (msg.what) {
                // Replaces the cache rather than merging: the table is dropped first, so the saved
                // rows mirror only this reply. Example: 2 hot posts, 3 services and 4 articles
                // give 7 rows, the 2 posts, then service index 0 only, then the 4 articles.
                case 10:
                    all_interest_data=null;
                    try {
                        dbManager.dropTable(InterestGatherSourceBean.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // The nothing picture appears only while is_first_ui is true, which onResume
                    // sets. Once a reply carries any item, is_first_ui turns false, and later
                    // empty replies change no picture until the next resume.
                    if ((interestGather.getArticleList().size()==0)&&(interestGather.getHotNoteList().size()==0)&& (interestGather.getServiceList().size()==0)){
                        if (is_first_ui){
                            no_content_pic.setClickable(false);
                            no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_nothing));
                            no_content_pic.setVisibility(View.VISIBLE);
                        }
                    }else {
                        is_first_ui=false;
                    }
                    if ((interestGather.getHotNoteList()!=null)&(interestGather.getHotNoteList().size()!=0)) {
                        for (int x=0;x<interestGather.getHotNoteList().size();x++){
                            InterestGatherSourceBean interestSource=new InterestGatherSourceBean();
                            interestSource.setCommentNum(interestGather.getHotNoteList().get(x).getCommentNum());
                            interestSource.setTypeName(interestGather.getHotNoteList().get(x).getTypeName());
                            interestSource.setContent(interestGather.getHotNoteList().get(x).getContent());
                            interestSource.setId(interestGather.getHotNoteList().get(x).getId());
                            interestSource.setcTime(interestGather.getHotNoteList().get(x).getcTime());
                            // Posts without a title get the fixed title "人民", so rows built here
                            // never carry a null title.
                            if (interestGather.getHotNoteList().get(x).getTitle()!=null){
                                interestSource.setTitle(interestGather.getHotNoteList().get(x).getTitle());
                            }else {
                                interestSource.setTitle("人民");
                            }
                            interestSource.setUserId(interestGather.getHotNoteList().get(x).getUserId());
                            interestSource.setUserIcon(interestGather.getHotNoteList().get(x).getUserIcon());
                            interestSource.setUserName(interestGather.getHotNoteList().get(x).getUserName());
                            // The item title groups rows by section: "热门帖子" for posts, "拆服务" for
                            // the service and "拆车趣谈" for articles.
                            interestSource.setItemTitleName("热门帖子");
                            // The list was reset at the start of this case, so the first row of
                            // whichever section comes first creates it.
                            if (all_interest_data == null) {
                                all_interest_data = new ArrayList<InterestGatherSourceBean>();
                                all_interest_data.add(interestSource);
                            } else {
                                all_interest_data.add(interestSource);
                            }
                            // A failed save is only logged. The row still shows now, but the next
                            // cached start will not have it.
                            try {
                                dbManager.save(interestSource);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // Only the first service entry is used, whatever the list's length.
                    if ((interestGather.getServiceList()!=null)&(interestGather.getServiceList().size()!=0)) {

                        InterestGatherSourceBean interestSource=new InterestGatherSourceBean();
                        interestSource.setImgUrl(interestGather.getServiceList().get(0).getImgUrl());
                        interestSource.setId(interestGather.getServiceList().get(0).getId());
                        interestSource.setTerm(interestGather.getServiceList().get(0).getTerm());
                        interestSource.setName(interestGather.getServiceList().get(0).getName());
                        interestSource.setUrl(interestGather.getServiceList().get(0).getUrl());
                        // This title, together with the item title below, is what the row tap
                        // listener checks to open the service as an article.
                        interestSource.setTitle("拆服务");
                        interestSource.setItemTitleName("拆服务");
                        if (all_interest_data == null) {
                            all_interest_data = new ArrayList<InterestGatherSourceBean>();
                            all_interest_data.add(interestSource);
                        } else {
                            all_interest_data.add(interestSource);
                        }
                        try {
                            dbManager.save(interestSource);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }


                    // Articles keep their type, which the tap listener uses to open types "1" and
                    // "2" as articles.
                    if ((interestGather.getArticleList()!=null)&(interestGather.getArticleList().size()!=0)) {
                        for (int x=0;x<interestGather.getArticleList().size();x++){
                            InterestGatherSourceBean interestSource=new InterestGatherSourceBean();
                            interestSource.setImgUrl(interestGather.getArticleList().get(x).getImgUrl());
                            interestSource.setId(interestGather.getArticleList().get(x).getId());
                            interestSource.setDuration(interestGather.getArticleList().get(x).getDuration());
                            if (interestGather.getArticleList().get(x).getTitle()!=null){
                                interestSource.setTitle(interestGather.getArticleList().get(x).getTitle());
                            }else {
                                // Articles without a title get the fixed title "共和".
                                interestSource.setTitle("共和");
                            }

                            interestSource.setType(interestGather.getArticleList().get(x).getType());
                            interestSource.setcTime(interestGather.getArticleList().get(x).getcTime());
                            interestSource.setUrl(interestGather.getArticleList().get(x).getUrl());
                            interestSource.setItemTitleName("拆车趣谈");
                            if (all_interest_data == null) {
                                all_interest_data = new ArrayList<InterestGatherSourceBean>();
                                all_interest_data.add(interestSource);
                            } else {
                                all_interest_data.add(interestSource);
                            }
                            try {
                                dbManager.save(interestSource);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Sections were appended in a fixed order, so the screen shows posts, then the
                    // service, then articles.
                    setInterestGatherAdapter(all_interest_data);
                    break;
                // Opens the article and video list. This class never sends message 11.
                case 11:
                    intent.setClass(getActivity(), AriticleVideoListActivity.class);
                    startActivity(intent);
                    break;
                // msg.obj carries a user id as a String. A logged-in user with a matching id goes
                // to MainActivity on its POSTSCLASS page, any other id opens that person's center,
                // and without login the login screen opens.
                case 401:
                    String  other_id=(String) msg.obj;
                    // The login state and the user are read at the tap, so a login made since is seen.
                    is_login= (boolean) SharedPreferenceUtils.get(getActivity(), "LOGIN_STATE", false);
                    if (is_login){
                        // The user row is read again so that the comparison uses whoever is logged
                        // in now.
                        getCacheData();
                        if (user.getUserId().equals(other_id)){
                            intent.setClass(getActivity(), MainActivity.class);
                            intent.putExtra("UI_ID","POSTSCLASS");
                            startActivity(intent);
                        }else {
                            intent.setClass(getActivity(), OtherPersonCenter.class);
                            intent.putExtra("USER_ID",other_id);
                            startActivity(intent);
                        }
                    }else {
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private int pageNUM=1;
    /**
     * Set true on each resume. The nothing and disconnection pictures appear only while it holds.
     */
    private boolean is_first_ui=true;
    private boolean is_Article_video=true;
    private boolean loadmore=false;
    /**
     * The body runs once per fragment instance. On the very first run the INTEREST_DATA flag is
     * false, so the cache is skipped, the flag is set and the list stays null until a fetch
     * succeeds. Later creations read all cached rows, and a null result goes to the adapter as an
     * empty list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater,container,savedInstanceState);
            // The database handle must exist before any cache read and before message 10 runs,
            // since that case drops and saves rows with it.
            dbManager = x.getDb(DBFactory.getDaoConfigInstance());
            is_login= (boolean) SharedPreferenceUtils.get(getActivity(), "LOGIN_STATE", false);
            if (is_login){getCacheData();}
            boolean first_Come= (boolean) SharedPreferenceUtils.get(getActivity(),"INTEREST_DATA", false);
            if (first_Come){
                try {
                    all_interest_data=dbManager.selector(InterestGatherSourceBean.class).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (all_interest_data==null){
                    all_interest_data = new ArrayList<>();
                    setInterestGatherAdapter(all_interest_data);
                }else {
                    setInterestGatherAdapter(all_interest_data);
                }
            }else {
                // The first run only sets the flag. Message 10 later fills the table that the next
                // creation reads.
                SharedPreferenceUtils.put(getActivity(),"INTEREST_DATA", true);
            }
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        lv_interest.setOnItemClickListener(interestOnItemListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
        // The Thread is used only as a Runnable. post calls its run(), which calls the inner
        // Runnable, and no thread is started.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        onRefresh();
        setListener();
        is_first_ui=true;
    }
    /**
     * Reads the first User row. On a database error user keeps its earlier value, which may still
     * be null.
     */
    private void getCacheData() {
        try {
            user = dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call builds the adapter with mhandler, so the adapter can post to the cases above.
     * Later calls replace its data and redraw.
     */
    protected void setInterestGatherAdapter(List<InterestGatherSourceBean> all_interest_datas) {
        if (interestadapter==null){
            interestadapter=new FramentInterestListViewAdapter(getActivity(),all_interest_datas,mhandler);
            lv_interest.setAdapter(interestadapter);
        }else {
            interestadapter.setData(all_interest_datas);
            interestadapter.notifyDataSetChanged();
        }
    }

    /**
     * Bound to clicks on both ids. Login is read from preferences at the moment of the click.
     */
    @Event(value = {R.id.title_bar_right_menu,R.id.no_content_pic},type = View.OnClickListener.class)
    private void onButtonClick(View view){
        Intent intent=new Intent();
        boolean is_login= (boolean) SharedPreferenceUtils.get(getActivity(),"LOGIN_STATE", false);
        switch (view.getId()){
            case R.id.title_bar_right_menu:
                if (is_login){
                    intent.setClass(getActivity(),MyNews.class);
                    startActivity(intent);
                }else {
                    intent.setClass(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Reachable only while the clickable disconnection picture is up. The tap hides it and
            // runs the same refresh as a swipe.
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
        }
    }
    /**
     * Posts to the first-screen URL with no extra parameters. A non-empty reply is parsed with
     * Gson into InterestGatherBean.
     */
    protected void getInterestFirstUiData() {
        // With no network no request is made. The disconnection picture appears only while
        // is_first_ui is true and nothing is loaded. A delayed refresh that runs after the screen
        // has gone asks for nothing.
        if (getActivity() == null) {
            return;
        }
        if (SystemUtils.checkNet(getActivity())) {
            no_content_pic.setVisibility(View.GONE);
            RequestParams mparams=new RequestParams(UrlHelper.URL_INTEREST_FIRST_UI_PATH);
            x.http().post(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // An answer that comes after the screen has gone is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // An empty body is ignored: no message is sent and no picture changes.
                    if (!result.equals("")) {
                        Gson g = new Gson();
                        Type lt = new TypeToken<InterestGatherBean>() {}.getType();
                        interestGather = g.fromJson(result, lt);
                       // Only ret "1" counts as success. Any other value is treated like a failed
                       // request and may show the disconnection picture.
                       if(interestGather.getRet().equals("1")){
                           Message msg=new Message();
                           msg.what=10;
                           mhandler.sendMessage(msg);
                       }else {
                           if (is_first_ui&&all_interest_data==null){
                               no_content_pic.setClickable(true);
                               no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                               no_content_pic.setVisibility(View.VISIBLE);
                           }
                       }
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (getActivity() == null) {
                        return;
                    }
                    // A toast appears on each failed request. The picture appears only on a first
                    // load with nothing shown.
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                    if (is_first_ui&&all_interest_data==null){
                        no_content_pic.setClickable(true);
                        no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                        no_content_pic.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
                @Override
                public void onFinished() {
                }
            });
        }else {
            if (is_first_ui&&all_interest_data==null){
                no_content_pic.setClickable(true);
                no_content_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_disconnection));
                no_content_pic.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * Called on every resume, each time registering this fragment as the pull listener.
     */
    private void setListener() {

        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNUM = 1;
                getInterestFirstUiData();
                swipeLayout.setRefreshing(false);
            }
        }, 800);

    }
    @Override
    public void onLoad() {
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 800);
    }
}
