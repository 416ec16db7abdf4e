/*
 * Shows a two-tab list: tab 1 lists car models, tab 2 lists terms, and both share one ListView,
 * one count label and one refresh layout. On resume or on a tab switch, the cached rows of the
 * shown tab are read from the xUtils database, and then initializedData starts a network refresh.
 * requestHttp posts a page request. Its reply replaces the tab's list on a refresh or extends it
 * on a load, saves the rows, and passes the view update to the handler by message code. Per-tab
 * page counters and refresh flags decide which of these a reply is.
 */
package com.raldero.scrapsquare.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.activitys.ApartCarSingleDetail;
import com.raldero.scrapsquare.activitys.ChooseCarBrand;
import com.raldero.scrapsquare.activitys.DismantlingDetailActivity;
import com.raldero.scrapsquare.adapter.CarTypeAdapter;
import com.raldero.scrapsquare.adapter.DismantlingAdapter;
import com.raldero.scrapsquare.bean.DismantleCarType;
import com.raldero.scrapsquare.bean.DismantleContent;
import com.raldero.scrapsquare.bean.Ret;
import com.raldero.scrapsquare.common.Commons;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.RefreshLayout;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;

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

@ContentView(R.layout.fragment_dismantling)
public class DismantlingFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    static final String TAG = DismantlingFragment.class.getSimpleName();

    @ViewInject(R.id.rb_dismantling_tab1)
    private RadioButton rb_left;
    @ViewInject(R.id.rb_dismantling_tab2)
    private RadioButton rb_right;
    @ViewInject(R.id.rl_dismantling_tab1)
    private RelativeLayout rl_left;
    @ViewInject(R.id.rl_dismantling_tab2)
    private RelativeLayout rl_right;
    @ViewInject(R.id.dismantling_swipe_container)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.tv_dismantling_cartype_totle)
    private TextView tv_totle;
    @ViewInject(R.id.rl_choose_cartype)
    private RelativeLayout rl_choose;
    @ViewInject(R.id.lv_dismantling)
    private ListView lv_dismantling;

    /**
     * True means the next car-model reply is page one and replaces modelList. onLoad sets it false
     * so the reply is appended instead. contentRefreshTag does the same for terms.
     */
    private boolean carRefreshTag = true;
    private boolean contentRefreshTag = true;
    // 表示页面tab为第一个
    private boolean checked = true;
    /**
     * The current tab: 1 is car models, 2 is terms. The item clicks and the response handling
     * branch on it.
     */
    private int currentTab = 1;

    /**
     * These are the pageNum values sent to the server. onRefresh resets them to 1, and onLoad adds
     * 1 before each request, so two loads after a refresh on tab 1 ask for pages 2 and 3.
     */
    private int carTypeNum = 1;
    private int contentNum = 1;

    private CarTypeAdapter adapter;
    private DismantlingAdapter mAdapter;

    private List<DismantleCarType> modelList = new ArrayList<>();
    private List<DismantleContent> contents = new ArrayList<>();

    private Gson gson;
    /**
     * Holds the last successful reply, or a Ret filled from cached rows. Its totle feeds the count
     * label.
     */
    private Ret ret = new Ret();

    private DbManager db;

    private View thisFragmentView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initCarTypeView();
                    break;
                case 2:
                    initContentView();
                    break;
                case 3:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Cached rows are shown until the network answers. A null or empty result leaves the list
     * unchanged.
     */
    private void initCarTypeData() {
        try {
            // findAll returns every row saved from earlier fetches, across all pages, so the count
            // can exceed one page of 50. For example, 120 cached rows show as "120款".
            List<DismantleCarType> carTypes = db.findAll(DismantleCarType.class);
            if (carTypes != null && !carTypes.isEmpty()) {
                ret.setModelList(carTypes);
                ret.setTotle(String.valueOf(carTypes.size()));
                modelList.clear();
                modelList.addAll(carTypes);
                initCarTypeView();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initContentData() {
        try {
            List<DismantleContent> contents = db.findAll(DismantleContent.class);
            if (contents != null && !contents.isEmpty()) {
                ret.setContentList(contents);
                ret.setTotle(String.valueOf(contents.size()));
                this.contents.clear();
                this.contents.addAll(contents);
                initContentView();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化数据库
        db = x.getDb(DBFactory.getDaoConfigInstance());

        // rl_choose is used right after this call, so the @ViewInject fields must be set by then.
        thisFragmentView = super.onCreateView(inflater, container, savedInstanceState);

        // currentTab survives view recreation, so the brand chooser is visible only when the
        // recreated view is on tab 1.
        switch (currentTab) {
            case 1:
                rl_choose.setVisibility(View.VISIBLE);
                break;
            default:
                rl_choose.setVisibility(View.GONE);
                break;
        }

        return thisFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached rows of the shown tab are loaded first, then the network refresh replaces them.
        if (currentTab == 1) initCarTypeData(); else initContentData();
        // 处理网络加载数据
        initializedData();
    }

    public void initializedData() {
        // Offline, only a toast is shown: the cached rows stay, and the refresh and load listeners
        // are not attached.
        if (isConnection) {
            // Posted so the spinner is switched on after the current view pass rather than during
            // it.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            //初始化加载请求数据
            onRefresh();
            setListener();
        } else {
            show();
        }
    }

    public void show() {
        Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
    }

    public Ret getRet() {
        return ret;
    }


    public void setRet(Ret ret) {
        this.ret = ret;
    }

    private void initContentView() {
            //totle返回的型号下的分期个数
        tv_totle.setText(getRet().getTotle() + "期");
        // This is the same ListView as lv_dismantling. Both tabs swap their own adapter onto it,
        // so the item listener must read currentTab.
        ListView lv_content = thisFragmentView.findViewById(R.id.lv_dismantling);
        mAdapter = new DismantlingAdapter(mContext,contents);
        lv_content.setAdapter(mAdapter);
        lv_content.setOnItemClickListener(this);
    }

    private void initCarTypeView() {
        tv_totle.setText(getRet().getTotle() + "款");
        ListView lv_car = thisFragmentView.findViewById(R.id.lv_dismantling);
        adapter = new CarTypeAdapter(mContext, modelList);
        lv_car.setAdapter(adapter);
        lv_car.setOnItemClickListener(this);
    }

    @Event(value = {R.id.rl_dismantling_tab1, R.id.rl_dismantling_tab2, R.id.rl_choose_cartype}, type = View.OnClickListener.class)
    private void onButtonClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.rl_dismantling_tab1:
                // Clicking the tab that is already active does nothing, so changeTabChoose flips
                // only on a real switch.
                if (currentTab == 2) {
                    changeTabChoose();
                    // currentTab is set before loading because initCarTypeData, initializedData
                    // and onRefresh all branch on it.
                    currentTab = 1;
                    rl_choose.setVisibility(View.VISIBLE);
                    initCarTypeData();
                    // 处理网络加载数据
                    initializedData();
                }
                break;
            case R.id.rl_dismantling_tab2:
                if (currentTab == 1) {
                    changeTabChoose();
                    currentTab = 2;
                    rl_choose.setVisibility(View.GONE);
                    initContentData();
                    // 处理网络加载数据
                    initializedData();
                }
                break;
            case R.id.rl_choose_cartype:
                i.setClass(mContext, ChooseCarBrand.class);
                i.putExtra("UI_SOURCE", "DISMANTLING_CAR");
                startActivity(i);
                break;
        }
    }

    /**
     * 拆车信息列表事件监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // The position indexes whichever list backs the adapter now shown, and that adapter
        // matches currentTab.
        switch (currentTab) {
            case 2:
                i.setClass(mContext, ApartCarSingleDetail.class);
                // The check covers null elements only; the position comes from the adapter built
                // over this same list.
                if (contents.get(position) != null) {
                    i.putExtra("termId", contents.get(position).getId());
                    i.putExtra("term", contents.get(position).getTerm());
                    startActivity(i);
                }
                break;
            default:
                i.setClass(mContext, DismantlingDetailActivity.class);
                if (modelList.get(position) != null) {
                    // The car tab also sends the row id under "termId", next to the modelId.
                    i.putExtra("termId", modelList.get(position).getId());
                    i.putExtra("modelId", modelList.get(position).getModelId());
                    startActivity(i);
                }
                break;
        }
    }


    /**
     * Must run exactly once per tab change to keep the radio buttons in step with currentTab.
     */
    private void changeTabChoose() {
        if (checked) {
            checked = false;
            rb_left.setChecked(false);
            rb_right.setChecked(true);
        } else {
            checked = true;
            rb_left.setChecked(true);
            rb_right.setChecked(false);
        }
    }

    private void requestHttp(RequestParams params) {
        // The tab that asked: a reply that comes after the user has switched tabs is dropped.
        final int tab = currentTab;
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // An empty reply, or one for a tab the user has left, changes nothing, but
                // onFinished still stops the spinner.
                if (!TextUtils.isEmpty(result) && tab == currentTab) {
                    gson = new Gson();
                    Ret ret = gson.fromJson(result, Ret.class);
                    // Only "1" counts as success. Any other code is shown through
                    // dictConnectionType, and an unlisted code looks up null text.
                    if (ret.getRet().equals("1")) {
                        // setRet runs before the view update so the label reads the new totle.
                        setRet(ret);
                        try {
                            if (currentTab == 1) {
                                if (carRefreshTag) {
                                    modelList.clear();
                                    modelList.addAll(ret.getModelList());
                                    // Saved rows are what initCarTypeData shows before the network
                                    // answers on the next resume or tab switch.
                                    db.saveOrUpdate(ret.getModelList());
                                    handler.sendEmptyMessage(1);
                                } else {
                                    // The adapter is already bound to modelList, so appending and
                                    // then sending code 4 is enough.
                                    modelList.addAll(ret.getModelList());
                                    db.saveOrUpdate(ret.getModelList());
                                    handler.sendEmptyMessage(4);
                                }
                            } else {
                                if (contentRefreshTag) {
                                    contents.clear();
                                    contents.addAll(ret.getContentList());
                                    db.saveOrUpdate(ret.getContentList());
                                    handler.sendEmptyMessage(2);
                                } else {
                                    contents.addAll(ret.getContentList());
                                    db.saveOrUpdate(ret.getContentList());
                                    handler.sendEmptyMessage(3);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(mContext, Commons.dictConnectionType().get(ret.getRet()), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the current list and counters stay as they are.
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the refresh spinner stops
                // either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    @Override
    public void onLoad() {
        // The next-page request starts 2000 ms later. setLoading(false) runs right after the
        // request is sent, not when its reply arrives.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                switch (currentTab) {
                    case 1:
                        carRefreshTag = false;
                        carTypeNum += 1;
                        loadCarTypeData();
                        break;
                    case 2:
                        contentRefreshTag = false;
                        contentNum += 1;
                        loadContentData();
                        break;
                }
                refreshLayout.setLoading(false);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Only tabs 1 and 2 have requests; any other value fetches nothing.
        switch (currentTab) {
            case 1:
                carTypeNum = 1;
                carRefreshTag = true;
                loadCarTypeData();
                break;
            case 2:
                contentNum = 1;
                contentRefreshTag = true;
                loadContentData();
                break;
        }
    }

    public void loadContentData() {
        RequestParams params = new RequestParams(UrlHelper.URL_CHAIJIECHEXING_NEIRONG);
        params.addBodyParameter("pageNum", String.valueOf(contentNum));
        // Pages are fixed at 50 rows, so pageNum 1 asks for the first 50.
        params.addBodyParameter("pageSize", "50");
        requestHttp(params);
    }

    public void loadCarTypeData() {
        RequestParams params = new RequestParams(UrlHelper.URL_CHAIJIECHEXING_CHEXINGSHUJU);
        params.addBodyParameter("pageNum", String.valueOf(carTypeNum));
        params.addBodyParameter("pageSize", "50");
        requestHttp(params);
    }
}
