/*
 * Static about screen whose only handler is the title bar's left button, which closes the screen.
 * The content view and the click binding come from the xUtils annotations processed by
 * BaseActivity's injection.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/****************************
 *******关于我们************
 ****************************/
@ContentView(R.layout.about_us)
public class AboutUs extends BaseActivity{
    
	private static final String TAG = AboutUs.class.getSimpleName();
	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;
	/**
	 * Bound by xUtils through reflection, so the method can stay private.
	 */
	@Event(value = {R.id.title_bar_left_menu},type = View.OnClickListener.class)
	private void onButtonClick(View v){
		Intent intent = new Intent();
		boolean is_login = (boolean) SharedPreferenceUtils.get(getApplicationContext(), "LOGIN_STATE", false);
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			AboutUs.this.finish();
			break;
		default:
			break;
		}
	}
}
