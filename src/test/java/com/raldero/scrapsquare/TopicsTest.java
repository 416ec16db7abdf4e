/*
 * Drives the topics tab of MainActivity and PostsClassification, a topic's post list, against the
 * test server that AppTest provides. The helpers at the top imitate a user: find and shows search
 * the visible text, click waits out the click throttle, and pullUp fakes a drag that loads more.
 * idle, settle and waitFor run the main looper so that asynchronous answers land before each
 * assertion. topicsTab and topic build the starting state the tests need, and tests that change
 * shared state, such as InterestTest's refusal switch or the server's posts, set it back
 * afterwards.
 */
package com.raldero.scrapsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.raldero.scrapsquare.activitys.CreatePosts;
import com.raldero.scrapsquare.activitys.IndexSearch;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.OtherPersonCenter;
import com.raldero.scrapsquare.activitys.PostsClassification;
import com.raldero.scrapsquare.activitys.PostsDetail;
import com.raldero.scrapsquare.bean.FocusImg;
import com.raldero.scrapsquare.bean.PostsClassition;
import com.raldero.scrapsquare.bean.QuestionTayBean;
import com.raldero.scrapsquare.lunbo.PageGroupWidget;
import com.raldero.scrapsquare.server.Posts;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The topics tab and a topic's post list. */
public class TopicsTest extends AppTest {


	/** The first visible view that shows the text. */
	static View find(View view, String text) {
		// A match needs a visible TextView whose whole text equals the argument; part of a text
		// does not match.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Hidden groups are not searched, so a visible child under an invisible parent is not
		// found.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				// The first match in depth-first, child-index order wins.
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks a view as a finger does: xUtils drops a click that follows another within 300 ms. */
	static void click(View view) throws InterruptedException {
		// idle moves the looper's clock and sleep moves real time, both past the 300 ms window, so
		// the click is not dropped whichever clock the throttle reads.
		idle(400);
		Thread.sleep(310);
		view.performClick();
		// Runs what the click posted, such as starting a screen, before the caller checks.
		idle(0);
	}

	/** Logs in as AppTest.login does, a while after the last click. */
	static void logIn(String phone, String password) throws Exception {
		// Without this wait, login's own first click could fall inside the throttle window after
		// the caller's last click and be dropped.
		idle(400);
		login(phone, password);
	}

	static boolean shows(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text) != null;
	}

	/** Scrolls the list to its end and pulls it up, as a finger does to load more. */
	static void pullUp(View layout, ListView list) {
		// Selects the last adapter position, headers included; with eleven rows it selects index
		// 10.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle(100);
		long t = SystemClock.uptimeMillis();
		// A drag 100 pixels upward, from y 300 to y 200, over 100 ms, with all three events
		// sharing the down time t; it goes to the container rather than the list so that the
		// pull-to-load layout sees it.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** Runs the main looper a while, for answers that may be on their way. */
	static void settle() throws Exception {
		// Four rounds of 150 ms of real time, about 600 ms in all, give background threads time to
		// post their answers, and each idle runs whatever has arrived.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Pulls the list up page by page until a page brings nothing. */
	static void toTheEnd(View layout, ListView list, long delay) throws Exception {
		// before starts at -1, so the first pull always runs; the loop stops when a pull leaves
		// the count unchanged. With 11 rows, a pull gives 12, and the next pull gives 12 again, so
		// the loop ends after two pulls.
		for (int before = -1; before != list.getAdapter().getCount(); ) {
			before = list.getAdapter().getCount();
			pullUp(layout, list);
			idle(delay);
			settle();
		}
	}

	/** Leaves the screen and comes back to it, as after opening another one; it then refreshes. */
	static void back(Activity screen, long delay) throws Exception {
		// Only pause and resume are called, with no stop or restart, so just the screen's onPause
		// and onResume code runs.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		idle(delay);
		settle();
	}


	/** The view of the tab that MainActivity shows. */
	static View tab(MainActivity main) {
		// findFragmentById gives null when the container holds no fragment, and then getView
		// throws a NullPointerException, so call this only once a tab has been shown.
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
	}

	/** Starts the app and opens the topics tab, with its first answer shown. */
	static MainActivity topicsTab() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_2).performClick();
		idle(1000);
		ListView topics = main.findViewById(R.id.lv_topic);
		// Eleven rows are the carousel header and the ten topics of the first page.
		waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 11);
		return main;
	}

	/** From the app's start: the topics tab, then the topic at the position (0 = the first). */
	static PostsClassification topic(int position, int posts) throws Exception {
		MainActivity main = topicsTab();
		ListView topics = main.findViewById(R.id.lv_topic);
		// position + 1 skips the header row, so position 0 clicks adapter index 1, the first
		// topic.
		topics.performItemClick(null, position + 1, 0);
		PostsClassification list = follow(main);
		idle(2200);
		ListView notes = list.findViewById(R.id.lv_posts);
		// The wait ends only when the count equals posts exactly; 0 is allowed for a topic with no
		// posts.
		waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == posts);
		return list;
	}

	@Test
	public void topicsTabPagesCachesAndOpensATopic() throws Exception {
		MainActivity main = topicsTab();
		ListView topics = main.findViewById(R.id.lv_topic);
		// the carousel header, then the first page of ten topics with their published posts
		assertEquals(1, topics.getHeaderViewsCount());
		assertTrue(((RelativeLayout) main.findViewById(R.id.top_news_viewpager)).getChildAt(0) instanceof PageGroupWidget);
		assertTrue(shows(main, "用车养车") && shows(main, "2个帖子"));
		// a load-more that fails asks for the same page the next time
		InterestTest.refuse(true);
		// While refusal is on, the load-more fails with the network toast; the retry after
		// switching it off must ask for that same second page.
		pullUp(main.findViewById(R.id.swipe_container), topics);
		idle(1000);
		toast("请检查网络");
		InterestTest.refuse(false);
		pullUp(main.findViewById(R.id.swipe_container), topics);
		idle(1000);
		// Twelve rows are the eleven of the first page plus the one topic of the second page.
		waitFor(() -> topics.getAdapter().getCount() == 12);
		// Index 1 is the first topic, after the header; its TopicID is "1".
		topics.performItemClick(null, 1, 0);
		assertEquals("1", next(main, PostsClassification.class).getStringExtra("TopicID"));

		// opened again, the tab shows both pages and the carousel from the database at once
		MainActivity again = startApp();
		again.findViewById(R.id.tab_rb_2).performClick();
		// Only 100 ms of looper time pass, against the 1000 ms that the first opening waited, so
		// the twelve rows must come from what the first run stored.
		idle(100);
		ListView cached = tab(again).findViewById(R.id.lv_topic);
		assertEquals(12, cached.getAdapter().getCount());
		assertEquals(1, cached.getHeaderViewsCount());

		// past the last page, then back to the tab: the refresh shows the first page, once
		toTheEnd(main.findViewById(R.id.swipe_container), topics, 1000);
		back(main, 1000);
		// Eleven rows, not 21: after the refresh the first page shows once and the pages read
		// before are gone.
		assertEquals(11, topics.getAdapter().getCount());

		// a load-more without network, then back to the tab: the refresh still shows the first page, once
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back; with it set to null,
		// getActiveNetworkInfo returns null, which reads as offline.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pullUp(main.findViewById(R.id.swipe_container), topics);
		idle(1000);
		// The network is back before returning, so the refresh reaches the server.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		back(main, 1000);
		assertEquals(11, topics.getAdapter().getCount());
	}

	@Test
	public void carouselRestsWhileItsTabIsAwayAndGoesOnOnReturn() throws Exception {
		MainActivity main = topicsTab();
		ViewPager pager = main.findViewById(R.id.group_view_pager);
		// offline from here: the answer to a refresh would put the carousel back on its first page,
		// at whatever time it comes, so only the carousel's own timer moves it
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		PageGroupWidget carousel = (PageGroupWidget) ((RelativeLayout) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
		// Switching to the first tab hides the topics tab, which holds the carousel.
		main.findViewById(R.id.tab_rb_1).performClick();
		idle(0);
		// pictures that come while it is away do not start it either
		carousel.setSourceData(java.util.Arrays.asList(new FocusImg(), new FocusImg()), true);
		int page = pager.getCurrentItem();
		// Six seconds of looper time pass, and the page must stay the same.
		idle(6000);
		assertEquals(page, pager.getCurrentItem());
		main.findViewById(R.id.tab_rb_2).performClick();
		idle(6000);
		// Only a change of page is checked, not which page it moves to.
		assertNotEquals(page, pager.getCurrentItem());
	}

	@Test
	public void bellOpensMessagesWhenLoggedInElseLogin() throws Exception {
		MainActivity main = topicsTab();
		// tab(main) finds the bell inside the tab's fragment; click waits out the throttle between
		// the two taps.
		click(tab(main).findViewById(R.id.title_bar_right_menu));
		next(main, LoginActivity.class);
		logIn("13800000001", "123456");
		click(tab(main).findViewById(R.id.title_bar_right_menu));
		next(main, MyNews.class);
	}

	@Test
	public void postListFiltersAndOpensPostsAuthorsSearchAndWriting() throws Exception {
		logIn("13800000002", "654321");
		// Logging in before the list opens lets the list tell one's own post from the other
		// user's.
		PostsClassification list = topic(0, 2);
		ListView notes = list.findViewById(R.id.lv_posts);
		assertTrue(shows(list, "自己动手换刹车片") && shows(list, "发动机异响怎么办"));
		// the newest first: the other user's post, then one's own
		click(notes.getChildAt(0).findViewById(R.id.user_head_pic));
		idle(0);
		assertEquals("1001", next(list, OtherPersonCenter.class).getStringExtra("USER_ID"));
		click(notes.getChildAt(1).findViewById(R.id.user_head_pic));
		idle(0);
		// One's own avatar leads to MainActivity with UI_ID "POSTSCLASS" rather than to another
		// user's page.
		assertEquals("POSTSCLASS", next(list, MainActivity.class).getStringExtra("UI_ID"));
		notes.performItemClick(null, 1, 0);
		assertEquals("1", next(list, PostsDetail.class).getStringExtra("NOTE_ID"));

		// the type filter, then the tag filter, each from its popup, reload the list
		click(list.findViewById(R.id.rl_dismantling_tab1));
		// pick first checks the popup's items and their order, then clicks one.
		pick(new String[] { "求助", "分享" }, 0);
		assertEquals("求助", ((RadioButton) list.findViewById(R.id.rb_dismantling_tab1)).getText().toString());
		// The same 2200 ms used after opening the list lets the reload go out before waitFor polls
		// for its answer.
		idle(2200);
		waitFor(() -> notes.getAdapter().getCount() == 1 && shows(list, "发动机异响怎么办"));
		click(list.findViewById(R.id.rl_dismantling_tab2));
		pick(new String[] { "故障", "保养" }, 0);
		assertEquals("故障", ((RadioButton) list.findViewById(R.id.rb_dismantling_tab2)).getText().toString());
		idle(2200);
		waitFor(() -> notes.getAdapter().getCount() == 1 && shows(list, "发动机异响怎么办"));
		// a filter that no post matches empties the list and shows the empty picture
		click(list.findViewById(R.id.rl_dismantling_tab1));
		pick(new String[] { "求助", "分享" }, 1);
		idle(2200);
		waitFor(() -> list.findViewById(R.id.no_content_pic).getVisibility() == View.VISIBLE);
		assertEquals(0, notes.getCount());

		click(list.findViewById(R.id.title_bar_right_menu));
		// The search opened from the list carries TYPE "1".
		assertEquals("1", next(list, IndexSearch.class).getStringExtra("TYPE"));
		click(list.findViewById(R.id.create_posts));
		Intent write = next(list, CreatePosts.class);
		assertEquals("1", write.getStringExtra("TopicID"));
		// The writing screen gets the topic's two types and its tags; tag index 1 is "保养", in the
		// same order as the tag popup.
		assertEquals(2, ((List<?>) write.getSerializableExtra("CLASSITION")).size());
		assertEquals("保养", ((List<PostsClassition.PostsTag>) write.getSerializableExtra("TAG")).get(1).getName());
	}

	/** Picks an item of the filter popup that shows the given names. */
	private static void pick(String[] names, int position) {
		// This is the latest popup of the whole application, so it must be the one the preceding
		// click opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = popup.getContentView().findViewById(R.id.pop_List);
		// The check fails if the popup has more or fewer items than names, or lists them in
		// another order.
		assertEquals(names.length, items.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((QuestionTayBean) items.getAdapter().getItem(i)).getName());
		}
		// position indexes the popup's own list; the popup list is clicked with no header offset.
		items.performItemClick(null, position, 0);
	}

	@Test
	public void postListReadToItsEndShowsEachPostOnceOnReturn() throws Exception {
		PostsClassification list = topic(0, 2);
		ListView notes = list.findViewById(R.id.lv_posts);
		// The post list is given 2200 ms per page, against 1000 ms on the topics tab.
		toTheEnd(list.findViewById(R.id.swipe_container), notes, 2200);
		back(list, 2200);
		// Two rows: after the refresh each post shows once, not repeated from the pages read
		// before.
		assertEquals(2, notes.getAdapter().getCount());
		// and after a load that failed
		InterestTest.refuse(true);
		// finally switches refusal off even when the toast check fails, so later tests get
		// answers.
		try {
			pullUp(list.findViewById(R.id.swipe_container), notes);
			idle(2200);
			toast("请检查网络");
		} finally {
			InterestTest.refuse(false);
		}
		back(list, 2200);
		assertEquals(2, notes.getAdapter().getCount());
	}

	@Test
	public void topicWithoutPostsYetCanBeFiltered() throws Exception {
		Posts posts = server.part(Posts.class);
		// A copy of every post is taken before the second topic's posts are removed; finally puts
		// them back into the same list object that the server reads.
		List<JsonObject> all = new ArrayList<JsonObject>(posts.posts);
		posts.posts.removeIf(post -> post.get("topicId").getAsString().equals("2"));
		try {
			// topic(1, 0) opens the second topic and waits for an empty list.
			PostsClassification list = topic(1, 0);
			assertEquals(View.VISIBLE, list.findViewById(R.id.no_content_pic).getVisibility());
			click(list.findViewById(R.id.rl_dismantling_tab1));
			pick(new String[] { "分享", "吐槽" }, 0);
			// The size of the server's request log is noted first, so the wait ends once at least
			// one new request has come in; settle then lets its answer land before the picture is
			// checked.
			int asked = server.log.size();
			idle(2200);
			waitFor(() -> server.log.size() > asked);
			settle();
			assertEquals(View.VISIBLE, list.findViewById(R.id.no_content_pic).getVisibility());
		} finally {
			posts.posts.clear();
			posts.posts.addAll(all);
		}
	}

	@Test
	public void postListSendsLoggedOutUsersToLogin() throws Exception {
		PostsClassification list = topic(0, 2);
		ListView notes = list.findViewById(R.id.lv_posts);
		// Logged out, the avatar leads to the login screen.
		click(notes.getChildAt(0).findViewById(R.id.user_head_pic));
		idle(0);
		next(list, LoginActivity.class);
		click(list.findViewById(R.id.create_posts));
		// Writing while logged out shows the toast and still opens the login screen.
		assertEquals("亲！请先登录", ShadowToast.getTextOfLatestToast());
		next(list, LoginActivity.class);
		logIn("13800000002", "654321");
		// After logging in, the same avatar opens the other user's page.
		click(notes.getChildAt(0).findViewById(R.id.user_head_pic));
		idle(0);
		assertEquals("1001", next(list, OtherPersonCenter.class).getStringExtra("USER_ID"));
	}
}
