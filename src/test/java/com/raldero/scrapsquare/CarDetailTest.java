/*
 * Opens a car's detail from the dismantling tab and checks its header, its single-open score
 * groups and its comments footer against the replacement server's records. Header and footer come
 * from calling the list adapter's getView directly. Each action that sends a request is followed
 * by a wait for the screen to reload, seen as a new comments adapter. The logged-in tests also
 * check the counts the server keeps for the car, that a failed send keeps the typed text, and that
 * a stale authcode is refused.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.DismantlingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.DismantlingDetailActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.OtherPersonCenter;
import com.raldero.scrapsquare.server.Dismantling;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** A dismantled car's detail: picture, scores, comments; likes, favourites, shares, comments, replies. */
public class CarDetailTest extends AppTest {

	/**
	 * The intent of the last opened detail, kept so the same car can be reopened later.
	 */
	private Intent opened;

	/** Opens the car of the given row of the dismantling tab. */
	private DismantlingDetailActivity open(int row) throws Exception {
		MainActivity main = startApp();
		ListView list = DismantlingTest.dismantlingTab(main);
		shadowOf(list).performItemClick(row);
		opened = shadowOf(main).peekNextStartedActivity();
		DismantlingDetailActivity detail = follow(main);
		waitFor(() -> elv(detail).getAdapter() != null);
		return detail;
	}

	private static ExpandableListView elv(DismantlingDetailActivity detail) {
		return detail.findViewById(R.id.elv_dismantling_detail);
	}

	/** The header (first) or the comments footer (last) of the detail's list. */
	private static View part(DismantlingDetailActivity detail, boolean header) {
		ExpandableListView elv = elv(detail);
		// With no view to reuse, getView builds a fresh header or footer on each call, so each
		// lookup reflects the current data.
		return elv.getAdapter().getView(header ? 0 : elv.getAdapter().getCount() - 1, null, elv);
	}

	private static ListView comments(DismantlingDetailActivity detail) {
		return part(detail, false).findViewById(R.id.lv_foodview);
	}

	private static JsonObject model(String modelId) {
		return server.part(Dismantling.class).model(modelId);
	}

	private static int count(String modelId, String field) {
		// A field the server hasn't set yet counts as zero.
		return model(modelId).has(field) ? model(modelId).get(field).getAsInt() : 0;
	}

	/** Taps a view that sends a request, and waits for the detail that the screen then reloads. */
	private static void act(DismantlingDetailActivity detail, int id) throws Exception {
		// The current adapter is kept so the wait ends when the reload puts in a new one; an
		// action that reloads nothing would time out.
		Object before = comments(detail).getAdapter();
		tap(detail.findViewById(id));
		waitFor(() -> comments(detail).getAdapter() != before);
	}

	private static void send(DismantlingDetailActivity detail, String text, int comments) throws Exception {
		((EditText) detail.findViewById(R.id.et_dismantling_detail_reply_context)).setText(text);
		act(detail, R.id.rl_dismantlingdetail_send);
		// The count includes replies, since each reply is a row of its own.
		assertEquals(comments, comments(detail).getAdapter().getCount());
	}

	@Test
	public void showsTheCarWithOneScoreGroupOpenAndKeepsItForTheNextVisit() throws Exception {
		DismantlingDetailActivity detail = open(0);
		assertEquals("大众 朗逸 2016款 1.6L 自动舒适版",
				((TextView) part(detail, true).findViewById(R.id.tv_head_img_desc)).getText().toString());
		ExpandableListView elv = elv(detail);
		// Expanding group 1 collapses group 0, so only one score group is open at a time.
		elv.expandGroup(0);
		elv.expandGroup(1);
		assertFalse(elv.isGroupExpanded(0));
		assertTrue(elv.isGroupExpanded(1));
		// logged out: the share panel opens but nothing is counted, a like asks for a login
		tap(detail.findViewById(R.id.img_dismantling_detail_share));
		// The share panel gets the car's page link as its third share argument.
		assertEquals("http://m.teardown.example/strike/model/311.html", UMSocialService.getLastShare()[2]);
		tap(detail.findViewById(R.id.cb_dismantling_detail_like));
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		// Neither the like nor the share reached the server's counts.
		assertEquals(0, count("311", "praiseNum") + count("311", "shareNum"));
		// opened again without network, it shows what it kept
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Reuses the first visit's intent, so the same car is asked for.
		DismantlingDetailActivity again = Robolectric.buildActivity(DismantlingDetailActivity.class, opened).setup().get();
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals("大众 朗逸 2016款 1.6L 自动舒适版",
				((TextView) part(again, true).findViewById(R.id.tv_head_img_desc)).getText().toString());
	}

	@Test
	public void aUserLikesCollectsSharesCommentsAndReplies() throws Exception {
		login("13800000002", "654321");
		DismantlingDetailActivity detail = open(1);
		act(detail, R.id.cb_dismantling_detail_like);
		assertEquals(1, count("211", "praiseNum"));
		// No favourite exists for this car before the tap.
		assertEquals(0, server.interactions.favourites.stream().filter(f -> f.get("objectId").getAsString().equals("211")).count());
		act(detail, R.id.cb_dismantling_detail_faver);
		assertEquals(1, server.interactions.favourites.stream().filter(f -> f.get("objectId").getAsString().equals("211")).count());
		act(detail, R.id.img_dismantling_detail_share);
		assertEquals(1, count("211", "shareNum"));
		send(detail, "车身很扎实", 1);
		assertEquals("1人参与", ((TextView) part(detail, false).findViewById(R.id.tv_fooder_participate_count)).getText().toString());
		// a reply to that comment, shown first with the comment it answers
		comments(detail).getAdapter().getView(0, null, comments(detail)).findViewById(R.id.tv_item_foot_reply).performClick();
		assertEquals("@小李修车", ((EditText) detail.findViewById(R.id.et_dismantling_detail_reply_context)).getHint().toString());
		send(detail, "同意", 2);
		// Newest first: row 0 is the reply, showing its own text and the comment it answers.
		View reply = comments(detail).getAdapter().getView(0, null, comments(detail));
		assertEquals("同意", ((TextView) reply.findViewById(R.id.tv_item_foot_context)).getText().toString());
		assertEquals("车身很扎实", ((TextView) reply.findViewById(R.id.tv_item_fooder_reply)).getText().toString());
		// the commenter's picture opens that user's page
		reply.findViewById(R.id.img_item_foot_icon_icon).performClick();
		assertEquals("1002", next(detail, OtherPersonCenter.class).getStringExtra("USER_ID"));
		// a row reused for the comment below it replies to that comment
		comments(detail).getAdapter().getView(1, reply, comments(detail)).findViewById(R.id.tv_item_foot_reply).performClick();
		send(detail, "再同意", 3);
		// The newest reply again quotes the first comment, so the reused row picked up its new
		// target.
		assertEquals("车身很扎实", ((TextView) comments(detail).getAdapter().getView(0, null, comments(detail))
				.findViewById(R.id.tv_item_fooder_reply)).getText().toString());
	}

	@Test
	public void aCommentThatFailsToGoIsKeptAndSaidSo() throws Exception {
		login("13800000001", "123456");
		DismantlingDetailActivity detail = open(2);
		EditText box = detail.findViewById(R.id.et_dismantling_detail_reply_context);
		box.setText("看看");
		// Saves the proxy port so it can be put back for the other tests that share the server.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port, and closing it leaves nothing listening there, so
		// requests that go by the proxy setting fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			tap(detail.findViewById(R.id.rl_dismantlingdetail_send));
			toast("请检查网络");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Half a second more lets any late handling run before checking that the typed text stayed
		// in the box.
		idle(500);
		assertEquals("看看", box.getText().toString());
	}

	@Test
	public void aCommentWithAStaleAuthcodeIsRefused() throws Exception {
		login("13800000001", "123456");
		DismantlingDetailActivity detail = open(2);
		JsonObject user = server.accounts.find("userId", "1001");
		String authcode = user.get("authcode").getAsString();
		// Changing the server's authcode makes the app's stored one stale.
		user.addProperty("authcode", "logged-in-elsewhere");
		try {
			send(detail, "看看", 0);
			assertEquals(0, count("312", "commentNum"));
		} finally {
			// Restored in finally because the server and its accounts are shared by every test in
			// the class.
			user.addProperty("authcode", authcode);
		}
	}
}
