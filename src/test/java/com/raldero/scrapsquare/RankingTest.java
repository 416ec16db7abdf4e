/*
 * Tests for DismantleRankingActivity, opened by the home screen's btn_01. open waits until the
 * pager has an adapter, and the tests then read the per-car-type tabs and the ad banner, fail the
 * load by pointing the HTTP proxy at a closed port, and check that the bell needs a login.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.DismantlingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldero.scrapsquare.activitys.DismantleRankingActivity;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.MyNews;

import org.junit.Test;

import java.net.ServerSocket;

/** The ranking of dismantled cars, from the home tab's first button: one tab per car type. */
public class RankingTest extends AppTest {

	private static DismantleRankingActivity open() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.btn_01).performClick();
		DismantleRankingActivity ranking = follow(main);
		ViewPager pager = ranking.findViewById(R.id.vp_dismantleranking_content);
		// The pager adapter is set only after the ranking data arrives.
		waitFor(() -> pager.getAdapter() != null);
		return ranking;
	}

	@Test
	public void eachCarTypeHasItsRankingAndTheAdsOpenTheirPages() throws Exception {
		DismantleRankingActivity ranking = open();
		ViewPager pager = ranking.findViewById(R.id.vp_dismantleranking_content);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("SUV", pager.getAdapter().getPageTitle(1));
		// the first page, named as FragmentPagerAdapter names its pages
		Fragment sedans = ranking.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
		ListView list = sedans.getView().findViewById(R.id.lv_ranking_content);
		waitFor(() -> list.getAdapter() != null);
		// the sedans, the best score first
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("大众 朗逸 2016款 1.6L 自动舒适版", StartTest.texts(list.getChildAt(0)).get(0));
		// The ad view's first child holds the banner items.
		ViewGroup ads = (ViewGroup) ((ViewGroup) ranking.findViewById(R.id.icv_dimantleranking_ad)).getChildAt(0);
		ads.getChildAt(0).performClick();
		Intent ad = shadowOf(ranking).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals("http://m.teardown.example/strike/12.html", ad.getDataString());
	}

	@Test
	public void aFailedLoadSaysSoAndStopsTheSpinner() throws Exception {
		MainActivity main = startApp();
		String port = System.getProperty("http.proxyPort");
		// A port is bound and at once released, so the proxy then points where nothing listens and
		// every request fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			main.findViewById(R.id.btn_01).performClick();
			DismantleRankingActivity ranking = follow(main);
			toast("请检查网络");
			assertEquals(View.GONE, ranking.findViewById(R.id.pb_dismantleranking_loading).getVisibility());
		} finally {
			// The finally block puts the proxy port back for later tests.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void theBellOpensTheNewsOnlyForALoggedInUser() throws Exception {
		DismantleRankingActivity ranking = open();
		// Logged out, the bell opens LoginActivity; after logging in, the same bell opens MyNews.
		tap(ranking.findViewById(R.id.img_dismantleranking_ring));
		next(ranking, LoginActivity.class);
		DismantlingTest.pause();
		login("13800000001", "123456");
		tap(ranking.findViewById(R.id.img_dismantleranking_ring));
		next(ranking, MyNews.class);
	}
}
