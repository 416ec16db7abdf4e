/*
 * Robolectric tests for the signed-in user's own lists under the "me" tab (favourites, messages,
 * posts, votes) and for another user's page, all run against the in-process test server that
 * AppTest exposes as `server`. Each test first seeds data through PostsTest and TopicsTest helpers
 * or through the UI. It then opens the screen with open() or Robolectric.buildActivity and waits
 * for the list adapter to fill. Finally it checks rows, taps, swipe deletes and load-more, both in
 * the views and in the server's stored records. The helpers keep no state of their own; they rely
 * on AppTest's idle() and waitFor() to let the main looper and background loads finish. Because
 * the lists load when a screen starts and again on return, data must be seeded before open() or
 * before back().
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.PostsTest.comment;
import static com.raldero.scrapsquare.TopicsTest.back;
import static com.raldero.scrapsquare.TopicsTest.click;
import static com.raldero.scrapsquare.TopicsTest.find;
import static com.raldero.scrapsquare.TopicsTest.logIn;
import static com.raldero.scrapsquare.TopicsTest.shows;
import static com.raldero.scrapsquare.TopicsTest.tab;
import static com.raldero.scrapsquare.TopicsTest.toTheEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.ApartCarSingleDetail;
import com.raldero.scrapsquare.activitys.ArticleDetail;
import com.raldero.scrapsquare.activitys.CreatePosts;
import com.raldero.scrapsquare.activitys.DismantlingDetailActivity;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.MyCollect;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.MyPosts;
import com.raldero.scrapsquare.activitys.MyVote;
import com.raldero.scrapsquare.activitys.OtherPersonCenter;
import com.raldero.scrapsquare.activitys.PostsClassification;
import com.raldero.scrapsquare.activitys.PostsDetail;
import com.raldero.scrapsquare.server.Interest;
import com.raldero.scrapsquare.server.Posts;
import com.raldero.scrapsquare.utils.UrlHelper;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user's own lists, from the "me" tab, and another user's page. */
public class MineTest extends AppTest {

	/** From the app's start, logged in: the "me" tab, then the row, then its list with at least the rows. */
	private static <T extends Activity> T open(int row, int listId, int rows) throws Exception {
		// A fresh app is started on every call, so any logIn must happen before open(), not after
		// it.
		MainActivity main = startApp();
		// tab_rb_5 selects the "me" tab; the short idle lets its fragment attach before tab(main)
		// looks up the row inside it.
		main.findViewById(R.id.tab_rb_5).performClick();
		idle(100);
		click(tab(main).findViewById(row));
		// The activity that the row's click started is built and run by follow(); T is inferred
		// from the caller's assignment.
		T screen = follow(main);
		idle(2200);
		ListView list = screen.findViewById(listId);
		// The check is at least `rows`, not exactly, because a page may bring more rows. For
		// example, open(..., 10) on messages passes as soon as the first page of ten has arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return screen;
	}

	/** The list's row that shows the text, scrolled to from the top. */
	private static View row(ListView list, String text) {
		list.setSelection(0);
		// Each adapter position is tried in turn as the first visible row, idling so the list lays
		// out before its children are inspected.
		for (int first = 0; first < list.getAdapter().getCount(); first++) {
			list.setSelection(first);
			idle(100);
			for (int i = 0; i < list.getChildCount(); i++) {
				// A match also needs its bottom inside the list's height, so the returned row is
				// fully on screen before it is tapped or swiped.
				if (find(list.getChildAt(i), text) != null && list.getChildAt(i).getBottom() <= list.getHeight()) {
					return list.getChildAt(i);
				}
			}
		}
		// Reached only when no position brought a child showing the text fully into view.
		throw new AssertionError("no row shows " + text);
	}

	/** Swipes the row left, as a finger does, and taps the "删除" that it shows. */
	private static void swipeDelete(ListView list, View row) throws Exception {
		// Every touch is aimed at the row's vertical middle so the list routes it to that row. The
		// x runs 300 → 260 → 100, a 200-pixel leftward drag in two moves, with the UP event at the
		// last position.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 260, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
		// A positive scrollX on the row shows the swipe opened its menu; only then can "删除" be
		// found inside the row.
		assertTrue("no menu", row.getScrollX() > 0);
		click(find(row, "删除"));
	}

	/** Pulls the list up for its next page with no network, then brings the network back. */
	private static void loadMoreOffline(Activity screen, ListView list) throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be restored after the offline pull.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the app sees itself as offline during the pull-up.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		TopicsTest.pullUp(screen.findViewById(R.id.swipe_container), list);
		idle(2200);
		// The network is restored so later steps in the same test reach the server again.
		shadowOf(connectivity).setActiveNetworkInfo(online);
	}

	/** Opens the post as its reader and comments on it. */
	private static void commentOn(String noteId, String text) throws Exception {
		// NOTE_ID selects the post. The wait for a non-empty user_name makes sure the detail has
		// loaded before comment() types and expects "评论成功".
		PostsDetail detail = Robolectric.buildActivity(PostsDetail.class, new Intent().putExtra("NOTE_ID", noteId)).setup().get();
		idle(2200);
		waitFor(() -> ((TextView) detail.findViewById(R.id.user_name)).getText().length() > 0);
		comment(detail, text, "评论成功");
	}

	@Test
	public void favouritesShowCarsAndPostsOpenThemAndDeleteBySwipe() throws Exception {
		// Logs in as the account that the rest of this test addresses as userId 1002.
		logIn("13800000002", "654321");
		// Posts 2 and 3 are collected through the detail screen's menu, each confirmed by its
		// toast.
		for (String noteId : new String[] { "2", "3" }) {
			PostsDetail detail = Robolectric.buildActivity(PostsDetail.class, new Intent().putExtra("NOTE_ID", noteId)).setup().get();
			idle(2200);
			waitFor(() -> ((TextView) detail.findViewById(R.id.user_name)).getText().length() > 0);
			click(detail.findViewById(R.id.collection_right_menu));
			toast("收藏成功");
		}
		// a dismantled car model and an issue, collected on their screens
		PostsTest.send(UrlHelper.URL_COLLECT_ADD, "1002", "type=3&objectId=311", "");
		// Sent straight to the server as userId 1002, with no screen involved.
		PostsTest.send(UrlHelper.URL_COLLECT_ADD, "1002", "type=2&objectId=12", "");

		// Waits for the two collected items on the first tab, the car model and the issue.
		MyCollect collect = open(R.id.rl_personal_center_favorites, R.id.lv, 2);
		// The coin count shown must equal the server's coinNum for the account.
		String coins = server.accounts.find("userId", "1002").get("coinNum").getAsString();
		waitFor(() -> coins.equals(((TextView) collect.findViewById(R.id.apart_car_money)).getText().toString()));
		assertEquals("13800000002", ((TextView) collect.findViewById(R.id.user_name)).getText().toString());
		assertEquals("北京", ((TextView) collect.findViewById(R.id.address)).getText().toString());
		ListView list = collect.findViewById(R.id.lv);
		assertTrue(shows(collect, "大众 朗逸 2016款 1.6L 自动舒适版") && shows(collect, "综合评分86"));
		assertTrue(shows(collect, "紧凑型轿车碰撞拆解") && shows(collect, "第12期"));
		// Position 0 is the issue and position 1 the car model. The issue's intent carries termId
		// and term both "12" from objectId 12; the car's carries termId "12" and modelId "311".
		list.performItemClick(null, 0, 0);
		Intent issue = next(collect, ApartCarSingleDetail.class);
		assertEquals("12", issue.getStringExtra("termId"));
		assertEquals("12", issue.getStringExtra("term"));
		list.performItemClick(null, 1, 0);
		Intent car = next(collect, DismantlingDetailActivity.class);
		assertEquals("12", car.getStringExtra("termId"));
		assertEquals("311", car.getStringExtra("modelId"));

		// The second tab lists the collected posts; the wait holds once both posts are in and the
		// known post's text shows.
		click(collect.findViewById(R.id.rl_dismantling_tab2));
		idle(2200);
		waitFor(() -> list.getAdapter().getCount() == 2 && shows(collect, "分享一下第一次自己换刹车片的过程，工具齐全的话半小时搞定。"));
		// the newest first: one's own post, then another user's
		click(list.getChildAt(0).findViewById(R.id.user_head_pic));
		// Tapping one's own avatar goes to MainActivity with UI_ID "POSTSCLASS"; tapping another
		// user's avatar opens OtherPersonCenter with that user's id.
		assertEquals("POSTSCLASS", next(collect, MainActivity.class).getStringExtra("UI_ID"));
		click(list.getChildAt(1).findViewById(R.id.user_head_pic));
		assertEquals("1001", next(collect, OtherPersonCenter.class).getStringExtra("USER_ID"));
		list.performItemClick(null, 1, 0);
		assertEquals("2", next(collect, PostsDetail.class).getStringExtra("NOTE_ID"));
		// The count is taken before the swipe so the delete can be checked as exactly one record
		// fewer.
		int favourites = server.interactions.favourites.size();
		swipeDelete(list, list.getChildAt(1));
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(favourites - 1, server.interactions.favourites.size());
		assertTrue(server.interactions.favourites.stream().noneMatch(f -> f.get("userId").getAsString().equals("1002")
				&& f.get("objectId").getAsString().equals("2")));
		// a favourite already gone (deleted on another phone) stays with the server's answer
		String collectId = server.interactions.favourites.stream().filter(f -> f.get("userId").getAsString().equals("1002")
				&& f.get("type").getAsString().equals("1")).findFirst().get().get("id").getAsString();
		// The favourite is deleted on the server directly, so the swipe below asks to delete an id
		// that is already gone; the app shows "帖子不存在" and keeps the row.
		PostsTest.send(UrlHelper.URL_DEL_MY_COLLECT, "1002", "id=" + collectId, "");
		swipeDelete(list, list.getChildAt(0));
		toast("帖子不存在");
		assertEquals(1, list.getAdapter().getCount());
		// past the last page the rows stay; after a load-more without network, back on the screen, its car tab
		// shows once, and its rows stay past its last page too
		toTheEnd(collect.findViewById(R.id.swipe_container), list, 2200);
		// Loading every page of the posts tab still leaves one row.
		assertEquals(1, list.getAdapter().getCount());
		loadMoreOffline(collect, list);
		back(collect, 2200);
		// After back, the screen reloads on its car tab and shows its two items once, not twice.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(shows(collect, "大众 朗逸 2016款 1.6L 自动舒适版"));
		toTheEnd(collect.findViewById(R.id.swipe_container), list, 2200);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void messagesShowCommentsOnOnesPostsAndOpenThePost() throws Exception {
		// Ten comments from 1002 on post 2, seeded before any login, fill the first page of ten
		// for the account that logs in last.
		for (int i = 0; i < 10; i++) {
			PostsTest.commentAs("1002", "2", "赞一个" + i);
		}
		logIn("13800000002", "654321");
		commentOn("2", "请问刹车片买的什么牌子");
		// a reply to one's comment on another user's post
		PostsTest.commentAs("1001", "3", "这是哪一期拆的车");
		// The last stored comment is the one commentAs just added; its id is the one replyAs
		// answers.
		JsonObject asked = server.interactions.comments.get(server.interactions.comments.size() - 1);
		PostsTest.replyAs("1002", asked.get("id").getAsString(), "第12期");
		// and one to one's comment on an article
		PostsTest.send(UrlHelper.URL_COMMENT_ADD, "1001", "type=" + Interest.ARTICLE + "&objectId=101", "要拆多久");
		// The count of stored comments is used as the id of the article comment just added, so
		// this relies on the server numbering comments from one in order.
		PostsTest.replyAs("1002", String.valueOf(server.interactions.comments.size()), "一天");
		// The messages below are those of this account, the owner of the commented posts.
		logIn("13800000001", "123456");
		// pages of ten, the newest first
		MyNews news = open(R.id.rl_personal_center_message, R.id.lv, 10);
		ListView list = news.findViewById(R.id.lv);
		// Exactly ten rows: only the first page has loaded.
		assertEquals(10, list.getAdapter().getCount());
		// a load-more that fails asks for the same page the next time
		InterestTest.refuse(true);
		TopicsTest.pullUp(news.findViewById(R.id.swipe_container), list);
		idle(2200);
		toast("请检查网络");
		InterestTest.refuse(false);
		TopicsTest.pullUp(news.findViewById(R.id.swipe_container), list);
		idle(2200);
		// Eleven or more rows after the retry show that the failed page was requested again rather
		// than skipped.
		waitFor(() -> list.getAdapter().getCount() >= 11);
		toTheEnd(news.findViewById(R.id.swipe_container), list, 2200);
		loadMoreOffline(news, list);
		back(news, 2200);
		// After the offline load-more, back reloads from the first page, so ten rows again.
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(0);
		idle(100);
		View message = row(list, "请问刹车片买的什么牌子");
		assertNotNull(find(message, "自己动手换刹车片"));
		assertNotNull(find(message, "小李修车"));
		// "更多评论>" on a comment row opens the commented post; "更多回复>" on a reply row opens the post
		// or article it belongs to.
		click(find(message, "更多评论>"));
		assertEquals("2", next(news, PostsDetail.class).getStringExtra("NOTE_ID"));
		View reply = row(list, "第12期");
		assertNotNull(find(reply, "这是哪一期拆的车"));
		click(find(reply, "更多回复>"));
		assertEquals("3", next(news, PostsDetail.class).getStringExtra("NOTE_ID"));
		click(find(row(list, "一天"), "更多回复>"));
		// An article reply opens ArticleDetail with InterestTest.DETAIL followed by the article id
		// 101.
		assertEquals(InterestTest.DETAIL + "101", next(news, ArticleDetail.class).getStringExtra("3G_DETAIL_URL"));
		// the top row, after a message without text, shows the next message's text
		PostsTest.commentAs("1002", "2", "");
		back(news, 2200);
		PostsTest.commentAs("1002", "2", "周末试试");
		back(news, 2200);
		row(list, "周末试试");
	}

	@Test
	public void myPostsShowTheReviewStateOpenAndDeleteBySwipe() throws Exception {
		logIn("13800000001", "123456");
		// Opens a topic screen through TopicsTest.topic and creates a post from it, which the
		// server keeps under review.
		PostsClassification topic = TopicsTest.topic(0, 2);
		click(topic.findViewById(R.id.create_posts));
		CreatePosts create = follow(topic);
		((EditText) create.findViewById(R.id.posts_content)).setText("新手求推荐机油");
		click(create.findViewById(R.id.submit_posts));
		// The create screen finishes only after submitting, so the wait holds until the post has
		// gone out.
		waitFor(create::isFinishing);

		// At least three rows: the new post under review, a rejected one and a published one.
		MyPosts mine = open(R.id.rl_personal_center_post, R.id.lv, 3);
		ListView list = mine.findViewById(R.id.lv);
		assertNotNull(find(row(list, "新手求推荐机油"), "审核中"));
		assertNotNull(find(row(list, "这车的做工太差了，别买！！！"), "审核未通过"));
		View published = row(list, "分享一下第一次自己换刹车片的过程，工具齐全的话半小时搞定。");
		assertNotNull(find(published, "审核通过"));
		// getPositionForView turns the found child into its adapter position for performItemClick.
		list.performItemClick(null, list.getPositionForView(published), 0);
		assertEquals("2", next(mine, PostsDetail.class).getStringExtra("NOTE_ID"));
		// Row and server counts are taken before the swipe, so the delete is checked as one fewer
		// on both sides.
		int rows = list.getAdapter().getCount();
		int posts = server.part(Posts.class).posts.size();
		swipeDelete(list, row(list, "新手求推荐机油"));
		waitFor(() -> list.getAdapter().getCount() == rows - 1);
		assertEquals(posts - 1, server.part(Posts.class).posts.size());
		assertTrue(server.part(Posts.class).posts.stream().noneMatch(p -> p.get("content").getAsString().equals("新手求推荐机油")));
		// After every page, an offline load-more and a back, the count stays at one fewer than
		// before the delete.
		toTheEnd(mine.findViewById(R.id.swipe_container), list, 2200);
		loadMoreOffline(mine, list);
		back(mine, 2200);
		assertEquals(rows - 1, list.getAdapter().getCount());
	}

	@Test
	public void myVotesListAndDeleteBySwipe() throws Exception {
		logIn("13800000001", "123456");
		// a vote made this month shows first, above the user's earlier ones
		PostsTest.send(UrlHelper.URL_MY_DEFINE_CAR, "1001", "carId=411&type=1", "");
		MyVote votes = open(R.id.rl_personal_center_vote, R.id.lv, 3);
		ListView list = votes.findViewById(R.id.lv);
		assertTrue(shows(votes, "丰田 卡罗拉 2016款 先锋版") && shows(votes, "本田 雅阁 2016款 舒适版"));
		swipeDelete(list, row(list, "本田 雅阁 2016款 舒适版"));
		// Only the row goes; the server's votes are not checked here.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(shows(votes, "丰田 卡罗拉 2016款 先锋版"));
		// the menu only removes the row here: back on the screen, the list shows the server's votes once
		toTheEnd(votes.findViewById(R.id.swipe_container), list, 2200);
		loadMoreOffline(votes, list);
		back(votes, 2200);
		// Back reloads from the server, which still holds all three votes.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void anotherUsersPageShowsThemAndTheirPosts() throws Exception {
		logIn("13800000001", "123456");
		PostsClassification topic = TopicsTest.topic(0, 2);
		// The second row's avatar opens its author's page; the asserts below show that author is
		// the account stored as userId 1002.
		click(((ListView) topic.findViewById(R.id.lv_posts)).getChildAt(1).findViewById(R.id.user_head_pic));
		OtherPersonCenter other = follow(topic);
		idle(2200);
		ListView list = other.findViewById(R.id.lv);
		// Exactly the author's two posts.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("小李修车", ((TextView) other.findViewById(R.id.user_name)).getText().toString());
		assertEquals("小李修车的个人中心", ((TextView) other.findViewById(R.id.title_name)).getText().toString());
		JsonObject user = server.accounts.find("userId", "1002");
		assertEquals(user.get("cityName").getAsString(), ((TextView) other.findViewById(R.id.address)).getText().toString());
		assertEquals(user.get("coinNum").getAsString(), ((TextView) other.findViewById(R.id.apart_car_money)).getText().toString());
		assertTrue(shows(other, "看了这期拆解，B柱用的热成型钢还是挺厚道的。") && shows(other, "冷车启动时发动机有哒哒声，热车后消失，大家帮忙看看是什么问题。"));
		list.performItemClick(null, 0, 0);
		assertEquals("3", next(other, PostsDetail.class).getStringExtra("NOTE_ID"));
		// back on the page with the server out of reach: the refresh empties the list, which a tap on it lays out again
		String port = System.getProperty("http.proxyPort");
		// Port 0 makes the system pick a free port. Closing the socket at the end of the try
		// leaves that port with nothing listening, so requests through it as proxy fail to
		// connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// The finally block puts the previous proxy port back even when an assertion fails.
		try {
			back(other, 2200);
			long t = SystemClock.uptimeMillis();
			// A down and an up 200 ms apart at the same point form a tap, which makes the list lay
			// out again.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
			idle(200);
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50, 0));
			// No children after that layout means the failed refresh emptied the list.
			assertEquals(0, list.getChildCount());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** With no user stored, one's own lists send to the login. */
	@Test
	public void ownListsWithoutAUserSendToLogin() throws Exception {
		// Each screen is built with no logged-in user; next() asserts that it started
		// LoginActivity, and the screen must then be finishing.
		for (Class<? extends Activity> type : List.of(MyCollect.class, MyVote.class, MyPosts.class, MyNews.class)) {
			Activity screen = Robolectric.buildActivity(type).setup().get();
			idle(2200);
			next(screen, LoginActivity.class);
			assertTrue(screen.isFinishing());
		}
	}
}
