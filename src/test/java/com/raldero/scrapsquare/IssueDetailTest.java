/*
 * Robolectric tests of a dismantling issue's detail screen, ApartCarSingleDetail, opened from the
 * dismantling tab's issue list, and of its picture browser and picture pager. open starts the app,
 * switches to the issue list, waits for three issues and clicks a row. It then waits until the
 * comment list's HeaderViewListAdapter wraps a real adapter. comments, count and row read that
 * adapter: position 0 is the header that shows the issue, and the comments follow it. comment
 * submits text and waits for the success toast and the expected count. pick chooses a dropdown
 * entry in the picture browser and waits for the grid's new adapter.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.DismantlingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.ApartCarSingleDetail;
import com.raldero.scrapsquare.activitys.ArticleDetail;
import com.raldero.scrapsquare.activitys.DismantlePicsActivity;
import com.raldero.scrapsquare.activitys.ImagePagerActivity;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.server.Dismantling;
import com.raldero.scrapsquare.server.Interactions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** An issue's detail (reports, videos, charts, comments), its pictures and the picture pager. */
public class IssueDetailTest extends AppTest {

	/** Opens the issue of the given row of the dismantling tab's issue list, once it has loaded. */
	private static ApartCarSingleDetail open(int row, String term) throws Exception {
		MainActivity main = startApp();
		ListView list = DismantlingTest.dismantlingTab(main);
		tap(main.findViewById(R.id.rl_dismantling_tab2));
		// "3期" means the three issues have loaded. Clicking before that would find no rows. Rows
		// 0, 1 and 2 are issues 12, 11 and 10.
		waitFor(() -> text(main, R.id.tv_dismantling_cartype_totle).equals("3期"));
		shadowOf(list).performItemClick(row);
		ApartCarSingleDetail detail = follow(main);
		// Runs two seconds of main-looper virtual time so the detail's delayed work can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitFor(() -> comments(detail) != null);
		assertEquals("第" + term + "期", text(detail, R.id.title_name));
		return detail;
	}

	private static ListView list(ApartCarSingleDetail detail) {
		return detail.findViewById(R.id.lv_hot_comment);
	}

	/** The list's adapter: the header with the issue, then the comments; null until the detail has arrived. */
	private static HeaderViewListAdapter comments(ApartCarSingleDetail detail) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(detail).getAdapter();
		// Before the detail arrives there is either no adapter or a wrapper around null. Returning
		// null lets callers poll with a null check.
		return adapter == null || adapter.getWrappedAdapter() == null ? null : adapter;
	}

	private static int count(ApartCarSingleDetail detail) {
		// The wrapped adapter's count leaves out the header, so it counts comments only.
		return comments(detail).getWrappedAdapter().getCount();
	}

	/** The header (-1) or a comment row. */
	private static View row(ApartCarSingleDetail detail, int i) {
		// Comment i sits at position 1 + i. For example, i = -1 gives position 0, the header, and
		// i = 0 gives the first comment.
		return comments(detail).getView(1 + i, null, list(detail));
	}

	private static void comment(ApartCarSingleDetail detail, String text, int count) throws Exception {
		((EditText) detail.findViewById(R.id.edi_comment)).setText(text);
		tap(detail.findViewById(R.id.content_submit));
		// The screen shows "回复成功" for both a plain comment and a reply. The toast is reset so the
		// next call cannot see this one.
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The count check waits for the list to be reloaded with the new comment.
		waitFor(() -> count(detail) == count);
	}

	@Test
	public void showsTheIssueWithItsReportsVideosAndChartsAndOpensThem() throws Exception {
		ApartCarSingleDetail detail = open(0, "12");
		View header = row(detail, -1);
		assertEquals("大众 朗逸 2016款 1.6L 自动舒适版", text(header, R.id.tv_head_img_desc));
		// Which related items show depends on the issue: the article slot, the first video and the
		// third chart are visible, and the second video slot is gone.
		assertEquals(View.VISIBLE, header.findViewById(R.id.correlation_video_layout_2_article).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.correlation_video_layout_1).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.correlation_video_layout_2).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.apart_car_chart_pic_3).getVisibility());
		assertEquals("朗逸车身 全部拆车图解", text(header, R.id.apart_car_name));
		// A related report opens ArticleDetail with an article URL, id 122. The first video slot
		// opens id 123.
		header.findViewById(R.id.correlation_video_layout_2_article).performClick();
		assertEquals("http://api.teardown.example/chaiche/api/article/detail?id=122",
				next(detail, ArticleDetail.class).getStringExtra("3G_DETAIL_URL"));
		header.findViewById(R.id.correlation_video_layout_1).performClick();
		assertEquals("http://api.teardown.example/chaiche/api/article/detail?id=123",
				next(detail, ArticleDetail.class).getStringExtra("3G_DETAIL_URL"));
		// Chart 2 opens the pager at index 1, zero-based, with all four of the issue's chart URLs.
		header.findViewById(R.id.apart_car_chart_pic_2).performClick();
		Intent pager = next(detail, ImagePagerActivity.class);
		assertEquals(1, pager.getIntExtra("image_index", 0));
		assertEquals(4, pager.getStringArrayExtra("image_urls").length);
		// The all-charts area opens the picture browser for issue 12 and picture set 1.
		header.findViewById(R.id.all_apart_car_chart_pic_layout).performClick();
		Intent pics = next(detail, DismantlePicsActivity.class);
		assertEquals("12", pics.getStringExtra("termId"));
		assertEquals("1", pics.getStringExtra("imgSetId"));
		// logged out, a comment asks for a login
		tap(detail.findViewById(R.id.content_submit));
		next(detail, LoginActivity.class);
	}

	@Test
	public void aUserWhoLogsInFromTheIssueCollectsSharesCommentsAndReplies() throws Exception {
		ApartCarSingleDetail detail = open(1, "11");
		tap(detail.findViewById(R.id.collection_right_menu));
		next(detail, LoginActivity.class);
		DismantlingTest.pause();
		// After the helper's login, the same detail screen takes the favourite without being
		// reopened.
		login("13800000002", "654321");
		tap(detail.findViewById(R.id.collection_right_menu));
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Issues are saved as favourites with type "2" and the issue id as objectId.
		assertTrue(server.interactions.favourites.stream().anyMatch(f -> f.get("userId").getAsString().equals("1002")
				&& f.get("type").getAsString().equals("2") && f.get("objectId").getAsString().equals("11")));
		// Issue 11's live server record, whose share and comment counts the screen's actions
		// change.
		JsonObject term = server.part(Dismantling.class).term("11");
		tap(detail.findViewById(R.id.share_right_menu));
		waitFor(() -> term.has("shareNum"));
		tap(detail.findViewById(R.id.content_submit));
		// An empty comment is refused with a toast, and no comment is added.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		comment(detail, "这期很精彩", 1);
		// a reply to that comment
		row(detail, 0).findViewById(R.id.reply_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		comment(detail, "同感", 2);
		// The reply is the newest comment and is shown first, in row 0.
		assertEquals("同感", text(row(detail, 0), R.id.content_posts));
		// The server's commentNum counts the comment and the reply together.
		assertEquals(2, term.get("commentNum").getAsInt());
		row(detail, 0).findViewById(R.id.user_head_pic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("POSTSCLASS", next(detail, MainActivity.class).getStringExtra("UI_ID"));
	}

	@Test
	public void moreCommentsComePageByPage() throws Exception {
		// PAGE + 2 comments on issue 10 (row 2), object type "2", so the first page is full and
		// two comments are left for the second.
		for (int i = 1; i <= Interactions.PAGE + 2; i++) {
			JsonObject comment = new JsonObject();
			// Ids follow the list's size, so each seeded comment gets an unused id.
			comment.addProperty("id", String.valueOf(server.interactions.comments.size() + 1));
			comment.addProperty("objectType", "2");
			comment.addProperty("objectId", "10");
			comment.addProperty("userId", "1001");
			comment.addProperty("userName", "老王拆车");
			// Comment 2 has empty text, for the row-reuse check below.
			comment.addProperty("content", i == 2 ? "" : "第" + i + "条");
			comment.addProperty("refContent", "");
			comment.addProperty("cTime", Interactions.now());
			server.interactions.comments.add(comment);
		}
		ApartCarSingleDetail detail = open(2, "10");
		// The first page holds exactly PAGE comments.
		assertEquals(Interactions.PAGE, count(detail));
		list(detail).setSelection(Interactions.PAGE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		DismantlingTest.pullUp(detail.findViewById(R.id.swipe_container));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The pull-up loads the two remaining comments.
		waitFor(() -> count(detail) == Interactions.PAGE + 2);
		// Rows run in the reverse of the order added. The last row, PAGE + 1, is comment 1, and
		// row PAGE is comment 2, the empty one.
		assertEquals("第1条", text(row(detail, Interactions.PAGE + 1), R.id.content_posts));
		// a row reused for the comment without text shows none
		View empty = comments(detail).getView(1 + Interactions.PAGE, row(detail, 0), list(detail));
		// Row 0 has text and is passed as convertView. Its text view must become hidden, not keep
		// the old comment.
		assertEquals(View.GONE, empty.findViewById(R.id.content_posts).getVisibility());
		// this issue has no picture sets: its charts open nothing
		row(detail, -1).findViewById(R.id.all_apart_car_chart_pic_layout).performClick();
		// Unlike issue 12, the chart area starts no activity here.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	private static PopupWindow pick(DismantlePicsActivity pics, int dropdown, int item, int pictures) throws Exception {
		tap(pics.findViewById(dropdown));
		// The dropdown's menu is the newest popup window. Its list picks the entry.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) popup.getContentView().findViewById(R.id.lv_popup)).performItemClick(item);
		GridView grid = pics.findViewById(R.id.gv_dismantlepics);
		// The old adapter is kept so the wait can tell a new grid from the old one, even when both
		// have the same count.
		Object before = grid.getAdapter();
		waitFor(() -> grid.getAdapter() != before && grid.getAdapter().getCount() == pictures);
		return popup;
	}

	@Test
	public void picturesFilterByCarGroupAndTypeAndOpenInThePager() throws Exception {
		ApartCarSingleDetail detail = open(0, "12");
		row(detail, -1).findViewById(R.id.all_apart_car_chart_pic_layout).performClick();
		DismantlePicsActivity pics = follow(detail);
		GridView grid = pics.findViewById(R.id.gv_dismantlepics);
		// Issue 12's picture set starts with three pictures.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Car group 1 leaves one picture, and the dropdown closes after the choice.
		assertTrue(!pick(pics, R.id.rl_dismantle_cartype, 1, 1).isShowing());
		assertEquals("朗逸底", text(pics, R.id.cb_dismantle_cartype));
		// Type 0 within that group has no pictures.
		pick(pics, R.id.rl_dismantle_sort, 0, 0);
		assertEquals("外观", text(pics, R.id.cb_dismantle_sort));
		// another car group drops the type filter
		pick(pics, R.id.rl_dismantle_cartype, 0, 3);
		DismantlingTest.pause();
		// Choosing group 0 again brings back all three pictures. The third one opens the pager on
		// page index 2 of three.
		shadowOf(grid).performItemClick(2);
		ImagePagerActivity pager = follow(pics);
		ViewPager images = pager.findViewById(R.id.vp_image_pager);
		assertEquals(3, images.getAdapter().getCount());
		assertEquals(2, images.getCurrentItem());
		images.setCurrentItem(0);
		assertEquals(0, images.getCurrentItem());
	}
}
