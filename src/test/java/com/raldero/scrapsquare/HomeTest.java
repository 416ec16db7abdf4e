/*
 * Tests the home tab: the carousel's caption and paging, pull-to-refresh, a no-data picture that
 * retries, tags, search and shortcut buttons, and each hot post row's author, pictures, likes and
 * shares. Row 0 of the hot list is a header, so posts are read from position 1 onward, and every
 * wait asks for more than one row. Tests that change server data or system properties put them
 * back in finally blocks.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.MainTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.DismantleRankingActivity;
import com.raldero.scrapsquare.activitys.ImagePagerActivity;
import com.raldero.scrapsquare.activitys.IndexSearch;
import com.raldero.scrapsquare.activitys.IntegrationConvert;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.OtherPersonCenter;
import com.raldero.scrapsquare.activitys.PostsClassification;
import com.raldero.scrapsquare.activitys.PostsDetail;
import com.raldero.scrapsquare.activitys.VoteApartCar;
import com.raldero.scrapsquare.bean.PostsBean;
import com.raldero.scrapsquare.fragments.RecommendFragment;
import com.raldero.scrapsquare.server.Posts;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;

import java.net.ServerSocket;
import java.time.Duration;

/** The home tab (RecommendFragment) and its hot posts' rows (RecommendHotPostAdapter). */
public class HomeTest extends AppTest {

	@Test
	public void carouselFollowsItsPageAndOpensTheCar() throws Exception {
		MainActivity main = startApp();
		ListView hot = main.findViewById(R.id.lv_recommend_bottom);
		// More than one row is needed because the header alone makes the count one.
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 1);
		TextView caption = main.findViewById(R.id.tv_recommend_img_desc);
		assertEquals("第12期 紧凑型轿车碰撞拆解", caption.getText().toString());
		// Four seconds of looper time moves the carousel to its next page, and the caption follows
		// that page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals("第11期 城市SUV碰撞拆解", caption.getText().toString());
		// The carousel's ViewPager is its first child; clicking page 1 opens a view intent for
		// that car's page.
		ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.icv_recommend_hot_loop)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		pager.getChildAt(1).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.teardown.example/strike/11.html", view.getDataString());
	}

	@Test
	public void pullToRefreshShowsTheServersNewState() throws Exception {
		MainActivity main = startApp();
		ListView hot = main.findViewById(R.id.lv_recommend_bottom);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 1);
		JsonObject post3 = server.interactions.object(Posts.TYPE, "3");
		// Changes to the server's post object are made under the server's lock. The extra 100
		// likes make post 3 the hottest, so after a refresh it moves to position 1.
		synchronized (server) {
			post3.addProperty("praiseNum", post3.get("praiseNum").getAsInt() + 100);
		}
		try {
			// what the layout calls when a finger pulls the list down (its spinner animation needs drawing)
			((RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("2")).onRefresh();
			waitFor(() -> "3".equals(((PostsBean) hot.getAdapter().getItem(1)).getId()));
			View row = hot.getAdapter().getView(1, null, hot);
			assertEquals(post3.get("praiseNum").getAsString(), text(row, R.id.tv_recommend_zancount));
			hot.performItemClick(row, 1, 1);
			assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("NOTE_ID"));
		} finally {
			// Takes the 100 likes away again so other tests see the original count.
			synchronized (server) {
				post3.addProperty("praiseNum", post3.get("praiseNum").getAsInt() - 100);
			}
		}
	}

	@Test
	public void withoutNetworkTheNoDataPictureShowsAndATapRetries() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 0 gets a free port, and the socket closes at once. http.proxyPort then points at a
		// port with nothing listening, so HTTP that follows this property fails to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		MainActivity main;
		View noData;
		try {
			main = startApp();
			noData = main.findViewById(R.id.img_recommend_no_data);
			waitFor(() -> noData.getVisibility() == View.VISIBLE);
		} finally {
			// The old port is restored even if the wait fails, so later requests are not broken.
			System.setProperty("http.proxyPort", port);
		}
		ListView hot = main.findViewById(R.id.lv_recommend_bottom);
		// With the port restored, a tap on the picture loads the list again and hides the picture.
		noData.performClick();
		waitFor(() -> noData.getVisibility() == View.GONE && hot.getAdapter() != null && hot.getAdapter().getCount() > 1);
		// a start with no network at all: the tap looks at the network again
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Starting with no active network at all shows the picture at once, before any request.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		View retry = startApp().findViewById(R.id.img_recommend_no_data);
		assertEquals(View.VISIBLE, retry.getVisibility());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The log size before the tap lets lastIndexOf prove that a new home request was made
		// after it.
		int asked = server.log.size();
		retry.performClick();
		waitFor(() -> server.log.lastIndexOf("/chaiche/api/recommend/home") >= asked);
	}

	@Test
	public void tagsPostsSearchAndButtonsOpenTheirScreens() throws Exception {
		MainActivity main = startApp();
		ListView hot = main.findViewById(R.id.lv_recommend_bottom);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 1);
		ViewGroup tags = main.findViewById(R.id.home_recommend_tag_view);
		// The third tag opens the classification screen with its topic, tag id and tag name.
		assertEquals("车身", ((TextView) tags.getChildAt(2)).getText().toString());
		tags.getChildAt(2).performClick();
		Intent tag = next(main, PostsClassification.class);
		assertEquals("2", tag.getStringExtra("TopicID"));
		assertEquals("3", tag.getStringExtra("TagID"));
		assertEquals("车身", tag.getStringExtra("TagName"));

		PostsBean first = (PostsBean) hot.getAdapter().getItem(1);
		hot.performItemClick(hot.getAdapter().getView(1, null, hot), 1, 1);
		assertEquals(first.getId(), next(main, PostsDetail.class).getStringExtra("NOTE_ID"));
		// the header is no row: the list neither selects it by keys nor opens it as a post
		assertFalse(hot.getAdapter().isEnabled(0));

		main.findViewById(R.id.tv_recommend_search).performClick();
		assertEquals("0", next(main, IndexSearch.class).getStringExtra("TYPE"));
		main.findViewById(R.id.btn_01).performClick();
		next(main, DismantleRankingActivity.class);
		main.findViewById(R.id.btn_02).performClick();
		next(main, VoteApartCar.class);
		// With no login in this test, the fourth button leads to the login screen.
		main.findViewById(R.id.btn_04).performClick();
		next(main, LoginActivity.class);
		main.findViewById(R.id.btn_05).performClick();
		next(main, IntegrationConvert.class);
	}

	@Test
	public void aHotPostsRowOpensItsAuthorAndPicturesAndCountsLikesAndShares() throws Exception {
		login("13800000001", "123456");
		MainActivity main = startApp();
		ListView hot = main.findViewById(R.id.lv_recommend_bottom);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 1);
		// the hottest post: post 2 with two pictures, by user 1001
		PostsBean bean = (PostsBean) hot.getAdapter().getItem(1);
		assertEquals("2", bean.getId());
		JsonObject post = server.interactions.object(Posts.TYPE, "2");
		View row = hot.getAdapter().getView(1, null, hot);

		row.findViewById(R.id.img_recommend_icon).performClick();
		assertEquals("1001", next(main, OtherPersonCenter.class).getStringExtra("USER_ID"));
		// The second picture opens the pager with both URLs and index 1.
		row.findViewById(R.id.img_recommend_item_02).performClick();
		Intent pictures = next(main, ImagePagerActivity.class);
		assertArrayEquals(new String[] { "http://img.teardown.example/note/2a.png", "http://img.teardown.example/note/2b.png" },
				pictures.getStringArrayExtra("image_urls"));
		assertEquals(1, pictures.getIntExtra("image_index", -1));

		int praised = post.get("praiseNum").getAsInt();
		click(row.findViewById(R.id.rl_recommend_zan));
		// Rebinding with the same row as convertView shows the count already raised by one, before
		// the server has caught up.
		row = hot.getAdapter().getView(1, row, hot);
		assertEquals(String.valueOf(praised + 1), text(row, R.id.tv_recommend_zancount));
		waitFor(() -> post.get("praiseNum").getAsInt() == praised + 1);
		// the heart itself counts as its cell
		click(row.findViewById(R.id.img_recommend_zan));
		waitFor(() -> post.get("praiseNum").getAsInt() == praised + 2);

		// A post that has never been shared may have no shareNum, so the count starts at 0.
		int shared = post.has("shareNum") ? post.get("shareNum").getAsInt() : 0;
		row.findViewById(R.id.rl_recommend_share).performClick();
		// The share carries the post's title first and its page link third.
		assertEquals("自己动手换刹车片", UMSocialService.getLastShare()[0]);
		assertEquals("http://m.teardown.example/note/2.html", UMSocialService.getLastShare()[2]);
		waitFor(() -> post.has("shareNum") && post.get("shareNum").getAsInt() == shared + 1);
		// the row, reused for post 1 with one picture, keeps no other picture of post 2
		assertEquals("1", ((PostsBean) hot.getAdapter().getItem(2)).getId());
		// Reusing the row for post 1, which has one picture, must hide the second picture slot
		// rather than keep post 2's image.
		assertEquals(View.INVISIBLE, hot.getAdapter().getView(2, row, hot).findViewById(R.id.img_recommend_item_02).getVisibility());
	}


}
