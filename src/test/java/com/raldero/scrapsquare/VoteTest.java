/*
 * Exercises VoteApartCar, the car vote screen, against the test server's Cars part. open reaches
 * the screen from the home tab's button, and shown waits for the list's data. row builds a row
 * view through the adapter, past the header, and score reads the count the server holds, so the
 * assertions compare the screen with the server. The tests cover voting once logged in, the login
 * asked for without network, adding a new car through the brand, series and model screens, and a
 * model that is already up for vote.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.DismantlingTest.pause;
import static com.raldero.scrapsquare.DismantlingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raldero.scrapsquare.activitys.ChooseCarBrand;
import com.raldero.scrapsquare.activitys.ChooseCarModel;
import com.raldero.scrapsquare.activitys.ChooseCarSeries;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.VoteApartCar;
import com.raldero.scrapsquare.bean.VoteApartCarBean;
import com.raldero.scrapsquare.server.Cars;
import com.raldero.scrapsquare.utils.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The vote for the next car to take apart, from the home tab's second button. */
public class VoteTest extends AppTest {

	static VoteApartCar open() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.btn_02).performClick();
		// follow returns the screen that main started, typed here as VoteApartCar by the return
		// type.
		return shown(follow(main));
	}

	static VoteApartCar shown(VoteApartCar vote) throws Exception {
		ListView list = vote.findViewById(R.id.lv_topic);
		// With a header, the list can hold a wrapper whose inner adapter is still null; the wait
		// ends once the data adapter is inside.
		waitFor(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
		return vote;
	}

	static View row(VoteApartCar vote, int i) {
		ListView list = vote.findViewById(R.id.lv_topic);
		// 1 + i skips the single header row; each call builds a new view from the current data, so
		// reading it after a vote shows the new count.
		return list.getAdapter().getView(1 + i, null, list);
	}

	private static int score(String carId) {
		// Finds the server entry whose id equals carId; get throws NoSuchElementException when
		// there is none.
		return server.part(Cars.class).votes.stream().filter(v -> v.get("id").getAsString().equals(carId))
				.findFirst().get().get("score").getAsInt();
	}

	@Test
	public void showsTheCarsAndAUserWhoLogsInHereVotesOnce() throws Exception {
		VoteApartCar vote = open();
		assertEquals("本田 雅阁 2016款 舒适版", text(row(vote, 0), R.id.car_name_text));
		// The row shows the server's count with "票" after it, so a score of 5 reads "5票".
		assertEquals(score("221") + "票", text(row(vote, 0), R.id.vote_num_text));
		assertTrue(StartTest.texts(vote.findViewById(R.id.top_news_viewpager)).contains("投票选出下期拆解车型"));
		row(vote, 0).findViewById(R.id.car_lick).performClick();
		// Runs the posted start of the login screen before next checks for it.
		shadowOf(Looper.getMainLooper()).idle();
		next(vote, LoginActivity.class);
		tap(vote.findViewById(R.id.title_bar_right_menu));
		next(vote, LoginActivity.class);
		tap(vote.findViewById(R.id.choose_car));
		next(vote, LoginActivity.class);
		pause();
		login("13800000002", "654321");
		// back on the screen, it reloads as the user: a car voted for on another phone shows as given
		PostsTest.send(UrlHelper.URL_MY_DEFINE_CAR, "1002", "type=1&carId=111", "");
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(vote);
		ListView list = vote.findViewById(R.id.lv_topic);
		// Item 2 is the second car, after the header at 0; the wait ends once it shows as voted
		// for.
		waitFor(() -> ((VoteApartCarBean.VoteCarBean) list.getAdapter().getItem(2)).isIfVote());
		// Reloading keeps a single carousel in the container rather than adding a second one.
		assertEquals(1, ((ViewGroup) vote.findViewById(R.id.top_news_viewpager)).getChildCount());
		int before = score("221");
		row(vote, 0).findViewById(R.id.car_lick).performClick();
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server count rose by exactly one, and the row shows the same figure.
		assertEquals(before + 1, score("221"));
		assertEquals((before + 1) + "票", text(row(vote, 0), R.id.vote_num_text));
		// the server counts one vote per user and car, and shows it as given
		VoteApartCar again = shown(open());
		assertEquals(before + 1, score("221"));
		// The new screen knows the vote: a second tap gives the toast and changes nothing on the
		// server.
		row(again, 0).findViewById(R.id.car_lick).performClick();
		assertEquals("已经投过", ShadowToast.getTextOfLatestToast());
		tap(again.findViewById(R.id.title_bar_right_menu));
		next(again, MyNews.class);
	}

	@Test
	public void withoutNetworkChoosingACarStillAsksForALogin() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is off before the screen is built, so its first load also runs offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		VoteApartCar vote = Robolectric.buildActivity(VoteApartCar.class).setup().get();
		tap(vote.findViewById(R.id.choose_car));
		next(vote, LoginActivity.class);
	}

	@Test
	public void aUserPutsANewCarUpForVoteOnceAMonth() throws Exception {
		login("13800000001", "123456");
		VoteApartCar vote = open();
		tap(vote.findViewById(R.id.choose_car));
		ChooseCarBrand brands = follow(vote);
		// The brand screen is started with UI_SOURCE "VOTECAR".
		assertEquals("VOTECAR", brands.getIntent().getStringExtra("UI_SOURCE"));
		ChooseCarSeries series = ChooseCarTest.series(brands, 1);
		ChooseCarModel models = ChooseCarTest.models(series, 0);
		shadowOf(models.<ListView>findViewById(R.id.lv_brands)).performItemClick(1);
		waitFor(() -> "定义车型成功".equals(ShadowToast.getTextOfLatestToast()));
		// Defining the model finishes all three chooser screens, and the vote screen is started
		// again from the model screen.
		assertTrue(brands.isFinishing() && series.isFinishing() && models.isFinishing());
		VoteApartCar back = shown(follow(models));
		ListView list = back.findViewById(R.id.lv_topic);
		assertTrue(StartTest.texts(list).contains("本田 CR-V 2017款 四驱豪华版"));
		// The list holds exactly as many cars as the server, so the new car appears once.
		assertEquals(server.part(Cars.class).votes.size(), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// After a choice, the choose button turns gray and a tap only shows the toast.
		assertEquals(vote.getResources().getColor(R.color.gray_colors), ((ColorDrawable) back.findViewById(R.id.choose_car).getBackground()).getColor());
		tap(back.findViewById(R.id.choose_car));
		assertEquals("已选择", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aModelAlreadyUpForVoteIsNotAddedAgain() throws Exception {
		login("13800000002", "654321");
		VoteApartCar vote = open();
		// The car count before choosing; it must be the same at the end.
		int cars = server.part(Cars.class).votes.size();
		tap(vote.findViewById(R.id.choose_car));
		// found by the brand screen's search, the model goes on to the vote
		ChooseCarBrand brands = follow(vote);
		// The brand screen's search for "雅阁" gives a result list, and its first item is clicked.
		shadowOf(ChooseCarTest.found(ChooseCarTest.search(brands, "雅阁"), 1)).performItemClick(0);
		ChooseCarModel models = follow(brands);
		ChooseCarTest.list(models);
		shadowOf(models.<ListView>findViewById(R.id.lv_brands)).performItemClick(0);
		// The toast is already shown by the time the click returns, before the looper runs.
		assertEquals("已有同型号车，请直接投票", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		shown(follow(models));
		assertEquals(cars, server.part(Cars.class).votes.size());
	}
}
