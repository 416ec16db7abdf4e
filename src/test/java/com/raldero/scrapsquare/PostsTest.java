/*
 * Tests for PostsDetail opened from a topic's post list, reusing TopicsTest's navigation, login
 * and text-finding helpers. post and comments are shared with other tests, and send, commentAs and
 * replyAs post straight to the server over HttpURLConnection as another user, which seeds comments
 * without the UI. Assertions check the screen and the server's interaction records (praiseNum,
 * shareNum, favourites, comments).
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.TopicsTest.click;
import static com.raldero.scrapsquare.TopicsTest.logIn;
import static com.raldero.scrapsquare.TopicsTest.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.ImagePagerActivity;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.OtherPersonCenter;
import com.raldero.scrapsquare.activitys.PostsClassification;
import com.raldero.scrapsquare.activitys.PostsDetail;
import com.umeng.socialize.controller.UMSocialService;

import com.raldero.scrapsquare.utils.UrlHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A post's detail: the post, its comments and what a reader does with it. */
public class PostsTest extends AppTest {

	/** From the app's start: the topic, then its post at the position, shown. */
	static PostsDetail post(int topic, int posts, int position, String author) throws Exception {
		// topic opens the topic at that index and waits until its list has the given number of
		// posts.
		PostsClassification list = TopicsTest.topic(topic, posts);
		((ListView) list.findViewById(R.id.lv_posts)).performItemClick(null, position, 0);
		PostsDetail detail = follow(list);
		// The detail loads after a delay, so the clock is run 2200 ms before waiting for the
		// author's name.
		idle(2200);
		waitFor(() -> author.equals(((TextView) detail.findViewById(R.id.user_name)).getText().toString()));
		return detail;
	}

	static int comments(PostsDetail detail) {
		ListView list = detail.findViewById(R.id.lv_hot_comment);
		// The list is wrapped in a HeaderViewListAdapter, so its header and footer are left out by
		// counting the wrapped adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}


	/** Writes the text and sends it; the detail reloads with it. */
	static void comment(PostsDetail detail, String text, String toast) throws Exception {
		int before = comments(detail);
		((EditText) detail.findViewById(R.id.edi_comment)).setText(text);
		click(detail.findViewById(R.id.content_submit));
		toast(toast);
		// The list shows at most one page of 10. With 3 comments it waits for 4, but with 10
		// already shown the count stays 10 and only the new text proves the reload.
		waitFor(() -> comments(detail) == Math.min(before + 1, 10) && shows(detail, text));
	}

	@Test
	public void detailShowsThePostAndTakesLikesCollectsSharesCommentsAndReplies() throws Exception {
		logIn("13800000001", "123456");
		PostsDetail detail = post(0, 2, 1, "小李修车");
		// The server's record for post 1, whose praiseNum and shareNum the test reads.
		JsonObject post = server.interactions.object("1", "1");
		ListView list = detail.findViewById(R.id.lv_hot_comment);
		assertTrue(shows(detail, "冷车启动时发动机有哒哒声，热车后消失，大家帮忙看看是什么问题。"));
		assertTrue(((TextView) detail.findViewById(R.id.time_release)).getText().length() > 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.apart_car_chart_pic_1).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.apart_car_chart_pic_2).getVisibility());
		// A footer is shown while the post has no comments; it is gone after the first one.
		assertEquals(1, list.getFooterViewsCount());
		// collect and share in the title bar are the platform's star and share, as on the issue screen
		assertEquals(android.R.drawable.btn_star_big_off, picture(detail, R.id.collection_right_menu));
		assertEquals(android.R.drawable.ic_menu_share, picture(detail, R.id.share_right_menu));
		click(detail.findViewById(R.id.apart_car_chart_pic_1));
		Intent pictures = next(detail, ImagePagerActivity.class);
		assertArrayEquals(new String[] { "http://img.teardown.example/note/1a.png" }, pictures.getStringArrayExtra("image_urls"));

		// The like count is read before the tap so the check needs no fixed number.
		int likes = post.get("praiseNum").getAsInt();
		click(detail.findViewById(R.id.like_right_menu));
		toast("点赞成功");
		assertEquals(likes + 1, post.get("praiseNum").getAsInt());
		click(detail.findViewById(R.id.collection_right_menu));
		toast("收藏成功");
		// The server must hold a favourite of user 1001 for object 1 of type 1.
		assertTrue(server.interactions.favourites.stream().anyMatch(f -> f.get("userId").getAsString().equals("1001")
				&& f.get("type").getAsString().equals("1") && f.get("objectId").getAsString().equals("1")));
		// shareNum is absent until the first share, so 0 is used then.
		int shares = post.has("shareNum") ? post.get("shareNum").getAsInt() : 0;
		click(detail.findViewById(R.id.share_right_menu));
		// The share carries the post's title first.
		assertEquals("发动机异响怎么办", UMSocialService.getLastShare()[0]);
		// The share count reaches the server after the share call, so the check waits for it.
		waitFor(() -> post.has("shareNum") && post.get("shareNum").getAsInt() == shares + 1);

		// An empty comment is refused with a toast before anything is sent.
		click(detail.findViewById(R.id.content_submit));
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		comment(detail, "可能是液压挺杆的问题", "评论成功");
		assertEquals(0, list.getFooterViewsCount());
		// a reply to the comment that was tapped
		click(list.getChildAt(1).findViewById(R.id.reply_text));
		comment(detail, "换了挺杆就好了，谢谢", "回复成功");
		assertTrue(shows(detail, "可能是液压挺杆的问题"));

		// a tag, after the reloads, opens the topic's posts with that tag
		click(((ViewGroup) detail.findViewById(R.id.tag_name_layout_1)).getChildAt(0));
		Intent tag = next(detail, PostsClassification.class);
		assertEquals("1", tag.getStringExtra("TopicID"));
		assertEquals("1", tag.getStringExtra("TagID"));
		assertEquals("故障", tag.getStringExtra("TagName"));
		// Opening the tag's list also finishes the detail.
		assertTrue(detail.isFinishing());
	}

	/** Another user's comment on a post, sent to the server as the app sends it. */
	static void commentAs(String userId, String noteId, String text) throws Exception {
		// Type 1 marks the object as a post.
		send(UrlHelper.URL_COMMENT_ADD, userId, "type=1&objectId=" + noteId, text);
	}

	/** Another user's reply to a comment, sent to the server as the app sends it. */
	static void replyAs(String userId, String commentId, String text) throws Exception {
		send(UrlHelper.URL_REPLEY_COMMENT, userId, "commentId=" + commentId, text);
	}

	/** A request of the user, with the text as its content, sent as the app sends it. */
	static void send(String url, String userId, String params, String text) throws Exception {
		// The user's authcode comes from the server's account record. Only the text is
		// URL-encoded, so params and userId must already be form-safe.
		JsonObject user = server.accounts.find("userId", userId);
		String body = params + "&userId=" + userId + "&authcode=" + user.get("authcode").getAsString()
				+ "&content=" + URLEncoder.encode(text, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// The server must answer 200; closing the input stream finishes the exchange.
		assertEquals(200, connection.getResponseCode());
		connection.getInputStream().close();
	}

	@Test
	public void moreCommentsComePageByPageAfterTheLastOneShown() throws Exception {
		// Eleven comments by user 1002 on post 2 are more than one page of 10.
		for (int i = 1; i <= 11; i++) {
			commentAs("1002", "2", "第" + i + "楼");
		}
		// After one pull up at most two pages, 20 comments, can be shown.
		long total = Math.min(20, server.interactions.comments.stream()
				.filter(c -> c.get("objectType").getAsString().equals("1") && c.get("objectId").getAsString().equals("2")).count());
		PostsClassification posts = TopicsTest.topic(0, 2);
		((ListView) posts.findViewById(R.id.lv_posts)).performItemClick(null, 0, 0);
		PostsDetail detail = follow(posts);
		// pulled up before the post has come: nothing to load yet
		detail.onLoad();
		idle(2200);
		waitFor(() -> "老王拆车".equals(text(detail, R.id.user_name)));
		// The first page holds 10 comments, and the newest one is among them.
		assertEquals(10, comments(detail));
		assertTrue(shows(detail, "第11楼"));
		// pullUp drags the swipe layout up at the end of the list to ask for the next page.
		TopicsTest.pullUp(detail.findViewById(R.id.swipe_container), detail.findViewById(R.id.lv_hot_comment));
		idle(2200);
		waitFor(() -> comments(detail) == total);
		ListView list = detail.findViewById(R.id.lv_hot_comment);
		list.setSelection(list.getAdapter().getCount() - 1);
		idle(100);
		// Scrolling to the end shows the oldest comment, from the second page.
		assertTrue(shows(detail, "第1楼"));
	}

	@Test
	public void readerWhoLogsInFromThePostCanThenLikeCollectShareAndComment() throws Exception {
		PostsDetail detail = post(1, 1, 0, "小李修车");
		JsonObject post = server.interactions.object("1", "3");
		// This post has no comments yet, so the footer shows.
		assertEquals(1, ((ListView) detail.findViewById(R.id.lv_hot_comment)).getFooterViewsCount());
		// Collecting while logged out opens LoginActivity.
		click(detail.findViewById(R.id.collection_right_menu));
		next(detail, LoginActivity.class);
		logIn("13800000001", "123456");
		// Resuming reloads the detail as the now logged-in user.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		idle(2200);

		int likes = post.get("praiseNum").getAsInt();
		click(detail.findViewById(R.id.like_right_menu));
		toast("点赞成功");
		assertEquals(likes + 1, post.get("praiseNum").getAsInt());
		click(detail.findViewById(R.id.collection_right_menu));
		toast("收藏成功");
		click(detail.findViewById(R.id.share_right_menu));
		waitFor(() -> post.has("shareNum"));
		comment(detail, "B柱确实厚道", "评论成功");
		click(detail.findViewById(R.id.user_head_pic));
		// The author's picture opens their person page with the author's user id.
		assertEquals("1002", next(detail, OtherPersonCenter.class).getStringExtra("USER_ID"));
	}
}
