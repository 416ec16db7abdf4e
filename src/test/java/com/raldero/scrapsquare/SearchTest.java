/*
 * Tests for the IndexSearch screen reached from the home tab and from a post list, and for
 * SearchResult on its own. The search runs 2 s after the screen opens or the keyword changes, so
 * open, type and pullUp move the main looper's clock 2000 ms and then wait for the list. type
 * waits until the titles change, and titles reads each row's SearchResultIndexBean, so assertions
 * can compare whole title lists. Server data is changed under synchronized(server) and restored in
 * finally blocks.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.MainTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.ArticleDetail;
import com.raldero.scrapsquare.activitys.IndexSearch;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.PostsClassification;
import com.raldero.scrapsquare.activitys.PostsDetail;
import com.raldero.scrapsquare.activitys.SearchResult;
import com.raldero.scrapsquare.bean.IndexSearchBean.SearchResultIndexBean;
import com.raldero.scrapsquare.server.Interest;
import com.raldero.scrapsquare.server.Posts;
import com.raldero.scrapsquare.utils.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Search (IndexSearch) from the home tab and from a post list, and the unused SearchResult screen. */
public class SearchTest extends AppTest {

	@Test
	public void typingSearchesPostsAndArticlesAndOpensThem() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.tv_recommend_search).performClick();
		IndexSearch search = open(main);
		ListView list = search.findViewById(R.id.search_List);
		// every published post and every article
		assertEquals(Math.min(10, server.part(Posts.class).published().size() + server.part(Interest.class).articles.size()),
				list.getAdapter().getCount());
		// A comment on article 102 makes its row show one reply.
		PostsTest.send(UrlHelper.URL_COMMENT_ADD, "1001", "type=" + Interest.ARTICLE + "&objectId=102", "翻新件质量怎么样");
		type(search, "发动机");
		// A keyword matches posts and articles alike, and the post comes first.
		assertEquals("[发动机异响怎么办, 旧车零件如何再利用]", titles(list).toString());
		View article = list.getAdapter().getView(1, null, list);
		assertEquals("1人回复", ((TextView) article.findViewById(R.id.reply_num)).getText().toString());

		// A post row opens PostsDetail with its note id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent post = shadowOf(search).getNextStartedActivity();
		assertEquals(PostsDetail.class.getName(), post.getComponent().getClassName());
		assertEquals("1", post.getStringExtra("NOTE_ID"));
		// An article row opens ArticleDetail with the article's detail URL.
		list.performItemClick(article, 1, 1);
		Intent articleDetail = shadowOf(search).getNextStartedActivity();
		assertEquals(ArticleDetail.class.getName(), articleDetail.getComponent().getClassName());
		assertEquals("http://api.teardown.example/chaiche/api/interest/detail?id=102", articleDetail.getStringExtra("3G_DETAIL_URL"));

		type(search, "没有这个词");
		// A keyword with no match leaves the list empty.
		assertEquals(0, list.getAdapter().getCount());
		click(search.findViewById(R.id.cancel_text));
		assertTrue(search.isFinishing());
	}

	@Test
	public void fromAPostListOnlyPostsAreSearched() throws Exception {
		MainActivity main = startApp();
		ListView hot = main.findViewById(R.id.lv_recommend_bottom);
		// The hot list must have loaded before the tag is tapped.
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 1);
		((ViewGroup) main.findViewById(R.id.home_recommend_tag_view)).getChildAt(1).performClick();
		PostsClassification posts = follow(main);
		click(posts.findViewById(R.id.title_bar_right_menu));
		IndexSearch search = open(posts);
		type(search, "刹车");
		// Searched from a post list, only posts are found.
		assertEquals("[自己动手换刹车片]", titles(search.findViewById(R.id.search_List)).toString());
	}

	@Test
	public void pullingUpLoadsTheNextPageKeepsTheListAfterTheLastAndPullingDownReloads() throws Exception {
		// Eleven copies of the first post, ids 900 to 910, make two pages for the keyword; they
		// are removed in finally so other tests see the original posts.
		Posts posts = server.part(Posts.class);
		List<JsonObject> added = new ArrayList<JsonObject>();
		synchronized (server) {
			for (int i = 0; i < 11; i++) {
				JsonObject post = posts.posts.get(0).deepCopy();
				post.addProperty("id", String.valueOf(900 + i));
				post.addProperty("title", "换机油第" + (i + 1) + "次");
				post.addProperty("content", "记录一次换机油。");
				posts.add(post);
				added.add(post);
			}
		}
		try {
			MainActivity main = startApp();
			main.findViewById(R.id.tv_recommend_search).performClick();
			IndexSearch search = open(main);
			ListView list = search.findViewById(R.id.search_List);
			type(search, "换机油");
			// The first page holds 10 of the 11 matches.
			assertEquals(10, list.getAdapter().getCount());
			// a load that fails asks for the same page again
			InterestTest.refuse(true);
			try {
				pullUp(search, list);
				toast("请检查网络");
			} finally {
				InterestTest.refuse(false);
			}
			pullUp(search, list);
			// The retried page adds the eleventh match after the first ten.
			waitFor(() -> list.getAdapter().getCount() == 11);
			assertEquals("换机油第11次", titles(list).get(10));
			// one more: the page after the last is empty, and the list stays
			pullUp(search, list);
			// The request runs off the main thread, so real time passes before the looper is run;
			// the empty page after the last one must leave all 11 rows.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(11, list.getAdapter().getCount());
			// pulled down, the first page again
			search.onRefresh();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			waitFor(() -> list.getAdapter().getCount() == 10);
			assertEquals("换机油第1次", titles(list).get(0));
		} finally {
			synchronized (server) {
				posts.posts.removeAll(added);
			}
		}
	}

	@Test
	public void searchResultListsItsRowsAndToastsTheRowTapped() throws Exception {
		// SearchResult is built directly: 16 rows, no spinner, and a tap toasts the row's
		// position.
		SearchResult result = Robolectric.buildActivity(SearchResult.class).setup().get();
		ListView list = result.findViewById(R.id.lv_search_result);
		assertEquals(View.GONE, result.findViewById(R.id.pb).getVisibility());
		assertEquals(16, list.getAdapter().getCount());
		// a row with no title and no count shows its text alone
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("年后", ((TextView) row.findViewById(R.id.content_name)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.reply_num)).getText().toString());
		list.performItemClick(row, 3, 3);
		assertEquals("点击3", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the search screen, which lists what an empty keyword finds 2 s later. */
	private static IndexSearch open(Activity from) throws Exception {
		IndexSearch search = follow(from);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		ListView list = search.findViewById(R.id.search_List);
		waitFor(() -> list.getAdapter() != null);
		return search;
	}

	/** Types a keyword; the screen searches 2 s later. */
	private static void type(IndexSearch search, String keyword) throws Exception {
		ListView list = search.findViewById(R.id.search_List);
		// The keyword must change the titles, or this wait cannot succeed.
		Object before = list.getAdapter() == null ? null : titles(list);
		((EditText) search.findViewById(R.id.search_text)).setText(keyword);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitFor(() -> list.getAdapter() != null && !titles(list).equals(before));
	}

	/** A finger at the end of the list pulls it up and lets go; the screen loads 2 s later. */
	private static void pullUp(IndexSearch search, ListView list) {
		// The list is scrolled to its end first, so the drag counts as a pull up rather than a
		// scroll.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View layout = search.findViewById(R.id.swipe_container);
		long t = SystemClock.uptimeMillis();
		// Down at y 400 and up at y 200 is a 200-pixel upward drag.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every item in the adapter must be a SearchResultIndexBean.
			titles.add(((SearchResultIndexBean) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
