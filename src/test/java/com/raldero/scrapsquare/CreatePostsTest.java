/*
 * Tests the post-writing screen opened from a topic's list: type and tag chips, the empty and
 * length checks on the text, photos, the city, and what the server receives. addPhoto plays the
 * whole round trip the screen starts for result: it picks from the album, crops, and waits until
 * the grid shows a new adapter, so each next call sees the new grid. The city is picked through
 * the letter side bar and is kept in preferences, the database and the title bar. A second test
 * picks a city from the personal info screen and checks that the screen shows it.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.TopicsTest.click;
import static com.raldero.scrapsquare.TopicsTest.find;
import static com.raldero.scrapsquare.TopicsTest.logIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.CityActivity;
import com.raldero.scrapsquare.activitys.CreatePosts;
import com.raldero.scrapsquare.activitys.ImagePagerActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.PersonalInfoActivity;
import com.raldero.scrapsquare.activitys.PostsClassification;
import com.raldero.scrapsquare.bean.City;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.crop.CropImageActivity;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.server.Posts;
import com.raldero.scrapsquare.server.Topics;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.view.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.x;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Writing a post, with its photos and its city. */
public class CreatePostsTest extends AppTest {

	/**
	 * Returns child index of the chip row with the given layout id; the cast assumes every chip is
	 * a TextView.
	 */
	private static TextView chip(CreatePosts create, int row, int index) {
		return (TextView) ((ViewGroup) create.findViewById(row)).getChildAt(index);
	}

	/** Adds a photo as the album gives it: picked, cropped and compressed, then shown in a new grid. */
	private static void addPhoto(CreatePosts create) throws Exception {
		GridView grid = create.findViewById(R.id.pic_gridview);
		Object shown = grid.getAdapter();
		int cells = grid.getAdapter().getCount();
		// The last grid cell is the add cell; clicking it opens a dialog whose item 1 leads to the
		// album pick.
		grid.performItemClick(null, cells - 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The file name carries the cell count, so each call writes its own file, e.g. album1.png
		// on the second photo.
		File photo = new File(create.getCacheDir(), "album" + cells + ".png");
		// Writes a 200 by 150 RGB image as a PNG with ImageIO, which is available because the test
		// runs on the desktop JVM.
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The album answer carries a file Uri, and the screen then starts a crop for result.
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
		// Builds the crop screen from the intent the post screen started, confirms it, and hands
		// its result code and data back to the post screen.
		CropImageActivity cropping = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		find(cropping.getWindow().getDecorView(), "确定").performClick();
		shadowOf(create).receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
		// Waits on the adapter object itself changing, because a finished photo appears in a newly
		// set adapter.
		waitFor(() -> grid.getAdapter() != shown);
	}

	@Test
	public void writingAPostSendsItsTextChipsPhotosAndCityForReview() throws Exception {
		// Runs the screen's photo steps with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("13800000001", "123456");
		PostsClassification list = TopicsTest.topic(0, 2);
		click(list.findViewById(R.id.create_posts));
		CreatePosts create = follow(list);
		assertEquals("求助", chip(create, R.id.classifition_layout_hori_1, 0).getText().toString());
		assertEquals("保养", chip(create, R.id.tag_layout_hori_1, 1).getText().toString());
		// one type, several tags (the first of each is chosen at first)
		chip(create, R.id.classifition_layout_hori_1, 1).performClick();
		chip(create, R.id.tag_layout_hori_1, 1).performClick();
		click(create.findViewById(R.id.submit_posts));
		assertEquals("帖子内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		EditText text = create.findViewById(R.id.posts_content);
		// Builds 501 copies of one character by replacing the NULs of a new char array. The screen
		// shows its limit toast and keeps only 500.
		text.setText(new String(new char[501]).replace('\0', '字'));
		assertEquals("亲！最多输入500个字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(500, text.getText().length());
		text.setText("换了一套新的刹车盘，分享一下过程");

		// up to nine photos: then the grid has no cell to add one
		GridView grid = create.findViewById(R.id.pic_gridview);
		for (int i = 0; i < 9; i++) {
			addPhoto(create);
			// Resuming the screen plays the return from the album and crop screens before the next
			// photo is added.
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(create);
		}
		// With nine photos, the grid has nine cells and no add cell, so position 8 is the ninth
		// photo and opens the pager at index 8 with all nine URLs.
		assertEquals(9, grid.getAdapter().getCount());
		grid.performItemClick(null, 8, 0);
		Intent pictures = next(create, ImagePagerActivity.class);
		assertEquals(9, pictures.getStringArrayExtra("image_urls").length);
		assertEquals(8, pictures.getIntExtra("image_index", 0));

		// the city: the A-Z side bar jumps to a letter, a city is kept for the user
		click(create.findViewById(R.id.title_bar_right_menu));
		CityActivity city = follow(create);
		ListView cities = city.findViewById(R.id.lv_city);
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 9);
		SideBar bar = city.findViewById(R.id.sidrbar);
		long t = SystemClock.uptimeMillis();
		// The bar is treated as 26 equal letter slots, and a touch at 2.5/26 of its height lands
		// in the middle of the third slot. The list should then jump so that position 1 is first
		// visible.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 26, 0));
		idle(100);
		assertEquals(1, cities.getFirstVisiblePosition());
		// Row 5 is a city; picking it closes the city screen and keeps the city in preferences,
		// the changeUserInfo flag and the stored user.
		cities.performItemClick(null, 5, 0);
		assertTrue(city.isFinishing());
		assertEquals("上海", SharedPreferenceUtils.get(create, "ADDRESS_CITY", ""));
		assertEquals(true, SharedPreferenceUtils.get(create, "changeUserInfo", false));
		assertEquals("上海", x.getDb(DBFactory.getDaoConfigInstance()).findFirst(User.class).getCityName());
		// Resuming the post screen makes it reread the city into its title bar.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(create);
		assertEquals("上海", ((TextView) create.findViewById(R.id.title_bar_right_menu)).getText().toString());

		// The post count is read before submitting, so exactly one new post must appear
		// afterwards.
		int posts = server.part(Posts.class).posts.size();
		click(create.findViewById(R.id.submit_posts));
		toast("您的帖子正在审核中，请在我的帖子中查看审核状态");
		assertTrue(create.isFinishing());
		List<JsonObject> all = server.part(Posts.class).posts;
		assertEquals(posts + 1, all.size());
		JsonObject post = all.get(all.size() - 1);
		assertEquals("换了一套新的刹车盘，分享一下过程", post.get("content").getAsString());
		assertEquals("1001", post.get("userId").getAsString());
		assertEquals("1", post.get("topicId").getAsString());
		assertEquals("2", post.get("typeId").getAsString());
		// The tag order is the first chip chosen at the start, then the one clicked.
		assertEquals("2,1", post.get("tagIds").getAsString());
		assertEquals("0", post.get("status").getAsString());
		assertEquals(9, post.getAsJsonArray("imglist").size());
		String picture = post.getAsJsonArray("imglist").get(8).getAsJsonObject().get("url").getAsString();
		assertTrue(server.part(Topics.class).pictures.get(picture).length > 0);
		// The uploaded bytes of the ninth picture must be non-empty and equal to what its URL
		// serves.
		assertArrayEquals(server.part(Topics.class).pictures.get(picture), bytes(picture));
	}

	@Test
	public void cityChosenInThePersonalInfoIsShownThere() throws Exception {
		logIn("13800000002", "654321");
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_5).performClick();
		idle(100);
		click(TopicsTest.tab(main).findViewById(R.id.rl_personal_center_icon));
		PersonalInfoActivity info = follow(main);
		// The address row first shows the account's city as the server holds it for user 1002.
		assertEquals(server.accounts.find("userId", "1002").get("cityName").getAsString(),
				((TextView) info.findViewById(R.id.tv_personal_addr)).getText().toString());
		click(info.findViewById(R.id.rl_personal_addr));
		CityActivity city = follow(info);
		ListView cities = city.findViewById(R.id.lv_city);
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 9);
		assertEquals("广州", ((City) cities.getAdapter().getItem(3)).getCityName());
		cities.performItemClick(null, 3, 0);
		assertTrue(city.isFinishing());
		// Resuming the info screen makes it reread the city picked at row 3.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		assertEquals("广州", ((TextView) info.findViewById(R.id.tv_personal_addr)).getText().toString());
	}
}
