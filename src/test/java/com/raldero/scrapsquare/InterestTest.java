/*
 * Robolectric tests of the app's interest tab, run against the fake server held by the base class.
 * They open the tab, read its list through the adapter, click rows and views inside rows, and
 * check which activity each click starts and with which extras. The helpers build on each other:
 * openInterest starts the app and waits for the eight-row feed, row renders one row so its click
 * handlers can fire, and openArticle follows a feed click into ArticleDetail. Failures are made by
 * refuse, which moves the HTTP proxy port, or by clearing the shadow ConnectivityManager's active
 * network. served counts logged requests, so a test can wait for an answer that lands after a
 * screen has changed or gone.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.AccountTest.click;
import static com.raldero.scrapsquare.PersonalCenterTest.nextName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.ApartCarService;
import com.raldero.scrapsquare.activitys.AriticleVideoListActivity;
import com.raldero.scrapsquare.activitys.ArticleDetail;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.OtherPersonCenter;
import com.raldero.scrapsquare.activitys.PostsDetail;
import com.raldero.scrapsquare.activitys.VideoDetail;
import com.raldero.scrapsquare.bean.InterestGatherSourceBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.server.Interest;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.x;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

/** The interest tab: the mixed feed, articles and videos, the article detail, services, the video detail. */
public class InterestTest extends AppTest {

	/**
	 * Prefix of the detail-URL extra. Tests append an item id, for example DETAIL + "101" for the
	 * article in feed row 4.
	 */
	static final String DETAIL = "http://api.teardown.example/chaiche/api/interest/detail?id=";

	/** The app's start up to the interest tab, with its answer shown. */
	static MainActivity openInterest() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.tab_rb_4);
		// Runs 800 ms of the main looper's virtual time, so work the tab switch delayed is done
		// before the wait starts polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		ListView list = main.findViewById(R.id.lv_interest);
		// The feed always has exactly eight rows, even when the server holds more articles. The
		// paging test relies on this when it calls openInterest after adding nine articles.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		return main;
	}


	/** Row i of the list as its adapter makes it: clicks on its views act as on the screen. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new row on each call. Clicks must go to the
		// returned view, not to a row taken from the screen.
		return list.getAdapter().getView(i, null, list);
	}

	static void logOut() throws Exception {
		// Dropping the User table removes the stored login. Call it before startApp, so the
		// screens read the logged-out state.
		x.getDb(DBFactory.getDaoConfigInstance()).dropTable(User.class);
	}

	/** What the server says to a like, favourite or comment: through the app's own URL, as the app posts it. */
	static void post(String path) throws Exception {
		// HttpURLConnection follows the http.proxyPort system property, the same one refuse
		// switches, so this request reaches the fake server like the app's own requests. Tests use
		// it to seed comments before a screen opens, and a status other than 200 fails the test at
		// once.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.teardown.example/chaiche/api/" + path).openConnection();
		connection.setRequestMethod("POST");
		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void interestTabShowsPostsServiceAndArticlesAndKeepsThem() throws Exception {
		// Logged out first, so the feed is loaded and saved as it is for a guest.
		logOut();
		MainActivity main = openInterest();
		ListView list = main.findViewById(R.id.lv_interest);
		List<String> texts = StartTest.texts(main.getWindow().getDecorView());
		assertTrue(texts.contains("热门帖子"));
		// Items are read from the adapter, so the checks below test the beans the rows are made
		// from, not the text drawn on screen.
		InterestGatherSourceBean[] expected = new InterestGatherSourceBean[8];
		for (int i = 0; i < 8; i++) {
			expected[i] = (InterestGatherSourceBean) list.getAdapter().getItem(i);
		}
		// hot posts by likes and comments, the first service, then the newest articles and videos
		assertEquals("2", expected[0].getId());
		assertEquals("1", expected[1].getId());
		// Row 3 is the service row: its group title and the service's own name are held in
		// separate fields.
		assertEquals("拆服务", expected[3].getItemTitleName());
		assertEquals("上门估价 免费拖车", expected[3].getName());
		assertEquals("报废车拆解流程全记录", expected[4].getTitle());
		assertEquals("1", expected[5].getType());
		// The database holds the eight rows shown and nothing more. This is the copy the next
		// start reads.
		assertEquals(8, x.getDb(DBFactory.getDaoConfigInstance()).selector(InterestGatherSourceBean.class).count());
		// opened again, the tab shows the saved rows before the server answers
		MainActivity again = startApp();
		click(again, R.id.tab_rb_4);
		ListAdapter saved = ((ListView) again.findViewById(R.id.lv_interest)).getAdapter();
		assertEquals(8, saved.getCount());
		assertEquals("报废车拆解流程全记录", ((InterestGatherSourceBean) saved.getItem(4)).getTitle());
	}

	@Test
	public void interestTabOpensItsItemsLoggedOut() throws Exception {
		logOut();
		MainActivity main = openInterest();
		ListView list = main.findViewById(R.id.lv_interest);
		// Position and id are both the row index. Row 0 is post 2, so PostsDetail gets NOTE_ID
		// "2".
		list.performItemClick(row(list, 0), 0, 0);
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(PostsDetail.class.getName(), post.getComponent().getClassName());
		assertEquals("2", post.getStringExtra("NOTE_ID"));
		list.performItemClick(row(list, 4), 4, 4);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDetail.class.getName(), article.getComponent().getClassName());
		assertEquals(DETAIL + "101", article.getStringExtra("3G_DETAIL_URL"));
		// Clicking the service row as a whole opens a detail page like an article does, here for
		// service 301.
		list.performItemClick(row(list, 3), 3, 3);
		Intent serviceRow = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDetail.class.getName(), serviceRow.getComponent().getClassName());
		assertEquals(DETAIL + "301", serviceRow.getStringExtra("3G_DETAIL_URL"));
		View service = row(list, 3);
		service.findViewById(R.id.apart_service_pic).performClick();
		assertEquals(DETAIL + "301", shadowOf(main).getNextStartedActivity().getStringExtra("3G_DETAIL_URL"));
		// Titles inside a row lead to lists instead: the service title opens the services list,
		// and the article title opens the article and video list. That second start happens only
		// after idle(0) runs the main looper's queue.
		service.findViewById(R.id.content_title).performClick();
		assertEquals(ApartCarService.class.getName(), nextName(main));
		row(list, 4).findViewById(R.id.content_title).performClick();
		idle(0);
		assertEquals(AriticleVideoListActivity.class.getName(), nextName(main));
		// Logged out, both the avatar and the title bar's right menu lead to LoginActivity.
		row(list, 0).findViewById(R.id.user_head_pic).performClick();
		idle(0);
		assertEquals(LoginActivity.class.getName(), nextName(main));
		click(main, R.id.title_bar_right_menu);
		assertEquals(LoginActivity.class.getName(), nextName(main));
		// logged in since, the own avatar opens the "me" tab
		login("13800000001", "123456");
		// row re-renders the row, so this click sees the new login without reopening the tab.
		row(list, 0).findViewById(R.id.user_head_pic).performClick();
		idle(0);
		assertEquals("POSTSCLASS", shadowOf(main).getNextStartedActivity().getStringExtra("UI_ID"));
	}

	@Test
	public void interestTabOpensTheUsersLoggedIn() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openInterest();
		ListView list = main.findViewById(R.id.lv_interest);
		// post 2 is the user's own, post 1 another's
		row(list, 0).findViewById(R.id.user_head_pic).performClick();
		idle(0);
		Intent own = shadowOf(main).getNextStartedActivity();
		// The user's own avatar restarts MainActivity with UI_ID "POSTSCLASS", which MainTest
		// shows turning a running MainActivity to the "me" tab.
		assertEquals(MainActivity.class.getName(), own.getComponent().getClassName());
		assertEquals("POSTSCLASS", own.getStringExtra("UI_ID"));
		row(list, 1).findViewById(R.id.user_head_pic).performClick();
		idle(0);
		Intent other = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherPersonCenter.class.getName(), other.getComponent().getClassName());
		assertEquals("1002", other.getStringExtra("USER_ID"));
		// Logged in, the same right menu that asked for a login now opens MyNews.
		click(main, R.id.title_bar_right_menu);
		assertEquals(MyNews.class.getName(), nextName(main));
	}

	@Test
	public void articlesAndVideosComeInPagesOfTen() throws Exception {
		// The Interest part's articles list is the server's live data, so changes made here show
		// in its next answers until the finally block undoes them.
		Interest interest = server.part(Interest.class);
		// Nine copies of article 2 get ids 150 to 158 and times that fall as i grows. With the
		// three stock articles that makes twelve: a first page of ten and a second page of two.
		for (int i = 0; i < 9; i++) {
			JsonObject old = interest.articles.get(2).deepCopy();
			old.addProperty("id", String.valueOf(150 + i));
			old.addProperty("cTime", "2026-01-0" + (9 - i) + " 08:00:00");
			interest.articles.add(old);
		}
		try {
			MainActivity main = openInterest();
			ListView feed = main.findViewById(R.id.lv_interest);
			row(feed, 4).findViewById(R.id.content_title).performClick();
			idle(0);
			AriticleVideoListActivity lists = follow(main);
			ListView list = lists.findViewById(R.id.lv_interest_talk);
			idle(2000);
			// The first page: ten rows.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
			// a load that fails asks for the same page again
			refuse(true);
			// The refused load shows the network toast and leaves the page unchanged. The next
			// load therefore asks for page two and reaches 10 + 2 = 12 rows. If the failed page
			// had counted, the next load would ask for an empty page three and the count would
			// stay at ten.
			lists.onLoad();
			idle(2000);
			toast("请检查网络");
			refuse(false);
			lists.onLoad();
			idle(2000);
			waitFor(() -> list.getAdapter().getCount() == 12);
			// past the last page the rows stay
			int asked = served("interest/article");
			lists.onLoad();
			idle(2000);
			waitFor(() -> served("interest/article") == asked + 1);
			// The request is logged before its answer returns. Waiting 100 ms of real time lets
			// the answer arrive, and idle(0) then runs its callback, so the count of twelve is
			// checked after the empty page was handled.
			Thread.sleep(100);
			idle(0);
			assertEquals(12, list.getAdapter().getCount());
			// A refresh goes back to page one, so the list drops from twelve rows to ten.
			lists.onRefresh();
			idle(2000);
			waitFor(() -> list.getAdapter().getCount() == 10);
			// Position 1 is the second article, 102. The list itself is passed as the clicked view
			// because only the position is used to build the URL.
			list.performItemClick(list, 1, 1);
			assertEquals(DETAIL + "102", shadowOf(lists).getNextStartedActivity().getStringExtra("3G_DETAIL_URL"));
			// offline, a refresh empties the list view too, and a load left unsent is dropped by the next tab
			ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The online NetworkInfo is kept so it can be restored after the offline part.
			android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
			shadowOf(connectivity).setActiveNetworkInfo(null);
			lists.onRefresh();
			idle(2000);
			// list.getCount, not the adapter's count: the view itself shows no rows after an
			// offline refresh.
			assertEquals(0, list.getCount());
			lists.onLoad();
			idle(2000);
			shadowOf(connectivity).setActiveNetworkInfo(online);
			// The video tab is chosen after an offline load that was never sent. It must show
			// exactly the two videos, with nothing added from that load.
			click(lists, R.id.video_btn);
			idle(2000);
			waitFor(() -> list.getAdapter().getCount() == 2);
			// Video rows show the video mark that article rows leave hidden.
			assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.video_sign_pic).getVisibility());
			list.performItemClick(list, 0, 0);
			assertEquals(DETAIL + "201", shadowOf(lists).getNextStartedActivity().getStringExtra("3G_DETAIL_URL"));
		} finally {
			// Restores the proxy even if a check failed, and removes everything after the three
			// stock articles, so later tests see the server's usual data.
			refuse(false);
			interest.articles.subList(3, interest.articles.size()).clear();
		}
	}

	/** ArticleDetail opened from the interest tab's article row i, with its detail shown. */
	static ArticleDetail openArticle(int i) throws Exception {
		MainActivity main = openInterest();
		ListView list = main.findViewById(R.id.lv_interest);
		// Row 4 is article 101, row 5 is video 201 and row 6 is article 102. All of them open
		// ArticleDetail.
		list.performItemClick(row(list, i), i, i);
		ArticleDetail detail = follow(main);
		idle(2000);
		// The WebView loads its page only after the detail's answer has arrived, so this wait
		// marks the detail as shown.
		waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.article_wv)).getLastLoadedUrl() != null);
		return detail;
	}

	/** Makes the app's connections fail (nothing listens on port 1), or go to the server again. */
	static void refuse(boolean refused) {
		// The app's plain-HTTP connections go through the proxy at this port. Port 1 makes every
		// request fail, and server.port() sends them to the fake server again.
		System.setProperty("http.proxyPort", refused ? "1" : String.valueOf(server.port()));
	}

	@Test
	public void articleDetailClosesItsProgressPopupOnReloadAndWhenLeft() throws Exception {
		// Built directly with only the detail-URL extra, so no feed is loaded and only this
		// screen's requests run.
		ActivityController<ArticleDetail> screen = Robolectric.buildActivity(ArticleDetail.class,
				new Intent().putExtra("3G_DETAIL_URL", DETAIL + "101")).setup();
		ArticleDetail detail = screen.get();
		idle(2000);
		waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.article_wv)).getLastLoadedUrl() != null);
		// The progress popup shown while the first load runs.
		PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// reloaded before the page has finished: one popup shows, not two
		detail.onRefresh();
		idle(2000);
		// A new popup appears for the reload, and the earlier one must be closed by then, so only
		// one stays on screen.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != first);
		assertFalse(first.isShowing());
		PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// left with its popup up and a refresh on its way, whose answer then finds no screen
		detail.onRefresh();
		int asked = served("interest/detail");
		// The screen is destroyed while its refresh is still out. Its popup must be closed as part
		// of leaving.
		screen.pause().stop().destroy();
		assertFalse(second.isShowing());
		// The late answer is waited for and delivered, and its callback runs against the destroyed
		// screen. The test passes as long as nothing throws.
		idle(2000);
		waitFor(() -> served("interest/detail") == asked + 1);
		Thread.sleep(100);
		idle(0);
	}

	@Test
	public void articleDetailShowsThePageAndTakesCommentsAndReplies() throws Exception {
		login("13800000002", "654321");
		// Row 6 opens article 102, which has no comments yet.
		ArticleDetail detail = openArticle(6);
		String page = shadowOf((WebView) detail.findViewById(R.id.article_wv)).getLastLoadedUrl();
		assertEquals("http://m.teardown.example/interest/page?id=102", page);
		// Opening the article makes the server record it as an interaction object.
		assertTrue(server.interactions.object(Interest.ARTICLE, "102") != null);
		assertEquals("旧车零件如何再利用", text(detail, R.id.title_name));
		assertEquals("2026-12-08 15:30:00", text(detail, R.id.article_time));
		assertEquals("0", text(detail, R.id.count_num));
		((EditText) detail.findViewById(R.id.edi_comment)).setText("零件翻新后质保多久？");
		click(detail, R.id.content_submit);
		toast("评论成功");
		ListView comments = detail.findViewById(R.id.lv_hot_comment);
		// The comment count rises to 1 once the posted comment comes back from the server.
		waitFor(() -> "1".equals(text(detail, R.id.count_num)));
		// the header, then the comment
		assertEquals(2, comments.getAdapter().getCount());
		// The reply button on the comment row makes the next submit a reply to it. The server's
		// newest comment then carries the replied-to text as refContent.
		row(comments, 1).findViewById(R.id.reply_text).performClick();
		idle(0);
		((EditText) detail.findViewById(R.id.edi_comment)).setText("一般半年");
		click(detail, R.id.content_submit);
		toast("回复成功");
		waitFor(() -> "2".equals(text(detail, R.id.count_num)));
		JsonObject reply = server.interactions.comments.get(server.interactions.comments.size() - 1);
		assertEquals("零件翻新后质保多久？", reply.get("refContent").getAsString());
		// the commenter's own avatar opens the "me" tab
		row(comments, 1).findViewById(R.id.user_head_pic).performClick();
		idle(0);
		assertEquals("POSTSCLASS", shadowOf(detail).getNextStartedActivity().getStringExtra("UI_ID"));
	}

	@Test
	public void articleDetailLoadsOlderCommentsPageByPage() throws Exception {
		// User 1001's authcode is read from the fake server's accounts, so the seeded comments
		// pass as that user's.
		String authcode = server.accounts.find("userId", "1001").get("authcode").getAsString();
		for (int i = 1; i <= 11; i++) {
			// Eleven comments on video 201, the item behind feed row 5, are posted before the
			// screen opens.
			post("comment/add?type=" + Interest.VIDEO + "&objectId=201&content=" + i + "&userId=1001&authcode=" + authcode);
		}
		ArticleDetail detail = openArticle(5);
		ListView comments = detail.findViewById(R.id.lv_hot_comment);
		// One header row plus a first page of ten comments.
		waitFor(() -> comments.getAdapter().getCount() == 1 + 10);
		detail.onLoad();
		idle(2000);
		waitFor(() -> comments.getAdapter().getCount() == 1 + 11);
		// The count shows all eleven comments, matching the header plus eleven rows.
		assertEquals("11", text(detail, R.id.count_num));
	}

	@Test
	public void userWhoLogsInFromTheArticleCanLikeCollectAndShare() throws Exception {
		logOut();
		String authcode = server.accounts.find("userId", "1001").get("authcode").getAsString();
		// One comment by user 1001 on article 101, so the detail has an avatar belonging to
		// someone other than the user who logs in below.
		post("comment/add?type=" + Interest.ARTICLE + "&objectId=101&content=1&userId=1001&authcode=" + authcode);
		ArticleDetail detail = openArticle(4);
		JsonObject article = server.interactions.object(Interest.ARTICLE, "101");
		// praiseNum is absent until the object's first like, so it counts from 0 in that case.
		int likes = article.has("praiseNum") ? article.get("praiseNum").getAsInt() : 0;
		// a like needs no login; a favourite does
		click(detail, R.id.like_right_menu);
		toast("点赞成功");
		assertEquals(likes + 1, article.get("praiseNum").getAsInt());
		click(detail, R.id.collection_right_menu);
		// The favourite asks for a login. The login is made through the LoginActivity it opened,
		// and the test waits until that screen finishes.
		LoginActivity login = follow(detail);
		((EditText) login.findViewById(R.id.phon_num)).setText("13800000002");
		((EditText) login.findViewById(R.id.password_num)).setText("654321");
		click(login, R.id.submit_login);
		waitFor(login::isFinishing);
		// The same detail, never reopened, now takes the favourite.
		click(detail, R.id.collection_right_menu);
		toast("收藏成功");
		assertTrue(server.interactions.favourites.stream().anyMatch(f -> "1002".equals(f.get("userId").getAsString())
				&& "101".equals(f.get("objectId").getAsString())));
		// A second like, made while logged in, adds one more to praiseNum.
		click(detail, R.id.like_right_menu);
		waitFor(() -> article.get("praiseNum").getAsInt() == likes + 2);
		int shares = article.has("shareNum") ? article.get("shareNum").getAsInt() : 0;
		click(detail, R.id.share_right_menu);
		// The share gets the article's title and its mobile page link, at positions 0 and 2 of the
		// recorded share. The server's shareNum then grows by one.
		assertEquals("报废车拆解流程全记录", UMSocialService.getLastShare()[0]);
		assertEquals("http://m.teardown.example/interest/page?id=101", UMSocialService.getLastShare()[2]);
		waitFor(() -> article.has("shareNum") && article.get("shareNum").getAsInt() == shares + 1);
		// the commenter's avatar opens their page
		ListView comments = detail.findViewById(R.id.lv_hot_comment);
		// The header plus the comment seeded by user 1001.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		row(comments, 1).findViewById(R.id.user_head_pic).performClick();
		idle(0);
		// Another user's avatar opens that user's page with USER_ID "1001".
		assertEquals("1001", shadowOf(detail).getNextStartedActivity().getStringExtra("USER_ID"));
	}

	@Test
	public void servicesListRefreshesRetriesAndOpensTheirDetail() throws Exception {
		MainActivity main = openInterest();
		ListView feed = main.findViewById(R.id.lv_interest);
		row(feed, 3).findViewById(R.id.content_title).performClick();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		// The network is cut before the services list is followed, so the list's first fetch finds
		// no network and shows the retry picture.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ApartCarService services = follow(main);
		assertEquals("拆服务", text(services, R.id.title_name));
		View retry = services.findViewById(R.id.no_content_pic);
		assertEquals(View.VISIBLE, retry.getVisibility());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Requests are counted from just before the retry, so the wait below sees both fetches it
		// makes.
		int asked = served("interest/service/list");
		click(services, R.id.no_content_pic);
		idle(2000);
		ListView list = services.findViewById(R.id.lv_apart_car_service);
		// the retry fetches at once and again 2 s later: both answers are in before the list changes
		waitFor(() -> served("interest/service/list") == asked + 2);
		// The second request is logged before its answer arrives. The 100 ms sleep lets that
		// answer arrive before the two rows are checked.
		Thread.sleep(100);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		Interest interest = server.part(Interest.class);
		// A copy of the second service with id 303 is added on the server, so a refresh should
		// show three rows.
		JsonObject added = interest.services.get(1).deepCopy();
		added.addProperty("id", "303");
		added.addProperty("name", "二手配件回收");
		interest.services.add(added);
		try {
			services.onRefresh();
			idle(2000);
			waitFor(() -> list.getAdapter().getCount() == 3);
		} finally {
			// Removed even on failure, so the stock two services stay for other tests.
			interest.services.remove(added);
		}
		// The first service is 301, the same detail the feed's service row opened.
		list.performItemClick(list, 0, 0);
		assertEquals(DETAIL + "301", shadowOf(services).getNextStartedActivity().getStringExtra("3G_DETAIL_URL"));
	}

	private static int served(String path) {
		// The log's lock is held while streaming over it, so the count is never taken in the
		// middle of an append. Entries are matched by how they end, for example
		// "interest/article".
		synchronized (server.log) {
			return (int) server.log.stream().filter(p -> p.endsWith(path)).count();
		}
	}

	@Test
	public void videoDetailShowsThePageAndTheComments() throws Exception {
		String authcode = server.accounts.find("userId", "1002").get("authcode").getAsString();
		// The comment text is non-ASCII and sits in a query string, so it is URL-encoded as UTF-8.
		post("comment/add?type=" + Interest.VIDEO + "&objectId=202&content=" + URLEncoder.encode("拆得很专业", "UTF-8") + "&userId=1002&authcode=" + authcode);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetail.class).putExtra("3G_DETAIL_URL", DETAIL + "202");
		// VideoDetail is built directly with the detail URL of video 202.
		VideoDetail video = Robolectric.buildActivity(VideoDetail.class, intent).setup().get();
		ListView comments = video.findViewById(R.id.lv_hot_comment);
		// The header plus the one comment seeded above.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
		assertEquals("http://m.teardown.example/interest/page?id=202",
				shadowOf((WebView) video.findViewById(R.id.article_wv)).getLastLoadedUrl());
		assertTrue(StartTest.texts(row(comments, 1)).contains("拆得很专业"));
		// The favourite mark starts as the empty platform star, and the title bar's right menu
		// shows the share icon.
		assertEquals(android.R.drawable.btn_star_big_off, picture(video, R.id.video_sign_pic_1));
		assertEquals(android.R.drawable.ic_menu_share, picture(video, R.id.title_bar_right_menu));
	}
}
