/*
 * Tests the dismantling tab of the main screen: its model and issue lists, loading more by pulling
 * up, the screens its rows open, a late reply after switching tabs, and rows saved for offline
 * use. It also holds helpers used by other test classes. dismantlingTab opens the tab and waits
 * for its three rows, and pullUp sends one upward drag gesture. tap waits out the 300 ms click
 * window, clicks, then drains the main looper so the click's effects have run.
 */
package com.raldero.scrapsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldero.scrapsquare.activitys.ApartCarSingleDetail;
import com.raldero.scrapsquare.activitys.ChooseCarBrand;
import com.raldero.scrapsquare.activitys.DismantlingDetailActivity;
import com.raldero.scrapsquare.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The dismantling tab: dismantled models and issues, in pages, kept in the database. */
public class DismantlingTest extends AppTest {

	/** Opens the dismantling tab of the app's main screen and waits for its list. */
	static ListView dismantlingTab(MainActivity main) throws Exception {
		// Draining the looper after the click lets the tab switch run before the list is looked
		// up.
		main.findViewById(R.id.tab_rb_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.lv_dismantling);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return list;
	}




	/** A finger that pulls the list up at its end, as a user asks for more. */
	static void pullUp(View refreshLayout) {
		// All three events share one down time, so they form one gesture: a 300 pixel drag up,
		// from y 400 to y 100, over 100 ms.
		long now = SystemClock.uptimeMillis();
		refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** A pause as between two taps: xUtils drops a click that follows the last one within 300 ms. */
	static void pause() throws Exception {
		// Both clocks move: the real sleep covers checks on wall time, and idleFor advances the
		// looper's clock, so the 300 ms gap shows on either.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	static void tap(View view) throws Exception {
		pause();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void modelsAndIssuesListInPagesAndOpenTheirScreens() throws Exception {
		MainActivity main = startApp();
		ListView list = dismantlingTab(main);
		// The header shows the total of three models, and the chooser it opens is told its source
		// is the dismantling tab.
		assertEquals("3款", text(main, R.id.tv_dismantling_cartype_totle));
		assertTrue(StartTest.texts(list).contains("大众 朗逸 2016款 1.6L 自动舒适版"));
		tap(main.findViewById(R.id.rl_choose_cartype));
		assertEquals("DISMANTLING_CAR", next(main, ChooseCarBrand.class).getStringExtra("UI_SOURCE"));
		// load more at the end: the next page is empty, the rows stay and each still opens its own car
		ListAdapter first = list.getAdapter();
		// A one-element array lets the anonymous observer set a flag that the waitFor lambda
		// reads.
		boolean[] told = { false };
		first.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		pullUp(main.findViewById(R.id.dismantling_swipe_container));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitFor(() -> told[0]);
		// The same adapter with the same three rows shows the empty next page was added to the
		// list, not put in its place.
		assertSame(first, list.getAdapter());
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 opens the detail screen with its own term 10 and model 312.
		shadowOf(list).performItemClick(2);
		Intent model = next(main, DismantlingDetailActivity.class);
		assertEquals("10", model.getStringExtra("termId"));
		assertEquals("312", model.getStringExtra("modelId"));
		// the issues
		tap(main.findViewById(R.id.rl_dismantling_tab2));
		// On the issues tab, the header counts three issues and the car-type chooser is hidden.
		waitFor(() -> text(main, R.id.tv_dismantling_cartype_totle).equals("3期"));
		assertEquals(View.GONE, main.findViewById(R.id.rl_choose_cartype).getVisibility());
		assertTrue(StartTest.texts(list).contains("城市SUV碰撞拆解") && StartTest.texts(list).contains("0人参与评论"));
		shadowOf(list).performItemClick(1);
		Intent issue = next(main, ApartCarSingleDetail.class);
		assertEquals("11", issue.getStringExtra("termId"));
		assertEquals("11", issue.getStringExtra("term"));

		// to the models and at once back to the issues: the models' late answer leaves the issues alone
		long models = server.log.stream().filter(p -> p.endsWith("strike/model/list")).count();
		int toasts = ShadowToast.shownToastCount();
		// Real sleeps of 350 ms clear the 300 ms click window, and plain performClick does not
		// drain the looper. This lets the models' reply arrive after the issues tab is chosen
		// again.
		Thread.sleep(350);
		main.findViewById(R.id.rl_dismantling_tab1).performClick();
		Thread.sleep(350);
		main.findViewById(R.id.rl_dismantling_tab2).performClick();
		waitFor(() -> server.log.stream().filter(p -> p.endsWith("strike/model/list")).count() > models);
		TopicsTest.settle();
		// The late model reply must show no toast and must leave the issue total and rows
		// unchanged.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("3期", text(main, R.id.tv_dismantling_cartype_totle));
		assertTrue(StartTest.texts(list).contains("城市SUV碰撞拆解"));
	}

	@Test
	public void withoutNetworkTheTabShowsTheRowsItSaved() throws Exception {
		// The first start, online, saves the tab's rows, and the second start runs with no active
		// network.
		dismantlingTab(startApp());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Offline, the tab shows its network toast yet still lists the three saved rows with their
		// total.
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((ListView) main.findViewById(R.id.lv_dismantling)).getAdapter().getCount());
		assertEquals("3款", text(main, R.id.tv_dismantling_cartype_totle));
	}
}
