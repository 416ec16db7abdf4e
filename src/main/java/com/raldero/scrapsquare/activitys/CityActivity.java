/*
 * Shows a city list fetched by an HTTP POST, lets the user jump to a letter with a side bar, and
 * stores the chosen city on the first local User row. initData sends the request, and onSuccess
 * parses the JSON into a TypeCity with Gson. It then hands the result to the handler as a
 * Serializable in message 0. The handler refills cities from the general list, binds the adapter
 * and only then wires the side bar. A row click writes the city id and name to User and to shared
 * preferences, then closes the screen.
 */
package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.CityAdapter;
import com.raldero.scrapsquare.bean.City;
import com.raldero.scrapsquare.bean.TypeCity;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.view.SideBar;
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

/**
 * 城市界面
 */
@ContentView(R.layout.activity_city)
public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = CityActivity.class.getSimpleName();
    @ViewInject(R.id.img_city_back)
    private ImageView img_back;

    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;//右方字母

    @ViewInject(R.id.lv_city)
    private ListView mListView;//城市列表

    @ViewInject(R.id.tv_dialog)
    private TextView tv_dialog;//显示在中间的字母

    /**
     * Shared by the adapter and onItemClick, so a clicked position indexes the same list the
     * adapter shows.
     */
    private List<City> cities = new ArrayList<City>();//城市集合

    private CityAdapter cityAdapter;
    private DbManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened in onCreate with the config from DBFactory, before initData starts the request
        // whose results lead to database writes.
        dbManager = x.getDb(DBFactory.getDaoConfigInstance());
        initData();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // TypeCity travels in the Bundle through putSerializable, so it must stay
                    // Serializable.
                    TypeCity city = (TypeCity) msg.getData().get("city");

                    // A null or empty general list leaves the previous cities in place, but the
                    // adapter is still rebuilt and the side bar rewired.
                    if (city.getGeneral() != null && !city.getGeneral().isEmpty()) {
                        cities.clear();
                        cities.addAll(city.getGeneral());
                    }

                    setAdapter(cities);
                    // initView runs only after setAdapter, because the side bar listener calls
                    // cityAdapter.getFirstPsotiton and needs the adapter to exist.
                    initView();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private void setAdapter(final List<City> cities) {
        // Each call makes a fresh adapter around the shared cities list and re-registers this
        // activity as the click listener.
        cityAdapter = new CityAdapter(this, cities);
        mListView.setAdapter(cityAdapter);
        cityAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(this);
    }

    @Event(value = {R.id.img_city_back})
    private void onButtonClick(View v){
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String cityName = cities.get(position).getCityName();
        try {
            // Takes the first User row and overwrites its city id and name before saving it back.
            User user = dbManager.findFirst(User.class);
            user.setCityId(cities.get(position).getCityId());
            user.setCityName(cityName);
            dbManager.saveOrUpdate(user);
            SharedPreferenceUtils.put(this, "ADDRESS_CITY", cityName);
            LogUtils.e("1111111111111111", (String) SharedPreferenceUtils.get(this, "ADDRESS_CITY", ""));
            // The changeUserInfo flag is set to true only after the User save and the ADDRESS_CITY
            // write have succeeded.
            SharedPreferenceUtils.put(this,"changeUserInfo",true);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The screen closes whether or not the database write succeeded.
        finish();
    }

    @Override
    public void initView() {
        //设置右侧触摸监听
        sideBar.setTextView(tv_dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final String s) {
                //该字母首次出现的位置
                String firstPsotiton = cityAdapter.getFirstPsotiton(s);
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(firstPsotiton)) {
                    // The adapter returns the position as a string; a value of -1 is ignored and
                    // leaves the list where it is.
                    int position = Integer.parseInt(firstPsotiton);
                    if (position != -1) {
                        mListView.setSelection(position);
                    }
                }
            }
        });

    }

    private void initData() {
        String url = "http://dealer.example/api/GetCityInfo.ashx?hot=1";
        RequestParams params = new RequestParams(url);
        // Only onSuccess acts on the reply; errors and cancellation do nothing, so the list stays
        // empty.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    TypeCity city = gson.fromJson(result, TypeCity.class);
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putSerializable("city", city);
                    message.setData(data);
                    message.what = 0;
                    handler.sendMessage(message);
                }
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
}
