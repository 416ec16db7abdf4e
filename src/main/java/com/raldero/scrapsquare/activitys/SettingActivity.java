/*
 * Shows the settings screen: a back button, links to account, feedback and about screens, an
 * auto-location on/off row and a cache-size row that clears the image disk cache. The
 * auto-location state is read from PreferenceUtils on start. Each toggle updates the label,
 * broadcasts the new value and saves it back. The cache label is computed from the size of
 * cacheDir whenever the screen starts and again after a clear.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.common.Commons;
import com.raldero.scrapsquare.utils.FileUtils;
import com.raldero.scrapsquare.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置界面
 *
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.img_setting_back)
    private ImageView img_back;
    @ViewInject(R.id.rl_setting_account)
    private RelativeLayout rl_accoutn;
    @ViewInject(R.id.rl_setting_autolocation)
    private RelativeLayout rl_switch;
    @ViewInject(R.id.tv_setting_autolocation_swtich)
    private TextView tv_switch;
    @ViewInject(R.id.rl_setting_cache)
    private RelativeLayout rl_cache;
    @ViewInject(R.id.tv_setting_cache_totle)
    private TextView tv_cache;
    @ViewInject(R.id.rl_setting_feedback)
    private RelativeLayout rl_feedback;
    @ViewInject(R.id.rl_setting_aboutus)
    private RelativeLayout rl_aboutus;

    /**
     * Only a starting value; initView replaces it with the stored preference before anything reads
     * it.
     */
    private boolean isAutoLocation = true;
    /**
     * The folder whose size is shown in the cache row; clearing asks ImageLoader to empty its disk
     * cache, and the label is then recomputed from this folder.
     */
    private File cacheDir = new File(Commons.ROOT_CACHE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        // Loads the saved state first, so the label and the broadcast below match the preference
        // and not the field default.
        isAutoLocation = PreferenceUtils.isAutoLocation();
        // Also sends the auto-location broadcast, so listeners get the current state every time
        // this screen opens, not only on a toggle.
        changeSwitch(isAutoLocation);
        getCacheFolderSize();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 获取缓存文件大小
     *
     */
    public void getCacheFolderSize() {
        try {
            // The byte count is divided by 1000 twice, giving decimal megabytes. Any failure while
            // measuring the folder only leaves the label unchanged.
            tv_cache.setText(String.valueOf(FileUtils.getFolderSize(cacheDir) / 1000L / 1000L) + "MB");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Event(value = {R.id.img_setting_back, R.id.rl_setting_account, R.id.rl_setting_autolocation,
            R.id.rl_setting_cache, R.id.rl_setting_feedback, R.id.rl_setting_aboutus}, type = View.OnClickListener.class)
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.img_setting_back:
                finish();
                break;

            case R.id.rl_setting_account:   //帐户设置
                jump(AccountSettingActivity.class);
                break;

            // Flips the flag, refreshes the label and broadcast, then persists it, so the stored
            // value always ends up equal to what was just broadcast.
            case R.id.rl_setting_autolocation:  //自动定位开关
                if (isAutoLocation) {
                    isAutoLocation = false;
                } else {
                    isAutoLocation = true;
                }
                changeSwitch(isAutoLocation);
                PreferenceUtils.saveAutoLocationState(isAutoLocation);
                break;

            case R.id.rl_setting_cache: //清空缓存
                cleanCache();
                break;

            case R.id.rl_setting_feedback:  //意见反馈
                jump(SuggestionBack.class);
                break;

            case R.id.rl_setting_aboutus:   //关于我们
                jump(AboutUs.class);
                break;

            default:
                break;
        }
    }

    /**
     * 清空缓存,移动端只清空缓存图片吧
     *
     */
    private void cleanCache() {
        try {
            ImageLoader.getInstance().clearDiskCache();
            // Re-measures the folder right after clearing so the label shows what remains; an
            // exception from either step shows the failure toast instead.
            getCacheFolderSize();
        } catch (Exception e) {
            showToast("删除失败");
        }

    }

    /**
     * 自动定位开关改变
     *
     */
    public void changeSwitch(boolean isAutoLocation) {
        // Takes the state as a parameter, which shadows the field, so the caller decides which
        // value is shown and sent.
        if (isAutoLocation) {
            tv_switch.setText("开");
        } else {
            tv_switch.setText("关");
        }

        // Listeners registered for this action read the boolean extra "isAutoLocation"; both the
        // action string and the key must match on the receiving side.
        Intent intent = new Intent();
        intent.putExtra("isAutoLocation", isAutoLocation);
        intent.setAction("com.raldero.broadcast.autolocation");
        sendBroadcast(intent);
    }
}
