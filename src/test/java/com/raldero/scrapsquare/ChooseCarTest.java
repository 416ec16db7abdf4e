/*
 * Drives the car-choice screens through Robolectric: a brand list leads to a series list and then
 * a model list, and each step clicks a row and waits for the next screen's list to fill. The
 * static helpers list, series, models, search and found are shared by the tests here. series and
 * models must be called in order, because each one clicks inside the screen the previous call
 * returned. The tests cover the dismantling tab's chooser, a personal car kept across logins,
 * cancel and back, receiver cleanup on destroy, and province and area lists with and without
 * network.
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
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raldero.scrapsquare.activitys.ChooseArea;
import com.raldero.scrapsquare.activitys.ChooseCarBrand;
import com.raldero.scrapsquare.activitys.ChooseCarModel;
import com.raldero.scrapsquare.activitys.ChooseCarSeries;
import com.raldero.scrapsquare.activitys.ChooseProvince;
import com.raldero.scrapsquare.activitys.DismantlingDetailActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.PersonalInfoActivity;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing a car (brand, series, model) for each screen that asks for one; provinces and areas. */
public class ChooseCarTest extends AppTest {

	/**
	 * Brand, series and model screens all use this same list id. The helper returns only once the
	 * adapter exists and holds at least one row, so a click made right after never lands on an
	 * empty list.
	 */
	static ListView list(android.app.Activity activity) throws Exception {
		ListView list = activity.findViewById(R.id.lv_brands);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Picks a brand from the brand list and waits for its series. */
	static ChooseCarSeries series(ChooseCarBrand brands, int brand) throws Exception {
		// The click goes through the shadow of the filled list, and follow then takes the series
		// screen that the brand screen started.
		shadowOf(list(brands)).performItemClick(brand);
		ChooseCarSeries series = follow(brands);
		// Called only for its wait: the series rows arrive after the screen starts, and callers
		// read the list right away.
		list(series);
		return series;
	}

	/** Picks a series and waits for its models. */
	static ChooseCarModel models(ChooseCarSeries series, int item) throws Exception {
		shadowOf(list(series)).performItemClick(item);
		ChooseCarModel models = follow(series);
		list(models);
		return models;
	}

	/**
	 * Opens the search popup with the title bar's right button and types the word into it. The
	 * popup is taken as the latest one the application showed, so no other popup may open between
	 * the tap and this lookup.
	 */
	static PopupWindow search(android.app.Activity activity, String word) throws Exception {
		tap(activity.findViewById(R.id.title_bar_right_menu));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.search_text)).setText(word);
		return popup;
	}

	/**
	 * Waits for an exact count rather than a non-empty list, so the check passes only once the
	 * typed word has filtered the rows.
	 */
	static ListView found(PopupWindow popup, int count) throws Exception {
		ListView list = popup.getContentView().findViewById(R.id.cityList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void theDismantlingTabChoosesAmongDismantledModelsAndOpensOne() throws Exception {
		MainActivity main = startApp();
		DismantlingTest.dismantlingTab(main);
		tap(main.findViewById(R.id.rl_choose_cartype));
		ChooseCarBrand brands = follow(main);
		ListView list = list(brands);
		// With the dismantling source, the search button is hidden and only two brands are listed,
		// the first under catalog letter B.
		assertEquals("选择车型", text(brands, R.id.title_name));
		assertEquals(View.GONE, brands.findViewById(R.id.title_bar_right_menu).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("B", text(brands, R.id.tv_brands_title_catalog));
		// Index 1 picks the second brand, which has one series; series 0 then has two models.
		ChooseCarSeries series = series(brands, 1);
		assertEquals("大众", text(series, R.id.car_series_name));
		assertEquals(1, list(series).getAdapter().getCount());
		assertEquals("上汽大众", text(series, R.id.tv_brands_title_catalog));
		ChooseCarModel models = models(series, 0);
		assertEquals(2, list(models).getAdapter().getCount());
		assertEquals("上汽大众", text(models, R.id.tv_brand_name));
		assertEquals("1.4T", text(models, R.id.tv_brands_title_catalog));
		assertEquals("2016款 豪华版", text(models, R.id.commonTitleName));
		shadowOf(list(models)).performItemClick(1);
		// Draining the main looper lets the detail screen's start and the three choosers'
		// finishing run before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = next(models, DismantlingDetailActivity.class);
		assertEquals("311", detail.getStringExtra("modelId"));
		// A model picked here carries an empty termId, while a row of the dismantling list carries
		// its own term.
		assertEquals("", detail.getStringExtra("termId"));
		// Picking a model closes the whole chain of brand, series and model screens, not just the
		// last one.
		assertTrue(brands.isFinishing() && series.isFinishing() && models.isFinishing());
	}

	@Test
	public void theUsersCarIsFoundBySearchAndKept() throws Exception {
		// Logs in first so the personal info screen can be reached and the car is kept for this
		// user.
		login("13800000001", "123456");
		MainActivity main = startApp();
		tap(main.findViewById(R.id.tab_rb_5));
		tap(main.findViewById(R.id.rl_personal_center_icon));
		PersonalInfoActivity info = follow(main);
		tap(info.findViewById(R.id.rl_personal_car));
		ChooseCarBrand brands = follow(info);
		assertEquals("意向车型", text(brands, R.id.title_name));
		// The personal-car source lists four brands, against two for the dismantling source.
		assertEquals(4, list(brands).getAdapter().getCount());
		assertEquals("A", text(brands, R.id.tv_brands_title_catalog));
		// A search hit goes from the brand screen straight to the model screen, with no series
		// screen in between.
		shadowOf(found(search(brands, "雅阁"), 1)).performItemClick(0);
		ChooseCarModel models = follow(brands);
		shadowOf(list(models)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(brands.isFinishing() && models.isFinishing());
		// A newly built personal info screen shows the car, so it was stored and not merely handed
		// back to the screen that asked.
		PersonalInfoActivity back = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		assertEquals("本田 雅阁 2.0 2016 舒适版", text(back, R.id.tv_personal_car));
		// the "me" tab sends it (with a city kept); a new login brings it back
		SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "ADDRESS_CITY", "北京");
		// Opening the me tab with a city kept sends the changed info; the changeUserInfo flag
		// turning false marks that the send is done.
		tap(startApp().findViewById(R.id.tab_rb_5));
		waitFor(() -> !(Boolean) PersonalCenterTest.pref("changeUserInfo", true));
		// A fresh login reloads the user, so the car shown afterwards must come from what was
		// sent.
		login("13800000001", "123456");
		PersonalInfoActivity later = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		assertEquals("本田 雅阁 2.0 2016 舒适版", text(later, R.id.tv_personal_car));
	}

	@Test
	public void cancelAndBackCloseTheSeriesAndModelScreens() throws Exception {
		MainActivity main = startApp();
		DismantlingTest.dismantlingTab(main);
		tap(main.findViewById(R.id.rl_choose_cartype));
		ChooseCarSeries series = series(follow(main), 1);
		ChooseCarModel models = models(series, 0);
		// Cancel on the model screen shows a toast and closes only that screen, so models(series,
		// 0) can run again on the same series screen.
		tap(models.findViewById(R.id.cancel_carseries1));
		assertEquals("取消车型", ShadowToast.getTextOfLatestToast());
		assertTrue(models.isFinishing());
		ChooseCarModel again = models(series, 0);
		// The title bar's left button acts as back and closes the second model screen.
		tap(again.findViewById(R.id.title_bar_left_menu));
		assertTrue(again.isFinishing());
		tap(series.findViewById(R.id.cancel_carseries));
		assertEquals("取消车系", ShadowToast.getTextOfLatestToast());
		assertTrue(series.isFinishing());
	}

	@Test
	public void theBrandSeriesAndModelScreensLetGoOfTheirReceiverWhenDestroyed() throws Exception {
		Intent intent = new Intent().putExtra("UI_SOURCE", "DISMANTLING_CAR");
		Robolectric.buildActivity(ChooseCarBrand.class, intent).setup().destroy();
		Robolectric.buildActivity(ChooseCarSeries.class, intent).setup().destroy();
		Robolectric.buildActivity(ChooseCarModel.class, intent).setup().destroy();
		// No receiver may remain for this broadcast action once all three screens are destroyed,
		// so each screen must unregister what it registered.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("TEMP_IS_FINIFH_tab")));
	}

	@Test
	public void aFirstVisitWithoutNetworkLeavesTheProvincesToTheNext() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored after the offline first visit.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ChooseProvince.class).setup();
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The second visit, with network back, still fetches all three provinces, so a failed
		// first visit must not count as done.
		ListView list = Robolectric.buildActivity(ChooseProvince.class).setup().get().findViewById(R.id.cityList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	@Test
	public void provincesAreFetchedOnceThenReadFromTheDatabaseAndOpenTheirAreas() throws Exception {
		ChooseProvince provinces = Robolectric.buildActivity(ChooseProvince.class).setup().get();
		ListView list = provinces.findViewById(R.id.cityList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Searching one province name leaves a single hit, and clicking it opens that province's
		// areas with its name as the title.
		shadowOf(found(search(provinces, "江苏"), 1)).performItemClick(0);
		ChooseArea area = follow(provinces);
		assertEquals("江苏", text(area, R.id.title_name));
		ListView areas = area.findViewById(R.id.cityList);
		assertTrue(StartTest.texts(areas).contains("南京市.鼓楼区"));
		assertEquals(2, areas.getAdapter().getCount());
		// The area screen's own search also filters its list, here down to one area.
		found(search(area, "鼓楼"), 1);
		// a later run reads what the first one saved, even without network
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With network off, the three rows must come from the database filled by the first fetch.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ChooseProvince again = Robolectric.buildActivity(ChooseProvince.class).setup().get();
		ListView saved = again.findViewById(R.id.cityList);
		waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 3);
		// Row 1 of the saved list opens the area screen and passes its name in the cityname extra.
		shadowOf(saved).performItemClick(1);
		assertEquals("北京市", next(again, ChooseArea.class).getStringExtra("cityname"));
	}
}
