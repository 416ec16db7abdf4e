/*
 * Checks what SysApplication sets up when it starts and its list of live screens. The first test
 * reads the singletons the application initialised, then delivers a custom push and waits for its
 * text in the log under the SysApplication tag. The second reaches the private activities field by
 * reflection and watches a screen join it at setup and leave it at destroy.
 */
package com.raldero.scrapsquare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldero.scrapsquare.activitys.AboutUs;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.List;

public class SysApplicationTest extends AppTest {

	@Test
	public void startsXUtilsImageLoaderAndPush() throws Exception {
		SysApplication app = (SysApplication) RuntimeEnvironment.getApplication();
		assertSame(app, SysApplication.getInstance());
		// xUtils keeps the first application that initialised it: the first test's, when tests share a JVM
		assertTrue(x.app() instanceof SysApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		// the handler that initUmengPush builds is the one a custom message reaches
		UMessage msg = new UMessage();
		msg.display_type = UMessage.DISPLAY_TYPE_CUSTOM;
		msg.custom = "hello";
		PushAgent.getInstance(app).deliver(msg);
		waitFor(() -> ShadowLog.getLogsForTag("SysApplication").stream().anyMatch(log -> "hello".equals(log.msg)));
	}

	@Test
	public void theApplicationLetsGoOfAScreenOnceItIsDestroyed() throws Exception {
		// Renaming the field makes getDeclaredField throw NoSuchFieldException, which fails the
		// test.
		Field field = SysApplication.class.getDeclaredField("activities");
		field.setAccessible(true);
		// kept is the application's own list object rather than a snapshot, so the check after
		// destroy sees the change.
		List<?> kept = (List<?>) field.get(SysApplication.getInstance());
		ActivityController<AboutUs> screen = Robolectric.buildActivity(AboutUs.class).setup();
		assertTrue(kept.contains(screen.get()));
		// The lifecycle is driven in its own order; removal is expected to happen by the time
		// destroy returns.
		screen.pause().stop().destroy();
		assertFalse(kept.contains(screen.get()));
	}
}
