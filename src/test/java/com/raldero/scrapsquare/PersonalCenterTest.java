/*
 * Robolectric tests for the "me" tab and the screens it opens: profile, avatar change through
 * album or camera and crop, nickname, account settings with logout, app settings and feedback. The
 * tests share state through the app's shared preferences (read with pref()), the stored User
 * (storedUser()), the image loader's memory cache (cached()) and the test server's accounts and
 * posts. Profile edits set flags such as changeUserInfo and changeUserIcon. Opening the "me" tab
 * later with a city kept sends the edits to the server and clears the flags, so the tests follow
 * that order. openIcon and cropFromAlbum chain the avatar path: login, "me" tab, profile, avatar
 * screen, album pick, crop, and the crop's result handed back.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.AccountTest.click;
import static com.raldero.scrapsquare.AccountTest.storedUser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.raldero.scrapsquare.activitys.AboutUs;
import com.raldero.scrapsquare.activitys.AccountSettingActivity;
import com.raldero.scrapsquare.activitys.BindingPhone;
import com.raldero.scrapsquare.activitys.ChangeIconActivity;
import com.raldero.scrapsquare.activitys.ChangeNickNameActivity;
import com.raldero.scrapsquare.activitys.ChooseCarBrand;
import com.raldero.scrapsquare.activitys.CityActivity;
import com.raldero.scrapsquare.activitys.FindPassword;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.MyCollect;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.MyPosts;
import com.raldero.scrapsquare.activitys.MyVote;
import com.raldero.scrapsquare.activitys.PersonalInfoActivity;
import com.raldero.scrapsquare.activitys.SettingActivity;
import com.raldero.scrapsquare.activitys.SuggestionBack;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.common.Commons;
import com.raldero.scrapsquare.crop.CropImageActivity;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.server.Posts;
import com.raldero.scrapsquare.utils.PreferenceUtils;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** The "me" tab and what it opens: profile, avatar, nickname, account settings, settings, feedback. */
public class PersonalCenterTest extends AppTest {

	/**
	 * Starts a fresh app and selects the "me" tab, so any login must happen before this call.
	 */
	static MainActivity openMe() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.tab_rb_5);
		return main;
	}


	/**
	 * The default decides the type that callers cast to; for example, pref("changeUserInfo",
	 * false) is read as a Boolean.
	 */
	static Object pref(String key, Object defaultValue) {
		return SharedPreferenceUtils.get(RuntimeEnvironment.getApplication(), key, defaultValue);
	}

	static String nextName(Activity activity) {
		// getNextStartedActivity takes the intent off the shadow's queue, so successive clicks
		// each check their own started screen.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static boolean cached(String uri) {
		// True once the memory cache holds at least one bitmap for the uri, meaning the image has
		// been loaded and shown.
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	@Test
	public void meTabShowsTheUserAndOpensItsScreens() throws Exception {
		login("13800000001", "123456");
		// A stored push count of "3" must appear as the message count on the tab.
		SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "push", "3");
		MainActivity main = openMe();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_personal_center_login_state).getVisibility());
		assertEquals("老王拆车", text(main, R.id.tv_personal_center_nickname));
		assertEquals("北京", text(main, R.id.tv_personal_center_location));
		assertEquals("120", text(main, R.id.tv_personal_center_coin_count));
		assertEquals("3", text(main, R.id.tv_personal_center_msgcount));
		waitFor(() -> cached("http://img.teardown.example/user/1001.png"));
		int[] entries = { R.id.rl_personal_center_setting, R.id.rl_personal_center_icon, R.id.rl_personal_center_message,
				R.id.rl_personal_center_vote, R.id.rl_personal_center_post, R.id.rl_personal_center_favorites };
		Class<?>[] screens = { SettingActivity.class, PersonalInfoActivity.class, MyNews.class, MyVote.class, MyPosts.class,
				MyCollect.class };
		// entries and screens are parallel arrays: the row at index i must start the screen at
		// index i.
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(screens[i].getName(), nextName(main));
		}
		// The loop tapped the messages row, which empties the stored push count and hides the
		// badge.
		assertEquals("", pref("push", "x"));
		assertEquals(View.GONE, main.findViewById(R.id.tv_personal_center_msgcount).getVisibility());
		// the push action without its count, as any app may send it: nothing to show, no crash
		main.sendBroadcast(new Intent("com.raldero.push"));
		idle(0);
		assertEquals("", text(main, R.id.tv_personal_center_msgcount));
	}

	@Test
	public void profileShowsTheStoredUserAndOpensItsEditors() throws Exception {
		login("13800000002", "654321");
		MainActivity main = openMe();
		click(main, R.id.rl_personal_center_icon);
		PersonalInfoActivity info = follow(main);
		assertEquals("小李修车", text(info, R.id.tv_personal_nickname));
		assertEquals("13800000002", text(info, R.id.tv_personal_phone));
		assertEquals("上海", text(info, R.id.tv_personal_addr));
		waitFor(() -> cached("http://img.teardown.example/user/1002.png"));
		int[] rows = { R.id.rl_personal_icon, R.id.rl_personal_nickname, R.id.rl_personal_phone, R.id.rl_personal_addr };
		Class<?>[] screens = { ChangeIconActivity.class, ChangeNickNameActivity.class, BindingPhone.class, CityActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i]);
			assertEquals(screens[i].getName(), nextName(info));
		}
		// The car row is checked on its own because it also carries UI_SOURCE "PEOPLE_INFO" for
		// the brand chooser.
		click(info, R.id.rl_personal_car);
		Intent car = shadowOf(info).getNextStartedActivity();
		assertEquals(ChooseCarBrand.class.getName(), car.getComponent().getClassName());
		assertEquals("PEOPLE_INFO", car.getStringExtra("UI_SOURCE"));
	}

	@Test
	public void newNicknameIsKeptShownAndSentByTheMeTab() throws Exception {
		login("13800000004", "222222");
		MainActivity main = openMe();
		click(main, R.id.rl_personal_center_icon);
		PersonalInfoActivity info = follow(main);
		click(info, R.id.rl_personal_nickname);
		ChangeNickNameActivity change = follow(info);
		EditText name = change.findViewById(R.id.et_change_nickname);
		assertEquals("周末修车", name.getText().toString());
		// delete(2, 3) removes the third character, turning "周末修车" into "周末车".
		name.getText().delete(2, 3); // only deleting
		click(change, R.id.rl_change_nickname_save);
		assertTrue(change.isFinishing());
		assertEquals("周末车", storedUser().getNickName());
		// changeUserInfo set to true marks the profile as waiting to be sent to the server.
		assertTrue((Boolean) pref("changeUserInfo", false));
		// back on the "me" tab with a city kept, the profile goes to the server (user/edit), and getInfo answers it
		SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "ADDRESS_CITY", "苏州");
		assertEquals("周末车", text(openMe(), R.id.tv_personal_center_nickname));
		// The default of true keeps the wait going while the key is missing as well as while it is
		// set.
		waitFor(() -> !(Boolean) pref("changeUserInfo", true));
		JsonObject user = server.accounts.find("userId", "1004");
		String getInfo = "http://api.teardown.example/chaiche/api/user/getInfo?userId=1004&authcode=" + user.get("authcode").getAsString();
		try (InputStream in = new URL(getInfo).openStream()) {
			// The \A delimiter makes Scanner return the whole response as a single token.
			String answer = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertTrue(answer.contains("\"nickName\":\"周末车\"") && answer.contains("\"cityName\":\"苏州\""));
		}
	}

	/** Logs in and opens the avatar screen from the profile. */
	static ChangeIconActivity openIcon(String phone, String password) throws Exception {
		login(phone, password);
		MainActivity main = openMe();
		click(main, R.id.rl_personal_center_icon);
		PersonalInfoActivity info = follow(main);
		click(info, R.id.rl_personal_icon);
		return follow(info);
	}

	/** Picks a picture from the album and confirms the crop; the crop's result reaches the avatar screen. */
	static void cropFromAlbum(ChangeIconActivity icon) throws Exception {
		// The album row must start a GET_CONTENT pick.
		click(icon, R.id.rl_change_icon_photos);
		Intent pick = shadowOf(icon).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		// A 300×200 RGB PNG written to the cache dir stands in for the picked photo and is
		// returned as the pick's data.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(icon).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// the crop screen, then its "确定"
		CropImageActivity crop = follow(icon);
		Intent cropIntent = crop.getIntent();
		button(crop.getWindow().getDecorView(), "确定").performClick();
		assertTrue(crop.isFinishing());
		// The crop's result code and intent are handed to the avatar screen by hand, matched by
		// the intent that started the crop.
		shadowOf(icon).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	@Test
	public void avatarFromTheAlbumIsShownKeptAndSentWithTheProfile() throws Exception {
		cropFromAlbum(openIcon("13800000004", "222222"));
		waitFor(() -> !"".equals(pref("HEAD_ICON", "")));
		String head = (String) pref("HEAD_ICON", "");
		assertTrue(head.startsWith("file:///") && new File(head.substring(7)).length() > 0);
		assertEquals(head, storedUser().getUserIcon());
		// Both flags set means the profile and the picture are both waiting to be sent.
		assertTrue((Boolean) pref("changeUserInfo", false) && (Boolean) pref("changeUserIcon", false));
		waitFor(() -> cached(head));
		// back on the "me" tab with a city kept, the picture goes to the server with the profile
		SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "ADDRESS_CITY", "苏州");
		openMe();
		waitFor(() -> !(Boolean) pref("changeUserInfo", true));
		JsonObject user = server.accounts.find("userId", "1004");
		assertEquals("13800000004", user.get("phoneNum").getAsString());
		// The server keeps the uploaded bytes under the account's userIcon value; both their
		// length and their content must equal the local file.
		assertEquals(new File(head.substring(7)).length(), server.accounts.avatars.get(user.get("userIcon").getAsString()).length);
		assertArrayEquals(Files.readAllBytes(new File(head.substring(7)).toPath()), bytes(user.get("userIcon").getAsString()));
		// changeUserIcon goes back to false once the picture has been sent.
		assertFalse((Boolean) pref("changeUserIcon", true));
	}

	@Test
	public void avatarWithoutAStoredUserIsKeptForTheProfile() throws Exception {
		ChangeIconActivity icon = openIcon("13800000002", "654321");
		// The User table is dropped after the avatar screen is open, so the crop's result arrives
		// with no stored user.
		x.getDb(DBFactory.getDaoConfigInstance()).dropTable(User.class);
		cropFromAlbum(icon);
		waitFor(() -> !"".equals(pref("HEAD_ICON", "")));
		// The idle lets the work after the HEAD_ICON write finish before the flag is checked.
		idle(500);
		assertTrue((Boolean) pref("changeUserIcon", false));
	}

	@Test
	public void avatarFromTheCameraGoesToTheCrop() throws Exception {
		login("13800000002", "654321");
		MainActivity main = openMe();
		click(main, R.id.rl_personal_center_icon);
		PersonalInfoActivity info = follow(main);
		click(info, R.id.rl_personal_icon);
		ChangeIconActivity icon = follow(info);
		// Registers MediaScanner under the media store's authority, so the camera step's call to
		// that provider gets an answer.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(icon, R.id.rl_change_icon_takephoto);
		Intent camera = shadowOf(icon).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera returns no data; the app uses its own EXTRA_OUTPUT uri, which must then be
		// the crop's data.
		shadowOf(icon).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(icon).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(output, crop.getData());
	}

	@Test
	public void accountSettingsShowTheNameChangeThePasswordAndLogOut() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openMe();
		click(main, R.id.rl_personal_center_setting);
		SettingActivity settings = follow(main);
		click(settings, R.id.rl_setting_account);
		AccountSettingActivity account = follow(settings);
		assertEquals("老王拆车", text(account, R.id.tv_account_setting_nickname));
		click(account, R.id.rl_settingaccount_changenickname);
		assertEquals(ChangeNickNameActivity.class.getName(), nextName(account));
		click(account, R.id.rl_setting_accont_changepwd);
		FindPassword password = follow(account);
		assertEquals("更改密码", text(password, R.id.title_name));
		// Logout shows "已退出登录", removes the stored user, sets LOGIN_STATE to false and starts
		// MainActivity.
		click(account, R.id.btn_account_setting_logout);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertNull(storedUser());
		assertFalse((Boolean) pref("LOGIN_STATE", false));
		Intent back = shadowOf(account).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// MainActivity is singleTask: the running one gets the intent and shows "me", logged out
		click(main, R.id.tab_rb_1);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
		waitFor(() -> main.findViewById(R.id.rl_personal_center_unlogin_state) != null
				&& main.findViewById(R.id.rl_personal_center_unlogin_state).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.rl_personal_center_login_state).getVisibility());
	}

	@Test
	public void settingsSwitchLocationClearTheCacheAndOpenTheirScreens() throws Exception {
		File photos = new File(Commons.PHOTOCACHE_FOLDER);
		// The image loader's disk cache is cleared so the only sizeable file in the photo folder
		// is the one written below.
		ImageLoader.getInstance().clearDiskCache();
		photos.mkdirs();
		try (RandomAccessFile big = new RandomAccessFile(new File(photos, "big.jpg"), "rw")) {
			// setLength gives a 2,500,000-byte file without writing data; settings shows it as
			// "2MB".
			big.setLength(2500000);
		}
		MainActivity main = openMe();
		click(main, R.id.rl_personal_center_setting);
		SettingActivity settings = follow(main);
		assertEquals("开", text(settings, R.id.tv_setting_autolocation_swtich));
		assertEquals("2MB", text(settings, R.id.tv_setting_cache_totle));
		click(settings, R.id.rl_setting_autolocation);
		assertEquals("关", text(settings, R.id.tv_setting_autolocation_swtich));
		// The switch's state is saved, and the last broadcast carries isAutoLocation false.
		assertFalse(PreferenceUtils.isAutoLocation());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.raldero.broadcast.autolocation", last.getAction());
		assertFalse(last.getBooleanExtra("isAutoLocation", true));
		click(main, R.id.rl_personal_center_setting);
		// A new settings screen reads the saved "关", showing the change persisted.
		assertEquals("关", text(follow(main), R.id.tv_setting_autolocation_swtich));
		click(settings, R.id.rl_setting_cache);
		// Clearing the cache deletes the file and the size drops to "0MB".
		assertEquals("0MB", text(settings, R.id.tv_setting_cache_totle));
		assertFalse(new File(photos, "big.jpg").exists());
		click(settings, R.id.rl_setting_feedback);
		assertEquals(SuggestionBack.class.getName(), nextName(settings));
		click(settings, R.id.rl_setting_aboutus);
		AboutUs about = follow(settings);
		click(about, R.id.title_bar_left_menu);
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackSendsTheTextOfTheUser() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openMe();
		click(main, R.id.rl_personal_center_setting);
		SettingActivity settings = follow(main);
		click(settings, R.id.rl_setting_feedback);
		SuggestionBack feedback = follow(settings);
		click(feedback, R.id.submit_sent);
		// Submitting with no text only shows "内容不能为空".
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.edi_text)).setText("希望增加夜间模式");
		click(feedback, R.id.submit_sent);
		toast("上传成功");
		JsonObject sent = null;
		// Feedback is stored among the server's posts; the loop keeps the last post with the sent
		// text.
		for (JsonObject post : server.part(Posts.class).posts) {
			if ("希望增加夜间模式".equals(post.get("content").getAsString())) {
				sent = post;
			}
		}
		assertEquals("1001", sent.get("userId").getAsString());
	}

	/** The device's media provider, which Android asks to scan a camera's file:// output: it answers the file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The arg is taken as a file path and returned as a file uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Depth-first search of the view tree in child order; returns the first Button whose text
	 * equals `text` exactly, or null when none matches.
	 */
	static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
