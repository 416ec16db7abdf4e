/*
 * Robolectric tests of MainActivity: switching tabs with the radio buttons, a new intent turning a
 * running MainActivity to the "me" tab, push counts and the tab dot, exit on a double back press,
 * auto location and the location client's lifecycle. field reads private state by reflection, and
 * click sleeps past the app's click filter before each click. The back test installs a
 * SecurityManager that turns System.exit into an exception and always removes it.
 */
package com.raldero.scrapsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.SettingActivity;
import com.raldero.scrapsquare.activitys.SignAddOil;
import com.raldero.scrapsquare.fragments.DismantlingFragment;
import com.raldero.scrapsquare.fragments.InterestGatherFragment;
import com.raldero.scrapsquare.fragments.PersonalCenterFragment;
import com.raldero.scrapsquare.fragments.RecommendFragment;
import com.raldero.scrapsquare.fragments.WonderfulTopicFragment;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;

/** MainActivity: the five tabs, the "me" tab on request, push, back, auto location. */
public class MainTest extends AppTest {

	@Test
	public void leavingTheAppBeforeTheTabsRefreshRunsIsQuiet() throws Exception {
		// The tab switches below queue work. The screen is then destroyed, and the idle that
		// follows runs what was still queued. The test passes if nothing throws.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.get().findViewById(R.id.tab_rb_2).performClick();
		idle(0);
		screen.get().findViewById(R.id.tab_rb_4).performClick();
		idle(0);
		screen.pause().stop().destroy();
		idle(1000);
	}

	@Test
	public void tabButtonsSwitchTheTabHostFromHome() throws Exception {
		MainActivity main = startApp();
		FragmentTabHost host = main.findViewById(android.R.id.tabhost);
		// The app starts on index 2, the recommend tab.
		assertEquals(2, host.getCurrentTab());
		int[] buttons = { R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4, R.id.tab_rb_5 };
		Class<?>[] fragments = { DismantlingFragment.class, WonderfulTopicFragment.class, RecommendFragment.class,
				InterestGatherFragment.class, PersonalCenterFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, host.getCurrentTab());
			// Each tab's fragment is tagged with its index as a string.
			assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentByTag("" + i)));
		}
	}

	@Test
	public void signInAvatarTurnsTheRunningMainToTheMeTab() throws Exception {
		login("13800000002", "654321");
		MainActivity main = startApp();
		// btn_04 opens SignAddOil, whose avatar asks for the "me" tab.
		main.findViewById(R.id.btn_04).performClick();
		SignAddOil sign = follow(main);
		click(sign.findViewById(R.id.user_head_pic));
		Intent toMe = shadowOf(sign).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMe.getComponent().getClassName());
		// MainActivity is singleTask: the system hands the intent to the running one
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMe);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 4 is the "me" tab, and its radio button is checked too.
		assertEquals(4, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_5)).isChecked());
	}

	@Test
	public void pushIsKeptShownOnTheMeTabAndDottedUntilItIsChosen() throws Exception {
		MainActivity main = startApp();
		assertEquals(View.GONE, main.findViewById(R.id.img_tab_notify_dot).getVisibility());
		main.findViewById(R.id.tab_rb_5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		UMessage msg = new UMessage();
		// The count comes in the message's extra map.
		msg.extra = Collections.singletonMap("count", "3");
		PushAgent.getInstance(main).deliver(msg);
		TextView badge = main.findViewById(R.id.tv_personal_center_msgcount);
		// On the "me" tab the badge shows the count, and the count is also saved under "push".
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
		assertEquals("3", SharedPreferenceUtils.get(main, "push", ""));

		// a push opened starts MainActivity with its extras, kept the same way; the dot shows until "me"
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("count", "4")).setup().get();
		assertEquals("4", SharedPreferenceUtils.get(opened, "push", ""));
		// The dot appears for an opened push. Another tab leaves it showing, and only the "me" tab
		// clears it.
		assertEquals(View.VISIBLE, opened.findViewById(R.id.img_tab_notify_dot).getVisibility());
		opened.findViewById(R.id.tab_rb_1).performClick();
		assertEquals(View.VISIBLE, opened.findViewById(R.id.img_tab_notify_dot).getVisibility());
		opened.findViewById(R.id.tab_rb_5).performClick();
		assertEquals(View.GONE, opened.findViewById(R.id.img_tab_notify_dot).getVisibility());
	}

	@Test
	public void backToastsThenEndsTheAppWithin800ms() throws Exception {
		MainActivity main = startApp();
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// The first press's window is passed in both clocks, real time and looper time, so the
		// next press toasts again instead of ending the app.
		Thread.sleep(900);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// Every check is allowed except exit, which throws with its status. The test can then see
		// System.exit(0) without stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowToast.reset();
			main.onBackPressed();
			assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
			try {
				main.onBackPressed();
				fail("the app did not end");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			// Removed in every case, so later tests can exit and check permissions normally.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void autoLocationKeepsTheCityAndTheSettingStopsAndStartsIt() throws Exception {
		// The located province and city follow these properties, as the assertions below show.
		// They are cleared in finally.
		System.setProperty("baidu.location.province", "四川省");
		System.setProperty("baidu.location.city", "成都市");
		try {
			startApp();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("四川省", SharedPreferenceUtils.get(RuntimeEnvironment.getApplication(), "ADDRESS_PROVINCE", ""));
			assertEquals("成都市", city());

			// the setting's switch, moved to another city: off, on, off stops what started; on locates again
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			View autoLocation = setting.findViewById(R.id.rl_setting_autolocation);
			// The city changes before the switch is used, so a fresh location can be told apart
			// from the kept one.
			System.setProperty("baidu.location.city", "绵阳市");
			// Off, on, off: the start is stopped again before it reports, so the stored city stays
			// the first one.
			for (int i = 0; i < 3; i++) {
				click(autoLocation);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("成都市", city());
			// The fourth click turns location on and leaves it on, so the new city is stored.
			click(autoLocation);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("绵阳市", city());
		} finally {
			System.clearProperty("baidu.location.province");
			System.clearProperty("baidu.location.city");
		}
	}

	@Test
	public void aResumeStopsTheLocationClientThatItReplaces() throws Exception {
		MainActivity main = startApp();
		// Reaches the private location client inside locationUtils. It is started once the app is
		// up.
		Object client = field(field(main, "locationUtils"), "mLocationClient");
		assertTrue((Boolean) field(client, "started"));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// Pause and resume replace the client. The old one must be left stopped.
		assertFalse((Boolean) field(client, "started"));
	}

	private static Object field(Object of, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass would throw NoSuchFieldException.
		java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** A click as a user makes it: xUtils drops a click within 300 ms of the one before. */
	static void click(View view) throws InterruptedException {
		// 350 ms of real time leaves a 50 ms margin over the filter, so every click in a row of
		// clicks counts.
		Thread.sleep(350);
		view.performClick();
	}

	private static String city() {
		// Read with an empty default, so an unset city compares as "".
		return (String) SharedPreferenceUtils.get(RuntimeEnvironment.getApplication(), "ADDRESS_CITY", "");
	}
}
