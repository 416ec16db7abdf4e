/*
 * Drives the account screens end to end against the replacement server. Each test opens the login
 * screen from a logged-out app start, types into fields and clicks with the pause xUtils needs. It
 * then checks toasts, the user row the app keeps in its database, its preferences and the server's
 * own records. Codes for registering, resetting and binding are read from the server's outbox
 * after the app asks for them. Several tests also check that a password never went into a request
 * query.
 */
package com.raldero.scrapsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.raldero.scrapsquare.activitys.BindingPhone;
import com.raldero.scrapsquare.activitys.FindPassword;
import com.raldero.scrapsquare.activitys.LoginActivity;
import com.raldero.scrapsquare.activitys.MainActivity;
import com.raldero.scrapsquare.activitys.PersonalInfoActivity;
import com.raldero.scrapsquare.activitys.RegisterActivity;
import com.raldero.scrapsquare.activitys.UserDeal;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.server.Account;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** The account's jobs: login (phone or third party), register, password, phone, the agreement. */
public class AccountTest extends AppTest {

	/** The app's start, logged out, up to the "me" tab's login entry: LoginActivity. */
	static LoginActivity openLogin() throws Exception {
		// Dropping the User table makes the start logged out, and storedUser stays null until a
		// login saves a user.
		x.getDb(DBFactory.getDaoConfigInstance()).dropTable(User.class);
		MainActivity main = startApp();
		click(main, R.id.tab_rb_5);
		main.findViewById(R.id.rl_personal_center_login).performClick();
		return follow(main);
	}

	static User storedUser() throws Exception {
		return x.getDb(DBFactory.getDaoConfigInstance()).findFirst(User.class);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view; xUtils drops an @Event click that comes within 300 ms of the last one. */
	static void click(Activity activity, int id) throws Exception {
		// Sleeping just past 300 ms keeps consecutive clicks from being dropped; idling then runs
		// what the click posted to the main looper.
		Thread.sleep(310);
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** Asks for a code on a code screen (phon_num, get_security_code) and reads it from the server's outbox. */
	static String getCode(Activity activity, String phone) throws Exception {
		type(activity, R.id.phon_num, phone);
		// Counting toasts first lets the wait notice a new toast even when its text matches an
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		click(activity, R.id.get_security_code);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证码已发送"));
		// The server keeps the last code sent to each phone, and the test reads it there.
		return server.part(Account.class).last(phone).code;
	}

	/** Whether the text was in the query of a request, where servers and proxies log it. */
	static boolean inAQuery(String text) {
		// Holds the list's own lock while streaming it, so the read is guarded by the same monitor
		// as any writer that synchronizes on it.
		synchronized (server.queries) {
			// Null entries are skipped.
			return server.queries.stream().anyMatch(query -> query != null && query.contains(text));
		}
	}

	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.phon_num, "13800000002");
		type(login, R.id.password_num, "654321");
		click(login, R.id.submit_login);
		waitFor(login::isFinishing);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小李修车", storedUser().getNickName());
		// The stored authcode must match the one the server currently holds for the account.
		assertEquals(server.accounts.find("userId", "1002").get("authcode").getAsString(), storedUser().getAuthcode());
		assertTrue((Boolean) SharedPreferenceUtils.get(RuntimeEnvironment.getApplication(), "LOGIN_STATE", false));
		// The password must have travelled outside every query string.
		assertFalse(inAQuery("password=654321"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = openLogin();
		// The checks come in order: an empty phone first, then an empty password, and only then
		// the server's refusal.
		click(login, R.id.submit_login);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phon_num, "13800000002");
		click(login, R.id.submit_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password_num, "000000");
		click(login, R.id.submit_login);
		toast("登陆失败");
		assertFalse(login.isFinishing());
		// A refused login saves no user.
		assertNull(storedUser());
	}

	@Test
	public void eyeShowsAndHidesThePassword() throws Exception {
		LoginActivity login = openLogin();
		EditText password = login.findViewById(R.id.password_num);
		click(login, R.id.password_show_img);
		// The eye switches the field to a visible password, and pressing it again restores the
		// hidden variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		// the open eye, by the number the code holds, is the open-eye icon
		assertEquals(2130837605, R.drawable.icon_openeye);
		// Waits until the image loader holds the eye picture in its memory cache under the
		// drawable URI built from that resource id.
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri("drawable://2130837605",
				ImageLoader.getInstance().getMemoryCache()).isEmpty());
		click(login, R.id.password_show_img);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		assertEquals(2130837604, R.drawable.icon_closeeye);
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri("drawable://2130837604",
				ImageLoader.getInstance().getMemoryCache()).isEmpty());
		// the register and reset screens show it with the text keyboard too
		for (int link : new int[] { R.id.register_text, R.id.forget_password }) {
			click(login, link);
			// follow consumes the started intent, so each pass finds the screen that its own click
			// opened.
			Activity screen = follow(login);
			click(screen, R.id.password_show_img);
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
					((EditText) screen.findViewById(R.id.password_num)).getInputType());
		}
	}

	@Test
	public void thirdPartyLoginMakesTheAccountOnceAndKnowsItByToken() throws Exception {
		int[] buttons = { R.id.wechat_login, R.id.qq_login, R.id.sina_login };
		// The type strings pair with the buttons in order and name the token field the server
		// keeps for each way of logging in.
		String[] types = { "2", "4", "3" };
		for (int i = 0; i < buttons.length; i++) {
			// Counted before each round, so the check allows exactly one new account per provider.
			int accounts = server.accounts.users.size();
			LoginActivity login = openLogin();
			click(login, buttons[i]);
			waitFor(login::isFinishing);
			assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
			String userId = storedUser().getUserId();
			JsonObject user = server.accounts.find("userId", userId);
			assertTrue(user.has("token" + types[i]));
			assertEquals(accounts + 1, server.accounts.users.size());
			// the second time, the same account
			login = openLogin();
			click(login, buttons[i]);
			waitFor(login::isFinishing);
			assertEquals(userId, storedUser().getUserId());
			assertEquals(accounts + 1, server.accounts.users.size());
		}
	}

	@Test
	public void registerWithACodeThenLogIn() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.register_text);
		RegisterActivity register = follow(login);
		String code = getCode(register, "13700000001");
		// While the countdown runs, the button shows its waiting text and can't be clicked again.
		assertEquals("秒后重新获取", ((TextView) register.findViewById(R.id.btn_getcode)).getText().toString());
		assertFalse(register.findViewById(R.id.get_security_code).isClickable());
		type(register, R.id.security_code_text, code);
		type(register, R.id.password_num, "abc123");
		click(register, R.id.submit_register);
		toast("注册成功");
		// the countdown gives the button back after 60 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("发送验证码", ((TextView) register.findViewById(R.id.btn_getcode)).getText().toString());
		assertTrue(register.findViewById(R.id.get_security_code).isClickable());
		// Logging in with the new pair shows that the server stored the account.
		login("13700000001", "abc123");
		assertEquals("13700000001", storedUser().getPhoneNum());
		// As with login, the new password must stay out of every query.
		assertFalse(inAQuery("Pwd=abc123"));
	}

	@Test
	public void registerRefusesBadInputAndCodes() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.register_text);
		RegisterActivity register = follow(login);
		// A malformed phone is refused both when asking for a code and when submitting.
		type(register, R.id.phon_num, "12345");
		click(register, R.id.get_security_code);
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		click(register, R.id.submit_register);
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		String code = getCode(register, "13900000002");
		click(register, R.id.submit_register);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Types a code sure to differ from the real one: 111111 if the real code happens to be
		// 000000.
		type(register, R.id.security_code_text, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.submit_register);
		// The empty password is reported ahead of the wrong code.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.password_num, "abc123");
		click(register, R.id.submit_register);
		toast("验证码错误");
		// Moving the send time 11 minutes back puts the real code past its lifetime, so even the
		// right code now fails.
		server.part(Account.class).last("13900000002").sent -= 11 * 60000L;
		type(register, R.id.security_code_text, code);
		click(register, R.id.submit_register);
		toast("验证码超时，请重新获取");
		// a phone that has an account already
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// The 60 seconds just run end the first code's countdown, so this request is allowed.
		code = getCode(register, "13800000001");
		type(register, R.id.security_code_text, code);
		click(register, R.id.submit_register);
		toast("手机号已经在车讯网使用过");
		click(register, R.id.user_deal);
		// The agreement link starts UserDeal; the intent is only checked here, not followed.
		assertEquals(UserDeal.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsResetWithACode() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.forget_password);
		// Peeking leaves the intent in place for follow to start.
		Intent intent = shadowOf(login).peekNextStartedActivity();
		// The extra marks the reset path, and the screen titles itself for it.
		assertEquals("FORGET", intent.getStringExtra("FROM"));
		FindPassword find = follow(login);
		assertEquals("找回密码", ((TextView) find.findViewById(R.id.title_name)).getText().toString());
		String code = getCode(find, "13800000003");
		type(find, R.id.security_code_text, code);
		type(find, R.id.password_num, "newpass");
		click(find, R.id.submit_register);
		toast("修改成功");
		login = openLogin();
		type(login, R.id.phon_num, "13800000003");
		type(login, R.id.password_num, "111111");
		click(login, R.id.submit_login);
		// The old password no longer works after the reset.
		toast("登陆失败");
		login("13800000003", "newpass");
		assertEquals("拆车小白", storedUser().getNickName());
		assertFalse(inAQuery("NewPwd=newpass"));
	}

	@Test
	public void bindingANewPhoneKeepsItAndSendsItWithTheProfile() throws Exception {
		login("13800000004", "222222");
		MainActivity main = startApp();
		click(main, R.id.tab_rb_5);
		// The profile picture row opens personal info, and its phone row opens the binding screen.
		click(main, R.id.rl_personal_center_icon);
		PersonalInfoActivity info = follow(main);
		click(info, R.id.rl_personal_phone);
		BindingPhone binding = follow(info);
		String code = getCode(binding, "13900000004");
		type(binding, R.id.security_code_text, code);
		// Binding needs only the new phone's code, with no password.
		click(binding, R.id.submit_modify);
		toast("修改成功");
		assertTrue(binding.isFinishing());
		assertEquals("13900000004", storedUser().getPhoneNum());
		// back on the "me" tab with a city kept, the profile goes to the server: the new phone logs in
		SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "ADDRESS_CITY", "杭州");
		click(startApp(), R.id.tab_rb_5);
		// changeUserInfo turning false marks the upload as done.
		waitFor(() -> !(Boolean) PersonalCenterTest.pref("changeUserInfo", true));
		// The old password with the new phone logs in, so the server now holds the new number.
		login("13900000004", "222222");
	}

	@Test
	public void userDealLoadsTheAgreementThatTheServerServes() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.register_text);
		RegisterActivity register = follow(login);
		click(register, R.id.user_deal);
		UserDeal deal = follow(register);
		// Reads the URL the WebView last loaded and fetches it directly, then checks the page's
		// title and body text.
		String url = shadowOf((WebView) deal.findViewById(R.id.wv)).getLastLoadedUrl();
		assertNotNull(url);
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes next() return the whole stream.
			String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertTrue(page.contains("<title>用户服务协议</title>"));
			assertTrue(page.contains("用户注册"));
		}
	}
}
