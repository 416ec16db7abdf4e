/*
 * Shows a list of provinces read from a local xUtils database and opens ChooseArea with the chosen
 * province's area id and name. On the first entry, while a shared-preference flag is still true,
 * it downloads the whole city tree over HTTP and parses it with Gson. A background thread then
 * drops and refills the Province_Bean and AreaName_Bean tables, clears the flag and posts message
 * 10; later entries post message 10 straight away. Message 10 makes the handler load every
 * Province_Bean row into proList and bind the list. A search popup filters the same table with a
 * LIKE query as the user types, and opens ChooseArea the same way.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.Choose_City_ListView_Adapter;
import com.raldero.scrapsquare.bean.AllCityArea_Bean;
import com.raldero.scrapsquare.bean.AllCityDetail;
import com.raldero.scrapsquare.bean.AllCity_Bean;
import com.raldero.scrapsquare.bean.AreaName_Bean;
import com.raldero.scrapsquare.bean.Province_Bean;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择省份/直辖市
 */
@ContentView(R.layout.choose_province)
public class ChooseProvince extends BaseActivity {

    private static final String TAG = ChooseProvince.class.getSimpleName();
    /**
     * Read once in onCreate; it decides between downloading the city tree and reading the stored
     * table.
     */
    private boolean first_chooseprovince = false;//提示是否第一次进入选择城市界面
    @ViewInject(R.id.title_bar_left_menu)
    private ImageView title_bar_left_menu; //toolbar左侧按钮
    @ViewInject(R.id.title_bar_right_menu)
    private ImageView title_bar_right_menu;//toolbar右侧按钮
    @ViewInject(R.id.title_name)
    private TextView title_name;//toolbar中间标题

    /**
     * Built at field initialisation from daoConfig, so every query on the main thread and every
     * write on the download thread goes through this one manager.
     */
    private final DbManager dbManager = x.getDb(daoConfig);

    @ViewInject(R.id.cityList)
    private ListView cityList;//城市列表
    private Choose_City_ListView_Adapter choose_city_adapter;//城市列表适配器

    /**
     * Indexes proList by the clicked row, so proList must be the list the main adapter shows;
     * ChooseArea gets the province's area id under cityproID and its province name under cityname.
     */
    private AdapterView.OnItemClickListener mCityListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ChooseArea.class);
            intent.putExtra("cityproID", proList.get(position).getAreaId());
            intent.putExtra("cityname", proList.get(position).getProvince());
            startActivity(intent);
        }
    };

    private ListView cityList_pop;//城市列表
    private ProgressBar pbbar_pop;//进度条
    /**
     * Works like the main list listener but indexes proList_pop, the current search result that
     * setPopAdapter bound to the popup list.
     */
    private AdapterView.OnItemClickListener mCityListItemClickListener_pop = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ChooseArea.class);
            intent.putExtra("cityproID", proList_pop.get(position).getAreaId());
            intent.putExtra("cityname", proList_pop.get(position).getProvince());
            startActivity(intent);
        }
    };
    private PopupWindow popupWindow;
    private EditText search_text;//搜索框
    private TextView cancel_text; //取消文本
    /**
     * Trimmed search text; an empty key clears the popup results instead of querying.
     */
    private String key = "";//搜索关键字
    /**
     * Stays null until the first non-empty search, which is why afterTextChanged checks for null
     * before clearing it.
     */
    private List<Province_Bean> proList_pop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FIRST_CHOOSEPROVINCE defaults to true, so entries take the download branch until a
        // download has been written. Every later entry reads only the local Province_Bean table.
        first_chooseprovince = (boolean) SharedPreferenceUtils.get(this, "FIRST_CHOOSEPROVINCE", true);
        if (first_chooseprovince) {
            // run() is called directly, so getAllCityData starts on the main thread; x.http()
            // queues the request itself, and the database writes happen on the thread started in
            // onSuccess.
            new MyThreads(getApplicationContext()).run();//第一次进入时获取数据并写入数据库
        } else {
            // Message 10 makes mhandler read the stored provinces and bind the list, just as at
            // the end of the download path.
            Message msg = new Message();
            msg.what = 10;
            mhandler.sendMessage(msg);
        }
        // The handler only processes message 10 after onCreate returns, so the title and click
        // listener are in place before any list data is bound.
        initViews();
    }

    private void initViews() {
        title_name.setText("所在省份/直辖市");
        cityList.setOnItemClickListener(mCityListItemClickListener);
    }

    /**
     * xUtils binds these ids to onButtonClick; R.id.cancel_text has no case here and falls to
     * default, while the popup's cancel button is wired separately in showPopUp.
     */
    @Event(value = {R.id.title_bar_left_menu, R.id.title_bar_right_menu, R.id.cancel_text},
            type = View.OnClickListener.class
    )
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_menu:
                finish();
                break;
            case R.id.title_bar_right_menu://搜索
                Toast.makeText(getApplicationContext(), "搜索", Toast.LENGTH_SHORT).show();
                LogUtils.v(TAG, "搜索");
                // The clicked view is passed on, but showPopUp anchors the popup to its own
                // inflated view rather than to this one.
                showPopUp(view);
                break;
            default:
                break;
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.v("beforeTextChanged called!", TAG);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.v("onTextChanged called!", TAG);
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.v("afterTextChanged called!", TAG);
            // Example: the input " ab " is trimmed to "ab" and becomes the pattern "%ab%", which
            // matches any province value containing ab.
            key = s.toString().trim();
            if (key.equals("")) {
                if (proList_pop != null) {
                    proList_pop.clear();
                }
            } else {
                try {
                    // Replaces proList_pop with a new list from the query instead of filling the
                    // old one; on DbException the previous result stays bound.
                    proList_pop = dbManager.selector(Province_Bean.class).where("province", "like", "%" + key + "%").findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Runs for both branches, so clearing the text rebinds the popup list to the emptied
            // list, or to null if no search has run yet.
            setPopAdapter(proList_pop);
        }
    };

    /**
     * Builds a new PopupWindow, search box and result list on every call, so each opening starts
     * with no results; the activity window is dimmed while the popup shows.
     */
    private void showPopUp(View v) {//PopupWindow

        View view = LayoutInflater.from(this).inflate(R.layout.search_popupwindow, null);
        // Spans the full width, with a height that wraps the search box and the result list.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        search_text = view.findViewById(R.id.search_text);
        cancel_text = view.findViewById(R.id.cancel_text);
        cityList_pop = view.findViewById(R.id.cityList);
        pbbar_pop = view.findViewById(R.id.pbbar_pop);
        search_text.setHint("搜索省份");
        search_text.addTextChangedListener(mTextWatcher);
        popupWindow.setAnimationStyle(R.style.Pop_AnimationFade);
        // Focusable lets the search box take keyboard input; together with the background drawable
        // set below, a touch outside can dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        cityList_pop.setOnItemClickListener(mCityListItemClickListener_pop);
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        /**
         * 设置popupWindow背景，取决于设置的背景不同，最终背景色将会受到影响
         */
        ColorDrawable cd = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 40% opacity behind the popup; the dismiss listener sets
        // alpha back to 1, so any way of closing the popup restores it.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // With Gravity.NO_GRAVITY the popup is placed from the window's top-left, at x 0 and with
        // the status-bar height as the y offset.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, ScreenUtils.getStatusHeight(this));
    }

    /**
     * Filled in onSuccess and read by the writer thread; areaList1 and areaList2 are reassigned
     * for each province and each city as that thread walks the tree.
     */
    private List<AllCity_Bean> all_city_data = null;//写入数据库用记录数据对象
    private List<AllCityArea_Bean> areaList1 = null;//写入数据库用记录数据对象
    private List<AllCityDetail> areaList2 = null;//写入数据库用记录数据对象

    private void getAllCityData() {
        // When isConnection is false nothing is requested and the flag stays true; no message 10
        // is sent, so the list stays unbound until a later entry.
        if (isConnection) {
            RequestParams mparams = new RequestParams(UrlHelper.URL_CITIES);
            x.http().get(mparams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(final String result) {
                    LogUtils.v(TAG, result);
                    // An empty body skips parsing and writing, leaving the flag true so the next
                    // entry downloads again.
                    if (!result.equals("")) {
                        Gson g = new Gson();
                        Type lt = new TypeToken<List<AllCity_Bean>>() {
                        }.getType();
                        all_city_data = g.fromJson(result, lt);
                        try {
                            // Both tables are dropped before the refill so rows from an earlier
                            // download are gone; a DbException here is printed, and writing still
                            // goes ahead.
                            dbManager.dropTable(AreaName_Bean.class);
                            dbManager.dropTable(Province_Bean.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                            e.getMessage();
                        }
                        // The writes run on a new thread so the HTTP callback returns at once; the
                        // results reach the list only through message 10 posted to mhandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < all_city_data.size(); i++) {
                                    try {
                                        // Because the tables were just dropped, this lookup only
                                        // catches a province id repeated within this response, and
                                        // it then skips that duplicate with all of its cities and
                                        // districts.
                                        Province_Bean entity = dbManager.findById(Province_Bean.class, all_city_data.get(i).getAreaId());
                                        if (entity == null) {
                                            Province_Bean province_bean = new Province_Bean();
                                            province_bean.setAreaName(all_city_data.get(i).getAreaName());
                                            province_bean.setAreaId(all_city_data.get(i).getAreaId());
                                            province_bean.setCity(all_city_data.get(i).getCity());
                                            province_bean.setProvince(all_city_data.get(i).getProvince());
                                            province_bean.setState(all_city_data.get(i).getState());
                                            dbManager.save(province_bean);

                                            areaList1 = all_city_data.get(i).getAreaList();//市辖区list
                                            // Each city of the province is saved as an
                                            // AreaName_Bean, and its districts are written only
                                            // when the city itself was newly saved.
                                            for (int j = 0; j < areaList1.size(); j++) {
                                                areaList2 = areaList1.get(j).getAreaList();//具体区
                                                AreaName_Bean entrycity = dbManager.findById(AreaName_Bean.class, areaList1.get(j).getAreaId());
                                                if (entrycity == null) {
                                                    AreaName_Bean areaname1 = new AreaName_Bean();
                                                    areaname1.setAreaName(areaList1.get(j).getAreaName());
                                                    areaname1.setCity(areaList1.get(j).getCity());
                                                    areaname1.setAreaId(areaList1.get(j).getAreaId());
                                                    areaname1.setProvince(areaList1.get(j).getProvince());
                                                    areaname1.setState(areaList1.get(j).getState());
                                                    dbManager.save(areaname1);

                                                    for (int k = 0; k < areaList2.size(); k++) {
                                                        AreaName_Bean entryarea = dbManager.findById(AreaName_Bean.class, areaList2.get(k).getAreaId());
                                                        if (entryarea == null) {
                                                            AreaName_Bean areaname = new AreaName_Bean();
                                                            // District names are stored as the city name, a dot,
                                                            // then the district name; for example, city A with
                                                            // district B is stored as "A.B".
                                                            areaname.setAreaName(areaList1.get(j).getAreaName() + "." + areaList2.get(k).getAreaName());
                                                            areaname.setCity(areaList2.get(k).getCity());
                                                            areaname.setAreaId(areaList2.get(k).getAreaId());
                                                            areaname.setProvince(areaList2.get(k).getProvince());
                                                            areaname.setState(areaList2.get(k).getState());
                                                            dbManager.save(areaname);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (DbException e) {
                                        // A failure inside one province stops the rest of that
                                        // province's cities and districts, but the loop carries on
                                        // with the next province.
                                        e.printStackTrace();
                                        e.getMessage();
                                    }
                                    // The flag is cleared and the message sent after the last
                                    // province even if that province threw a DbException. An
                                    // empty array clears nothing and sends no message at all.
                                    if (i == (all_city_data.size() - 1)) {
                                        SharedPreferenceUtils.put(getApplicationContext(), "FIRST_CHOOSEPROVINCE", false);
                                        Message msg = new Message();
                                        msg.what = 10;
                                        mhandler.sendMessage(msg);
                                    }
                                }

                            }
                        }).start();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Any request error shows a toast and logs the exception; the flag stays true,
                    // so the next entry downloads again.
                    Toast.makeText(getApplicationContext(), "验证码验证失败", Toast.LENGTH_SHORT).show();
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

    /**
     * Wraps getAllCityData so that any exception it throws is caught and printed instead of
     * reaching onCreate.
     */
    class MyThreads implements Runnable {
        private Context mcontext;

        public MyThreads(Context mcontext) {
            this.mcontext = mcontext;
        }

        @Override
        public void run() {
            try {
                getAllCityData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Backs the main adapter and is indexed by the main click listener; each message 10 replaces
     * it with a fresh findAll result.
     */
    private List<Province_Bean> proList = null;

    /**
     * Created during construction on the main thread, so messages sent from the writer thread are
     * handled on the main thread, where the ListView may be touched.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    try {
                        // findAll reads every Province_Bean row; on DbException proList keeps its
                        // old value and is passed to setAdapter unchanged.
                        proList = dbManager.selector(Province_Bean.class).findAll();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    setAdapter(proList);
                    break;
                // Cases 11 to 13 only show a toast each and change no state.
                case 11:
                    Toast.makeText(getApplicationContext(), "关闭键盘", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取", Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    protected void setAdapter(List<Province_Bean> proList2) {
        // The first call builds the adapter around the given list and attaches it to cityList;
        // later calls only ask that existing adapter to redraw.
        if (choose_city_adapter == null) {
            choose_city_adapter = new Choose_City_ListView_Adapter(ChooseProvince.this, proList2);
            cityList.setAdapter(choose_city_adapter);
        } else {
            choose_city_adapter.notifyDataSetChanged();
        }
    }

    protected void setPopAdapter(List<Province_Bean> proList2) {
        // A new adapter is built on every call, so the popup shows exactly the list passed in,
        // including an empty one after the text is cleared.
        Choose_City_ListView_Adapter choose_city_adapter_pop = new Choose_City_ListView_Adapter(ChooseProvince.this, proList2);
        cityList_pop.setAdapter(choose_city_adapter_pop);
    }

}
