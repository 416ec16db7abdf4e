/*
 * Shows a grid of dismantling photos fetched by POST for the termId and imgSetId passed in. The
 * list can be filtered through two drop-down tabs: car group and dismantle type. requestHttp sends
 * termId, imgSetId and typeId. A response whose ret is "1" is stored in dismantlePics, and message
 * 0 to the handler rebuilds the grid through initView. A tab tap opens a PopupWindow listing the
 * stored data. Picking an item updates a filter id and its tab label, then messages 1 or 2 close
 * the popup and request again. Tapping a photo opens ImagePagerActivity with every image URL and
 * the tapped index.
 */
package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.DismantlePicsAdapter;
import com.raldero.scrapsquare.bean.DismantlePics;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_dismantle_pics)
public class DismantlePicsActivity extends BaseActivity {
    static final String TAG = DismantlePicsActivity.class.getSimpleName();
    /** 返回图标 */
    @ViewInject(R.id.img_dismantlepics_back)
    private ImageView img_bace;
    @ViewInject(R.id.rl_dismantle_cartype)
    private RelativeLayout rl_carType;
    @ViewInject(R.id.rl_dismantle_sort)
    private RelativeLayout rl_sort;
    @ViewInject(R.id.cb_dismantle_cartype)
    private CheckBox cb_carType;
    @ViewInject(R.id.cb_dismantle_sort)
    private CheckBox cb_sort;
    /** 拆解图片列表 **/
    @ViewInject(R.id.gv_dismantlepics)
    private GridView gv_pics;

    /**
     * Rebuilt on each showPopWindow call. The handler's cases 1 and 2 read it, and those messages
     * are sent only from this popup's item clicks, so it is set by then.
     */
    private PopupWindow sort;// 拆解组照片即下拉列表

    private DismantlePicsAdapter mAdapter;
    /**
     * Request filters. imgSetId and typeId change when a popup item is picked. typeId starts null
     * and is reset to null when a new car group is picked.
     */
    private String termId;

    private String imgSetId;

    private String typeId;

    /**
     * Null until the first response with ret "1"; until then, tab taps open no popup.
     */
    private DismantlePics dismantlePics;
    /**
     * 1 means the car group tab is active and 2 means the type tab.
     */
    private int selectedTab = 1;
    private Gson gson;

    public DismantlePics getDismantlePics() {
        return dismantlePics;
    }

    public void setDismantlePics(DismantlePics dismantlePics) {
        this.dismantlePics = dismantlePics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        termId = getIntent().getStringExtra("termId");
        imgSetId = getIntent().getStringExtra("imgSetId");
        // First load. The grid stays empty until the response reaches the handler.
        requestHttp();
    }

    @Override
    public void initView() {
        // A new adapter is made on every load, wrapping the latest image list, so the grid matches
        // what onPicsItemClick reads.
        mAdapter = new DismantlePicsAdapter(DismantlePicsActivity.this, getDismantlePics().getImgList());
        gv_pics.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Event(value = { R.id.img_dismantlepics_back, R.id.rl_dismantle_cartype, R.id.rl_dismantle_sort }, type = View.OnClickListener.class)
    private void onButtonClick(View v) {// 点击某控件的点击的方法
        switch (v.getId()) {
        case R.id.img_dismantlepics_back:
            finish();
            break;
        // 两个点击项
        case R.id.rl_dismantle_cartype:
            // Tapping the other tab flips which checkbox is checked. Tapping the tab that is
            // already active leaves the checkboxes as they are and just reopens the popup.
            if (selectedTab == 2) {
                selectedTab = 1;
                cb_sort.setChecked(false);
                cb_carType.setChecked(true);
            }
            if (getDismantlePics() != null) {
                showPopWindow(selectedTab);
            }
            break;
        case R.id.rl_dismantle_sort:
            if (selectedTab == 1) {
                selectedTab = 2;
                cb_carType.setChecked(false);
                cb_sort.setChecked(true);
            }
            if (getDismantlePics() != null) {
                showPopWindow(selectedTab);
            }
            break;
        }
    }

    /** 弹出顶层菜单 */
    @SuppressLint("InflateParams")
    private void showPopWindow(final int type) {
        // The content view and the popup are built fresh on every call; both branches hand the
        // whole DismantlePics and the type to the adapter.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_listview, null);
        ListView lv = contentView.findViewById(R.id.lv_popup);
        switch (type) {
        case 1:
             PopupWindowAdapter carAdapter = new PopupWindowAdapter(DismantlePicsActivity.this, getDismantlePics(), type);
             lv.setAdapter(carAdapter); 
             carAdapter.notifyDataSetChanged();
            break;
        default:
            PopupWindowAdapter sortAdapter = new PopupWindowAdapter(DismantlePicsActivity.this, getDismantlePics(), type);
            lv.setAdapter(sortAdapter);
            sortAdapter.notifyDataSetChanged();
            break;
        }
         
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {
                case 1://汽车组id
                    // position indexes getImgSetList for type 1 and getTypeList for type 2,
                    // matching the list the popup shows.
                    imgSetId = getDismantlePics().getImgSetList().get(position).getId();
                    String carType=getDismantlePics().getImgSetList().get(position).getName();
                    // The tab label is cut to at most three characters: "ABCDE" becomes "ABC" and
                    // "AB" stays "AB".
                    int endIndex=carType.length()<=3?carType.length():3;
                        cb_carType.setText(carType.substring(0, endIndex));
                        // Clearing typeId makes the next request for the new car group go out
                        // without a type filter.
                        typeId=null;
                        handler.sendEmptyMessage(1);
                    break;
                case 2://拆解组id
                   typeId=getDismantlePics().getTypeList().get(position).getId();
                   cb_sort.setText(getDismantlePics().getTypeList().get(position).getName());
                   handler.sendEmptyMessage(2);
                    break;

                default:
                    break;
                }
            }});

        // Full width, with height from content; setListViewHeightBasedOnChildren then fixes the
        // list height so a long list does not fill the screen.
        sort = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setListViewHeightBasedOnChildren(lv);
        sort.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override  
            public void onDismiss() {
            // Closing the popup puts the tab's checked state back.
            changeCheckType(type, false);    
            }  
        });  
        // 要为popWindow设置一个背景才有效
        sort.setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow外部可点击
        sort.setOutsideTouchable(true);
        sort.setAnimationStyle(android.R.style.Animation_Dialog);
        // 刷新状态（必须刷新否则无效）
        sort.update();
        // 获得焦点
        sort.setTouchable(true);
        sort.setFocusable(true);
        // Since sort is new, this check passes. The popup drops below rl_sort and the tab's
        // checkbox is unchecked while it is open.
        if (!sort.isShowing()) {
            sort.showAsDropDown(rl_sort, 0, 0);
           changeCheckType(type, true);
        }
    }
    
    /**
     * opening true unchecks the tab's box and false checks it again; types other than 1 and 2
     * change nothing.
     */
    private void changeCheckType(int type ,boolean opening){
        switch (type) {
        case 1:
            if(opening){
                cb_carType.setChecked(false);
            }else{
                cb_carType.setChecked(true);
            }
            break;
        case 2:
            if(opening){
                cb_sort.setChecked(false);
            }else{
                cb_sort.setChecked(true);
            }
            break;
        }
    }

    /** 设置popWindow的高度等于其显示的listView的高度 */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null)
            return;
        PopupWindowAdapter listAdapter = (PopupWindowAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // At most five rows are measured to set the visible height: eight items measure five, and
        // three items measure three.
        int count = 5;
        if (listAdapter.getCount() <= 5) {
            count = listAdapter.getCount();
        }
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height, not
            // one bounded by the list.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Event(value = R.id.gv_dismantlepics, type = AdapterView.OnItemClickListener.class)
    private void onPicsItemClick(AdapterView<?> parent , View view , int position, long id) {
        // Every URL is sent in list order, and the grid position becomes the start index, which
        // works because the grid's adapter wraps this same list.
        List<DismantlePics.Img> imgList = getDismantlePics().getImgList();
        List<String> url = new ArrayList<String>();
        for (int i = 0; i < imgList.size(); i++) {
            url.add(imgList.get(i).getImgUrl());
        }
        Intent intent = new Intent(DismantlePicsActivity.this, ImagePagerActivity.class);

        intent.putExtra("image_urls", url.toArray(new String[url.size()]));
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    private void requestHttp() {
        RequestParams mParams = new RequestParams(UrlHelper.URL_PIC_DEIAIL);
        mParams.addBodyParameter("termId", termId);
        mParams.addBodyParameter("imgSetId", imgSetId);
        mParams.addBodyParameter("typeId", typeId);

        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex , boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                // Only a non-empty body whose ret is "1" replaces the data. Errors, cancellation
                // and other ret values leave the current grid as it is.
                if (!TextUtils.isEmpty(result)) {
                    gson = new Gson();
                    DismantlePics dismantlePicss = gson.fromJson(result, DismantlePics.class);
                    if (dismantlePicss.getRet().equals("1")) {
                       setDismantlePics(dismantlePicss);
                       // The view update is posted to the handler instead of being called from the
                       // callback, so initView runs on the handler's looper.
                       handler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                    initView();
                break;
            // Cases 1 and 2 both close any open popup and request again with the updated imgSetId
            // and typeId.
            case 1:
                if(sort.isShowing()){
                    sort.dismiss();
                 }
                requestHttp();
                break;
            case 2:
                if(sort.isShowing()){
                    sort.dismiss();
                 }
                requestHttp();
                break;
            }
        };
    };
}
