/*
 * Robolectric tests drive the daily sign-in screen and the points shop from MainActivity's buttons
 * against the in-process test server, checking both the screens and the server's account, product
 * and order JsonObjects. Each test makes its own account through account or newUser, so no test
 * sees another's coins. Exchanges follow one path: exchange picks a quantity and taps submit,
 * address picks up the DialogActivity form the shop started for a result, and submit hands that
 * form's result back to the shop. Server data is changed and read inside synchronized(server);
 * holding that lock also holds back the server's answers, which aTapBeforeTheDayIsReadSigns relies
 * on.
 */
package com.raldero.scrapsquare;

import static com.raldero.scrapsquare.MainTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.raldero.scrapsquare.activitys.DialogActivity;
import com.raldero.scrapsquare.activitys.IntegrationConvert;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.MyNews;
import com.raldero.scrapsquare.activitys.SignAddOil;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.server.Points;
import com.raldero.scrapsquare.server.ReplacementServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.Map;

/** Daily sign-in (SignAddOil) and the points shop (IntegrationConvert with DialogActivity). */
public class PointsTest extends AppTest {

	/**
	 * Phone-number counter for new accounts, shared by every test in the class. It is
	 * pre-incremented, so the first account ends in 0001 and the third gets 13900000003; past 9999
	 * the %04d suffix grows to five digits.
	 */
	private static int users;

	@Test
	public void signingAddsTheDaysCoinsOncePerDay() throws Exception {
		// The returned JsonObject is the server's own record, so reading coinNum later shows what
		// the server now holds.
		JsonObject user = newUser("签到新人", 0);
		MainActivity main = startApp();
		main.findViewById(R.id.btn_04).performClick();
		SignAddOil sign = follow(main);
		// A new user starts at 0 signed days and 0 coins, so this waits until the screen has shown
		// the server's data rather than its defaults.
		waitFor(() -> "0".equals(text(sign, R.id.sign_days)) && "拆车币：0".equals(text(sign, R.id.apart_money)));
		assertEquals("签到新人", text(sign, R.id.user_name));
		assertEquals("您已获得5个拆车币", text(sign, R.id.each_get_money));
		// A ColorDrawable background marks the button as already signed; before the first sign it
		// must be something else.
		assertFalse(sign.findViewById(R.id.submit_btn).getBackground() instanceof ColorDrawable);

		click(sign.findViewById(R.id.submit_btn));
		waitFor(() -> "1".equals(text(sign, R.id.sign_days)));
		assertEquals("拆车币：5", text(sign, R.id.apart_money));
		assertTrue(sign.findViewById(R.id.submit_btn).getBackground() instanceof ColorDrawable);
		// The server balance goes from 0 to 5, the reward per day the screen announced.
		assertEquals("5", user.get("coinNum").getAsString());

		// the next visit knows today is signed
		main.findViewById(R.id.btn_04).performClick();
		SignAddOil again = follow(main);
		// A fresh SignAddOil must learn from the server that today is signed before the tap;
		// otherwise the tap could sign a second time.
		waitFor(() -> again.findViewById(R.id.submit_btn).getBackground() instanceof ColorDrawable);
		click(again.findViewById(R.id.submit_btn));
		// The second tap only toasts, and neither the server nor the label gains coins.
		assertEquals("您已签到", ShadowToast.getTextOfLatestToast());
		assertEquals("5", user.get("coinNum").getAsString());
		assertEquals("拆车币：5", text(again, R.id.apart_money));

		click(again.findViewById(R.id.title_bar_right_menu));
		next(again, MyNews.class);
		click(again.findViewById(R.id.convert_gift));
		next(again, IntegrationConvert.class);
	}

	@Test
	public void aTapBeforeTheDayIsReadSigns() throws Exception {
		JsonObject user = newUser("急签到", 0);
		MainActivity main = startApp();
		main.findViewById(R.id.btn_04).performClick();
		// While the lock is held the server cannot answer the screen's first load, so the tap
		// lands before the screen knows today's state.
		synchronized (server) { // the server answers nothing before the tap
			click(follow(main).findViewById(R.id.submit_btn));
		}
		// Read under the lock so the check never sees coinNum while the server is writing it.
		waitFor(() -> {
			synchronized (server) {
				return "5".equals(user.get("coinNum").getAsString());
			}
		});
	}

	@Test
	public void loggedInWithoutAStoredUserTheSignInAsksToLogInAndTheShopShowsLoggedOut() throws Exception {
		newUser("无本地用户", 0);
		// The server session stays logged in, but with no local User row the sign-in screen
		// finishes itself and opens LoginActivity, and the shop falls back to its logged-out view
		// with 0 coins.
		x.getDb(DBFactory.getDaoConfigInstance()).dropTable(User.class);
		MainActivity main = startApp();
		main.findViewById(R.id.btn_04).performClick();
		SignAddOil sign = follow(main);
		assertTrue(sign.isFinishing());
		next(sign, LoginActivity.class);
		main.findViewById(R.id.btn_05).performClick();
		IntegrationConvert shop = follow(main);
		assertEquals("查看详细信息，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("拆车币：0", text(shop, R.id.apart_money));
	}

	@Test
	public void loggedOutTheShopShowsProductsAndAsksToLogIn() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.btn_05).performClick();
		IntegrationConvert shop = follow(main);
		assertEquals("查看详细信息，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("拆车币：0", text(shop, R.id.apart_money));
		GridView grid = shop.findViewById(R.id.pic_gridview);
		waitFor(() -> grid.getAdapter() != null);
		// Logged out, the grid still lists every product the server has.
		assertEquals(server.part(Points.class).products.size(), grid.getAdapter().getCount());
		// The first product costs 50 coins, the figure the exchange tests subtract.
		assertEquals("50", text(grid.getAdapter().getView(0, null, grid), R.id.dec_grade));
		click(shop.findViewById(R.id.title_bar_right_menu));
		next(shop, LoginActivity.class);
	}

	@Test
	public void exchangingTakesTheAddressThenTheCoins() throws Exception {
		// 120 coins minus one of product 0 at 50 should leave 70.
		JsonObject user = newUser("换礼品", 120);
		IntegrationConvert shop = openShop();
		GridView grid = shop.findViewById(R.id.pic_gridview);
		JsonObject product = server.part(Points.class).products.get(0);
		int stock = product.get("stock").getAsInt();
		// getView builds a detached row for position 0; its buttons still run the adapter's
		// listeners.
		View item = grid.getAdapter().getView(0, null, grid);
		item.findViewById(R.id.add).performClick();
		item.findViewById(R.id.submit_btn).performClick();
		DialogActivity form = address(shop);
		EditText name = form.findViewById(R.id.tv_userinfo_name);
		EditText phone = form.findViewById(R.id.tv_userinfo_phone);
		EditText address = form.findViewById(R.id.tv_userinfo_addr);
		String[] fields = { "请填写姓名", "请填写手机号", "请填写地址" };
		EditText[] edits = { name, phone, address };
		String[] values = { "王师傅", "13911112222", "北京市朝阳区拆车路1号" };
		// Each pass blanks one field with a single space while the earlier fields already hold
		// values. The toast then names that field, which shows that whitespace counts as empty and
		// that the form checks name, phone and address in that order.
		for (int i = 0; i < 3; i++) {
			edits[i].setText(" ");
			click(form.findViewById(R.id.rl_dialog_addr_commit));
			assertEquals(fields[i], ShadowToast.getTextOfLatestToast());
			edits[i].setText(values[i]);
		}
		submit(shop, form);
		waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// follow returns the DialogActivity started after the exchange, here the success panel.
		assertEquals(DialogActivity.TYPE_SUCCESS, follow(shop).getIntent().getIntExtra("Type", 0));
		// The label has a prefix, so only its end is compared.
		waitFor(() -> text(shop, R.id.apart_money).endsWith("70"));
		assertEquals("70", user.get("coinNum").getAsString());
		// One exchange takes one item from the stock.
		assertEquals(stock - 1, product.get("stock").getAsInt());
		// The last order the server stored is this exchange.
		JsonObject order = server.part(Points.class).orders.get(server.part(Points.class).orders.size() - 1);
		assertEquals("北京市朝阳区拆车路1号", order.get("address").getAsString());
		assertEquals(user.get("userId").getAsString(), order.get("userId").getAsString());
	}

	@Test
	public void notEnoughCoinsOrSoldOutShowsTheFailurePanel() throws Exception {
		JsonObject user = newUser("缺币", 120);
		IntegrationConvert shop = openShop();
		GridView grid = shop.findViewById(R.id.pic_gridview);
		// product 2 is sold out
		exchange(shop, grid.getAdapter().getView(1, null, grid), 1);
		// A sold-out product opens the failure panel after its toast.
		waitFor(() -> "商品已经兑换完".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(DialogActivity.TYPE_FAILURE, follow(shop).getIntent().getIntExtra("Type", 0));
		// the coins were spent elsewhere since the screen read them
		synchronized (server) {
			// The screen still shows 120, so the app's own check passes and only the server can
			// refuse.
			user.addProperty("coinNum", "30");
		}
		// Two of product 0 cost 100, which is under the 120 the screen shows but over the 30 the
		// server holds.
		exchange(shop, grid.getAdapter().getView(0, null, grid), 2);
		waitFor(() -> "积分不够".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(DialogActivity.TYPE_FAILURE, follow(shop).getIntent().getIntExtra("Type", 0));
		// A refused exchange leaves the balance unchanged.
		assertEquals("30", user.get("coinNum").getAsString());
	}

	@Test
	public void aUserWhoLogsInFromTheShopCanExchange() throws Exception {
		// The account exists on the server but is not logged in.
		JsonObject user = account("后登录", 120);
		MainActivity main = startApp();
		main.findViewById(R.id.btn_05).performClick();
		IntegrationConvert shop = follow(main);
		GridView grid = shop.findViewById(R.id.pic_gridview);
		waitFor(() -> grid.getAdapter() != null);
		// Tapping exchange while logged out opens LoginActivity instead of the address form.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.submit_btn).performClick();
		next(shop, LoginActivity.class);
		// Pausing and then resuming stands in for coming back from login; on resume the shop
		// reloads coins and products.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(shop);
		login(user.get("phoneNum").getAsString(), "111111");
		// The old adapter is kept so the wait below can see that a new one replaced it.
		Object before = grid.getAdapter();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(shop);
		waitFor(() -> "拆车币：120".equals(text(shop, R.id.apart_money)) && grid.getAdapter() != before);
		exchange(shop, grid.getAdapter().getView(2, null, grid), 1);
		waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// 120 to 100, so product 2 costs 20.
		assertEquals("100", user.get("coinNum").getAsString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aProductWithoutAScoreShowsAndIsNotExchanged() throws Exception {
		newUser("无价", 120);
		// The private endpoints map is read by reflection to get the real product/list handler, so
		// it can be wrapped here and put back afterwards.
		Field field = ReplacementServer.class.getDeclaredField("endpoints");
		field.setAccessible(true);
		ReplacementServer.Endpoint list = ((Map<String, ReplacementServer.Endpoint>) field.get(server)).get("product/list");
		// the backend sends product 3 without its score
		server.on("product/list", request -> ReplacementServer.GSON.toJson(list.answer(request)).replace("\"score\":20", "\"score\":null"));
		// The finally block restores the original handler so later tests see the score again.
		try {
			IntegrationConvert shop = openShop();
			GridView grid = shop.findViewById(R.id.pic_gridview);
			View item = grid.getAdapter().getView(2, null, grid);
			item.findViewById(R.id.add).performClick();
			item.findViewById(R.id.submit_btn).performClick();
			// Even with 120 coins, a product without a score is refused with the coins-short toast
			// and no address form opens.
			assertEquals("亲！拆车币不足", ShadowToast.getTextOfLatestToast());
		} finally {
			server.on("product/list", list);
		}
	}

	/** A new account with the given coins, logged in. */
	private static JsonObject newUser(String nickName, int coins) throws Exception {
		// All accounts share the password 111111.
		JsonObject user = account(nickName, coins);
		login(user.get("phoneNum").getAsString(), "111111");
		return user;
	}

	private static JsonObject account(String nickName, int coins) {
		// The lock keeps the server's account list from changing while a request is being handled.
		synchronized (server) {
			JsonObject user = server.accounts.add("1390000" + String.format("%04d", ++users), "111111", nickName);
			// coinNum is stored as a string, and the tests compare it as one.
			user.addProperty("coinNum", String.valueOf(coins));
			return user;
		}
	}

	private static IntegrationConvert openShop() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.btn_05).performClick();
		IntegrationConvert shop = follow(main);
		GridView grid = shop.findViewById(R.id.pic_gridview);
		// Returns only once the grid has an adapter, so callers can build rows straight away.
		waitFor(() -> grid.getAdapter() != null);
		return shop;
	}

	/** Picks num of the item's product, asks to exchange it and gives an address. */
	private static void exchange(IntegrationConvert shop, View item, int num) throws Exception {
		// Each add tap raises the quantity by one, so num taps ask for num items.
		for (int i = 0; i < num; i++) {
			item.findViewById(R.id.add).performClick();
		}
		item.findViewById(R.id.submit_btn).performClick();
		DialogActivity form = address(shop);
		((EditText) form.findViewById(R.id.tv_userinfo_name)).setText("王师傅");
		((EditText) form.findViewById(R.id.tv_userinfo_phone)).setText("13911112222");
		((EditText) form.findViewById(R.id.tv_userinfo_addr)).setText("北京市朝阳区拆车路1号");
		submit(shop, form);
	}

	private static DialogActivity address(IntegrationConvert shop) throws Exception {
		// Running the main looper first processes the startActivity from the submit tap, so follow
		// finds the form.
		shadowOf(Looper.getMainLooper()).idle();
		DialogActivity form = follow(shop);
		assertEquals(DialogActivity.TYPE_ADDRESS, form.getIntent().getIntExtra("Type", 0));
		return form;
	}

	/** Commits the address form and hands its result back to the shop, as the system does. */
	private static void submit(IntegrationConvert shop, DialogActivity form) throws Exception {
		// A valid commit must finish the form and leave its result code and intent on it.
		click(form.findViewById(R.id.rl_dialog_addr_commit));
		assertTrue(form.isFinishing());
		// The shop's pending for-result request is taken, and the form's result is delivered to
		// the shop by hand.
		IntentForResult request = shadowOf(shop).getNextStartedActivityForResult();
		shadowOf(shop).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}



}
