/*
 * Shows the profile of the first User record in the local xUtils database and sends each tapped
 * row to the screen that edits that field. onCreate gets the DbManager once. onResume reloads the
 * record each time the activity comes back to the front, and initView copies it into the text
 * views and the round avatar. One annotated click handler routes taps by view id.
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
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *@description 个人信息界面
 */
@ContentView(R.layout.activity_personal_info)
public class PersonalInfoActivity extends BaseActivity {

	@ViewInject(R.id.img_personalinfo_back)
	private ImageView img_back;
	@ViewInject(R.id.img_personal_icon)
	private CircleImageView img_icon;
	@ViewInject(R.id.tv_personal_nickname)
	private TextView tv_nickName;
	@ViewInject(R.id.tv_personal_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_personal_addr)
	private TextView tv_addr;
	@ViewInject(R.id.tv_personal_car)
	private TextView tv_car;

	@ViewInject(R.id.rl_personal_icon)
	private RelativeLayout rl_icon;
	@ViewInject(R.id.rl_personal_nickname)
	private RelativeLayout rl_name;
	@ViewInject(R.id.rl_personal_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_personal_addr)
	private RelativeLayout rl_addr;
	@ViewInject(R.id.rl_personal_car)
	private RelativeLayout rl_car;

	private String iconUrl, nickName, phone, addr, car;

	private DbManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume always runs after onCreate, so this manager is set before the first query uses
		// it.
		dbManager = x.getDb(DBFactory.getDaoConfigInstance());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means values saved by the nickname, phone, city,
		// car or icon screens show up when the user navigates back. If the query throws, the stack
		// trace is printed and the views keep whatever they showed before.
		try {
			User user = dbManager.findFirst(User.class);
			initView(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null user, meaning no row was found, leaves every view and cached field unchanged.
	 */
	public void initView(User user) {
		if (user != null) {
			iconUrl = user.getUserIcon();
			// Falls back to the account user name when the nickname is null, empty or the literal
			// text "null". For example, a nickname stored as "null" with user name "abc" displays
			// "abc".
			if (user.getNickName() == null
					|| user.getNickName().equals("null")
					|| user.getNickName().equals(""))
				nickName = user.getUserName();
			else
				nickName = user.getNickName();
			phone = user.getPhoneNum();
			addr = user.getCityName();
			car = user.getModelName();
			tv_nickName.setText(nickName);
			tv_phone.setText(phone);
			tv_addr.setText(addr);
			tv_car.setText(car);

			// One default avatar covers loading, an empty or null URL and a failed load. The image
			// is cached in memory and on disk, follows EXIF orientation and fades in over 300 ms.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_defaultavatar_44dp)
					.showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
					.showImageOnFail(R.drawable.icon_defaultavatar_44dp)
					.resetViewBeforeLoading(false).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			ImageLoader.getInstance().displayImage(iconUrl, img_icon, options);
		}
	}



	/**
	 * xUtils attaches this one listener to all six ids, so each id needs its own case below.
	 */
	@Event(type = View.OnClickListener.class, value = {R.id.img_personalinfo_back, R.id.rl_personal_icon, R.id.rl_personal_nickname,
			R.id.rl_personal_phone, R.id.rl_personal_addr, R.id.rl_personal_car})
	private void onButtonClick(View v) {
		switch (v.getId()) {
			case R.id.img_personalinfo_back:
				finish();
				break;
			case R.id.rl_personal_icon:
				chooseImage();
				break;
			case R.id.rl_personal_nickname:
				jump(ChangeNickNameActivity.class);
				break;
			case R.id.rl_personal_phone:
				jump(BindingPhone.class);
				break;
			case R.id.rl_personal_addr:
				jump(CityActivity.class);
				break;
			case R.id.rl_personal_car:
				// Unlike the other rows, the car row stores a changeUserInfo flag in shared
				// preferences and passes UI_SOURCE set to PEOPLE_INFO. ChooseCarBrand can read
				// these to tell that it was opened from this screen.
				SharedPreferenceUtils.put(this, "changeUserInfo", true);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ChooseCarBrand.class);
				intent.putExtra("UI_SOURCE", "PEOPLE_INFO");
				startActivity(intent);
				break;
		}
	}

	private void chooseImage() {
		Intent intent = new Intent(this, ChangeIconActivity.class);
		startActivity(intent);
	}

}
