/*
 * Two launch paths end in the same home-tab check: one builds LoadingActivity and follows each
 * started screen by hand, the other starts from AppTest.startApp. showsHome waits until the hot
 * list holds more than its header before reading any text, since the posts arrive asynchronously.
 * texts walks the view tree depth first and is reused by print here and by other tests. save draws
 * the decor view into a bitmap, so the window must already be laid out.
 */
package com.raldero.scrapsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.scrapsquare.activitys.GuideActivity;
import com.raldero.scrapsquare.activitys.LoadingActivity;
import com.raldero.scrapsquare.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as a phone starts it: LoadingActivity, then the guide on the first run, then
 * MainActivity with the home tab. Each screen's texts are printed, and the home tab is saved as
 * target/home.png. Run it alone with: mvn test -Dtest=StartTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void firstRunGoesThroughTheGuide() throws Exception {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		print(loading);
		// Moves the main looper's clock two seconds forward, running what the loading screen
		// posted with a delay, so the next screen can have been started before follow is called.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		GuideActivity guide = follow(loading);
		ViewPager pager = guide.findViewById(R.id.vp_guide);
		// Selects the last page, index count minus one (with three pages, 2); the idle then runs
		// the pending work so the start button is clicked only once the last page is shown.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		print(guide);
		guide.findViewById(R.id.btn_guide_start).performClick();
		MainActivity main = follow(guide);
		showsHome(main);
	}

	@Test
	public void laterRunGoesStraightToTheHomeTab() throws Exception {
		MainActivity main = startApp();
		showsHome(main);
		save(main, new File("target/home.png"));
	}

	/** The home tab shows what the server holds: hot posts, the strike cars, the tags, the search hint. */
	private static void showsHome(MainActivity main) throws Exception {
		ListView hot = main.findViewById(R.id.lv_recommend_bottom);
		// The first row is the header, so a count above one means at least one post has arrived.
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 1);
		print(main);
		List<String> texts = texts(main.getWindow().getDecorView());
		assertEquals("搜索帖子、文章", ((TextView) main.findViewById(R.id.tv_recommend_search)).getText().toString());
		assertEquals("第12期 紧凑型轿车碰撞拆解", ((TextView) main.findViewById(R.id.tv_recommend_img_desc)).getText().toString());
		assertTrue(texts.contains("故障") && texts.contains("保养") && texts.contains("车身"));
		// the header, then the three published posts, the hottest first
		assertEquals(4, hot.getAdapter().getCount());
		assertTrue(texts.contains("分享一下第一次自己换刹车片的过程，工具齐全的话半小时搞定。"));
	}

	/** The texts of the visible views, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An invisible or gone view adds nothing, and neither do its children, because the method
		// returns before the recursion.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Buttons and other TextView subclasses count too; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Children are visited in index order, depth first, so a parent's own text comes
			// before its children's.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	static void print(Activity activity) {
		// Prints a line such as "== MainActivity: [..]" with the texts in layout order.
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
	}

	static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws when the width or height is zero, so this only works on a window
		// that has been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
