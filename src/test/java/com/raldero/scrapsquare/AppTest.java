/*
 * Base for the app's Robolectric tests: one replacement server per test class, xUtils statics
 * reset around each test, and helpers that start activities as the system would and run the main
 * looper. Tests move through the app by clicking, then calling follow on the activity that started
 * the next screen. Answers to x.http() requests come from pool threads, so checks that depend on
 * them go through waitFor.
 */
package com.raldero.scrapsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.scrapsquare.activitys.LoadingActivity;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.server.ReplacementServer;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.DbManagerImpl;
import org.xutils.x;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** The frame of the app's tests: each test class gets a replacement server in the data file's state, and the app starts as a phone starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once per class, so server state changed by one test is seen by the next test in
		// the same class.
		server = ReplacementServer.start();
	}

	/**
	 * xUtils keeps in statics that outlive a test the first Application it was given and the time of
	 * the last click (it drops a click that comes within 300 ms of it): each test starts with its own
	 * Application and no last click.
	 */
	@Before
	public void freshXUtils() throws Exception {
		Field app = x.Ext.class.getDeclaredField("app");
		app.setAccessible(true);
		app.set(null, RuntimeEnvironment.getApplication());
		// The nested handler class is private, so it is found by its binary name.
		Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	/**
	 * xUtils keeps its open databases in a static map that outlives a test: each test opens its own
	 * (an answer of the test before that arrives late still finds the database it had).
	 */
	@After
	public void forgetDatabases() throws Exception {
		Field daos = DbManagerImpl.class.getDeclaredField("DAO_MAP");
		daos.setAccessible(true);
		((Map<?, ?>) daos.get(null)).clear();
	}

	/** Runs the main looper until the condition holds: x.http() answers arrive from pool threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall time rather than looper time, because the answers come from real
		// threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition gets one last check before the timeout fails the test.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives pool threads time to post their answers to the looper.
			Thread.sleep(20);
		}
	}

	/** Starts the app from its launcher activity, as a phone does (after the first run), up to MainActivity. */
	public static MainActivity startApp() throws Exception {
		SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "FIRST_INSTALL", false);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Two seconds of looper time let the loading screen start its next activity before follow
		// looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return follow(loading);
	}

	/** Starts the activity that the given one started last, as the system would, and answers it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// getNextStartedActivity removes the intent, so each call moves on to the next screen;
		// callers peek first to inspect one without consuming it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// The intent is passed through so the new activity reads the same extras.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling runs the work the new activity posted during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the main looper for that much of its clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The resource that the picture of the ImageView was made from. */
	public static int picture(Activity activity, int id) {
		// Reads the resource id that Robolectric recorded when the drawable was made.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	public static String text(Activity activity, int id) {
		// Searches the whole window, so ids anywhere in the content are found.
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The activity that the given one started last, which must be of that type. */
	public static Intent next(Activity from, Class<?> type) {
		// Like follow, this consumes the intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** What the URL answers, through the server as the app's image loader fetches it. */
	public static byte[] bytes(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	public static void toast(String text) throws Exception {
		// Waits for the latest toast to be exactly this text, not just for any toast.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through LoginActivity, with a phone and password that the server knows. */
	public static void login(String phone, String password) throws Exception {
		// Builds LoginActivity directly, without going through the app start, and returns once the
		// login finishes the activity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phon_num)).setText(phone);
		((EditText) login.findViewById(R.id.password_num)).setText(password);
		Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the one before
		login.findViewById(R.id.submit_login).performClick();
		waitFor(login::isFinishing);
	}
}
