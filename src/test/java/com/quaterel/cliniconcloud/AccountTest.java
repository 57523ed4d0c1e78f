/*
 * Robolectric tests that drive the account screens through real clicks against a local backend,
 * BackendServer, then check HUD text, toasts, the saved app config and the in-memory user. The
 * helpers here cover string lookup, clicks, waiting on the HUD, opening a fresh login screen and
 * reaching My account; the remaining helpers and the PHONE/PASSWORD account come from TestSupport.
 * Going by the assertions, the seeded account has 1200 points, user id 1 and the IM name cust1.
 * Several tests clear the in-memory user and log in again to prove that a change reached the
 * server.
 */
package com.quaterel.cliniconcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.activity.menu.MyAccountActivity;
import com.quaterel.cliniconcloud.activity.menu.SystemAboutActivity;
import com.quaterel.cliniconcloud.activity.menu.SystemFeedbackActivity;
import com.quaterel.cliniconcloud.activity.menu.SystemSetingActivity;
import com.quaterel.cliniconcloud.activity.user.FindPwdPhoneActivity;
import com.quaterel.cliniconcloud.activity.user.IntegralExchangeActivity;
import com.quaterel.cliniconcloud.activity.user.IntegralMallActivity;
import com.quaterel.cliniconcloud.activity.user.InviteCodeActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.activity.user.RegisterActivity;
import com.quaterel.cliniconcloud.activity.user.SystemWebActivity;
import com.quaterel.cliniconcloud.activity.user.UpdateUserInfoActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.utils.SHAUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import cn.jpush.android.api.JPushInterface;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset the password, my account, points, settings, feedback and about, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport
{
	/**
	 * Expectations use the app's own string resources, so they follow any change to that text.
	 */
	static String str(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Returns the in-memory user, which tests reset with setUserInfo(null) before logging in
	 * again.
	 */
	static UserInfo user()
	{
		return MyApplication.getApplication().getUserInfo();
	}

	static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
	}

	/** Waits for the HUD to show this string. */
	static void waitHud(int id) throws Exception
	{
		// All three conditions are needed, so an older or dismissed HUD, or one still showing
		// other text such as a loading message, does not satisfy the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && str(id).equals(hud()));
	}

	static LoginActivity typeLogin(String phone, String pwd)
	{
		// Opens a new LoginActivity each time, so text typed earlier does not carry over.
		return submit(open(LoginActivity.class, new Intent()), phone, pwd);
	}

	/** My account, opened from the home menu as a logged-in user. */
	static MyAccountActivity account() throws Exception
	{
		HomeActivity home = open(HomeActivity.class, new Intent());
		// Menu item 0 leads to My account only when the user is logged in; otherwise it opens
		// login, as the first test shows.
		menu(home, 0).performClick();
		MyAccountActivity acc = next(home, MyAccountActivity.class);
		// Idling the main looper runs the work already posted there, so the screen is filled in
		// before the test reads it.
		shadowOf(acc.getMainLooper()).idle();
		return acc;
	}

	/** The account row's menu child (0 name … 6 log out). */
	static View row(MyAccountActivity acc, int i)
	{
		ListView list = (ListView) acc.findViewById(R.id.id_listview);
		// A ListView creates its children only when it is laid out; populateItems builds them so
		// that findViewById can reach the menu group.
		shadowOf(list).populateItems();
		return ((ViewGroup) list.findViewById(R.id.my_account_main)).getChildAt(i);
	}

	@Test
	public void logInFromHomeWrongPasswordRefused() throws Exception
	{
		HomeActivity home = open(HomeActivity.class, new Intent());
		menu(home, 0).performClick();
		// Uses a wrong password, so the HUD shows the server's error and nothing is stored.
		LoginActivity login = submit(next(home, LoginActivity.class), PHONE, "654321");
		waitHud(R.string.errcode_wrong_password);
		assertFalse(loggedIn());
		// The same screen is reused with the right password, and it finishes on success.
		submit(login, PHONE, PASSWORD);
		waitFor(() -> login.isFinishing());
		assertEquals("小张", user().getNickName());
		// The home menu's first item changes from login to My account.
		assertEquals(str(R.string.my_account), menu(home, 0).getText().toString());
		// what AppLoad's auto-login sends again at the next start
		assertTrue(MyApplication.getmAppConfig().getBoolean("isLogin", false));
		// These keys let the next start log in again: login type 0, the phone, the SHA-256 hex of
		// the password rather than the password itself, and user id 1.
		assertEquals(0, MyApplication.getmAppConfig().getInt("loginType", -1));
		assertEquals(PHONE, MyApplication.getmAppConfig().getString("username", ""));
		assertEquals(SHAUtils.eccryptSHA256(PASSWORD), MyApplication.getmAppConfig().getString("password", ""));
		assertEquals(1L, MyApplication.getmAppConfig().getLong("userId", 0));
		// The IM login completes in a callback, so the test waits for the session instead of
		// asserting at once.
		waitFor(() -> "cust1".equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception
	{
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.login_text_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.register_btn_checkNumber);
		// No wait is needed: an empty phone is refused on the device before any request is made.
		assertEquals(str(R.string.mobile_phone_number_can_not_be_empty), hud());
		type(reg, R.id.register_text_name, PHONE);
		click(reg, R.id.register_btn_checkNumber);
		// A registered number is refused by the server.
		waitHud(R.string.errcode_user_exists);
		String phone = "13700000000";
		type(reg, R.id.register_text_name, phone);
		click(reg, R.id.register_btn_checkNumber);
		waitFor(() -> str(R.string.get_verification_code_success).equals(toast()));
		// The button text switching to the retry label followed by "(" shows that the countdown
		// has started.
		waitFor(() -> text(reg, R.id.register_btn_checkNumber).startsWith(str(R.string.to_obtain_again) + "("));
		// The code is read from the test server because no SMS is sent.
		String code = BackendServer.lastSmsCode(phone);
		// Five letters, one short of the minimum: the later submit shows that the nickname check
		// runs before the length check.
		type(reg, R.id.register_text_pwd, "abcde");
		type(reg, R.id.register_text_checkNumber, code);
		((CheckBox) reg.findViewById(R.id.register_layout_checkbox)).setChecked(true);
		click(reg, R.id.register_text_submit);
		assertEquals(str(R.string.nickname_cannot_be_empty), hud());
		type(reg, R.id.register_text_nickname, "新用户");
		click(reg, R.id.register_text_submit);
		assertEquals(str(R.string.password_digits_in_6_to_16), hud());
		type(reg, R.id.register_text_pwd, "abcdef");
		// Types a wrong code that can never equal the real one: if the real code is 000000, 111111
		// is typed instead.
		type(reg, R.id.register_text_checkNumber, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.register_text_submit);
		waitHud(R.string.errcode_sms_code_wrong);
		type(reg, R.id.register_text_checkNumber, code);
		click(reg, R.id.register_text_submit);
		waitFor(() -> reg.isFinishing());
		assertEquals(str(R.string.register_successfully), toast());
		// The new account logs in with its own password and carries its own nickname.
		typeLogin(phone, "abcdef");
		waitFor(() -> loggedIn());
		assertEquals("新用户", user().getNickName());
	}

	@Test
	public void resetPasswordBySmsThenLogInWithTheNewOne() throws Exception
	{
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.login_text_findpwd);
		FindPwdPhoneActivity find = next(login, FindPwdPhoneActivity.class);
		type(find, R.id.findpwd_text_name, "13700000000");
		click(find, R.id.findpwd_btn_checkNumber);
		// A password reset needs a registered number.
		waitHud(R.string.errcode_user_not_found);
		type(find, R.id.findpwd_text_name, PHONE);
		click(find, R.id.findpwd_btn_checkNumber);
		waitHud(R.string.get_verification_code_success);
		type(find, R.id.findpwd_text_pwd, "654321");
		type(find, R.id.findpwd_text_repwd, "654320");
		type(find, R.id.findpwd_text_code, BackendServer.lastSmsCode(PHONE));
		click(find, R.id.findpwd_text_submit);
		// The mismatch is caught on the device, so the HUD text is there without a wait.
		assertEquals(str(R.string.two_password_input_different), hud());
		type(find, R.id.findpwd_text_repwd, "654321");
		click(find, R.id.findpwd_text_submit);
		waitFor(() -> find.isFinishing());
		assertEquals(str(R.string.password_reset_successfully), toast());
		typeLogin(PHONE, PASSWORD);
		// After the reset, the old password is refused.
		waitHud(R.string.errcode_wrong_password);
		typeLogin(PHONE, "654321");
		waitFor(() -> loggedIn());
	}

	@Test
	public void checkInOnceADay() throws Exception
	{
		login();
		MyAccountActivity acc = account();
		// Check-in adds 10 to the seeded 1200. A second check-in on the same day is refused, and a
		// reopened account screen still shows 1210.
		assertEquals(str(R.string.integral) + "1200", text(acc, R.id.tv_user_integral));
		click(acc, R.id.layout_user_qiandao);
		waitFor(() -> "+10".equals(text(acc, R.id.text_qiandao)));
		waitFor(() -> (str(R.string.integral) + "1210").equals(text(acc, R.id.tv_user_integral)));
		click(acc, R.id.layout_user_qiandao);
		waitHud(R.string.errcode_checked_in);
		assertEquals(str(R.string.integral) + "1210", text(account(), R.id.tv_user_integral));
	}

	@Test
	public void changeNicknameAndGender() throws Exception
	{
		login();
		MyAccountActivity acc = account();
		// Row 1 is the nickname; an empty value is refused on the device before any request.
		row(acc, 1).performClick();
		UpdateUserInfoActivity edit = next(acc, UpdateUserInfoActivity.class);
		assertEquals("小张", text(edit, R.id.update_userinfo_value));
		type(edit, R.id.update_userinfo_value, "");
		click(edit, R.id.head_right_text);
		assertEquals(str(R.string.account_cannot_be_empty), hud());
		type(edit, R.id.update_userinfo_value, "阿张");
		click(edit, R.id.head_right_text);
		waitFor(() -> edit.isFinishing());
		assertEquals(str(R.string.change_info_successfully), toast());
		// Once the editor's result is passed back, row 1 shows the new nickname.
		result(acc, edit);
		assertEquals("阿张", text(row(acc, 1), R.id.my_account_nickname));
		// Row 2 is gender; choosing woman saves at once.
		row(acc, 2).performClick();
		press(str(R.string.woman));
		waitHud(R.string.modify_the_information_successfully);
		assertEquals(str(R.string.woman), text(row(acc, 2), R.id.my_account_sex));
		// Clearing the user and logging in again proves that the server kept both changes; sex 0
		// is woman, as in CommonUtil.getSexName.
		MyApplication.getApplication().setUserInfo(null);
		login();
		assertEquals("阿张", user().getNickName());
		assertEquals(0, user().getSex());
	}

	@Test
	public void uploadAvatarFromTheAlbum() throws Exception
	{
		login();
		MyAccountActivity acc = account();
		click(acc, R.id.iv_user_head);
		press(str(R.string.choose_from_the_album));
		// Choosing the album starts a pick for a result, which the test answers with a MediaStore
		// image URI.
		Intent pick = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(acc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// The picked photo is then sent to a crop request 200 pixels wide, which is answered with
		// a 200×200 bitmap in "data".
		Intent crop = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals(photo, crop.getData());
		assertEquals(200, crop.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(acc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitHud(R.string.upload_success);
		String head = user().getHeadUrl();
		// The uploaded head URL names user 1, and fetching it returns at least one byte, so the
		// file is being served.
		assertTrue(head, head.contains("/upload/head_1_"));
		try (InputStream in = new URL(head).openStream())
		{
			assertTrue(in.read() != -1);
		}
		MyApplication.getApplication().setUserInfo(null);
		login();
		// A fresh login returns the same head URL.
		assertEquals(head, user().getHeadUrl());
	}

	@Test
	public void enterInviteCode() throws Exception
	{
		login();
		MyAccountActivity acc = account();
		row(acc, 5).performClick();
		InviteCodeActivity invite = next(acc, InviteCodeActivity.class);
		click(invite, R.id.head_right_text);
		assertEquals(str(R.string.verification_code_cannot_be_empty), hud());
		// The user's own invite code is refused, and LS2016 is accepted.
		type(invite, R.id.update_userinfo_value, user().getInviteCode());
		click(invite, R.id.head_right_text);
		waitHud(R.string.errcode_invite_code_invalid);
		type(invite, R.id.update_userinfo_value, "LS2016");
		click(invite, R.id.head_right_text);
		waitFor(() -> invite.isFinishing());
		// The loading HUD must be closed once the screen finishes.
		assertFalse("the loading HUD closes with the screen", ShadowDialog.getLatestDialog().isShowing());
		assertEquals(str(R.string.verification_code_input_successfully), toast());
		MyApplication.getApplication().setUserInfo(null);
		// The second seeded account, 13900000000, is expected to show 200 points afterwards.
		typeLogin("13900000000", "654321");
		waitFor(() -> loggedIn());
		assertEquals("200", user().getIntegral());
	}

	@Test
	public void exchangePointsNotEnoughRefused() throws Exception
	{
		login();
		MyAccountActivity acc = account();
		click(acc, R.id.tv_integral_mall);
		IntegralMallActivity mall = next(acc, IntegralMallActivity.class);
		ViewGroup tiers = (ViewGroup) mall.findViewById(R.id.integral_mall_layout);
		// Child 2 is a tier the user cannot afford. Child 0 succeeds, and the points drop from
		// 1200 to 700, so that tier costs 500.
		tiers.getChildAt(2).performClick();
		IntegralExchangeActivity fifty = next(mall, IntegralExchangeActivity.class);
		click(fifty, R.id.head_right_text);
		assertEquals(str(R.string.mobile_phone_number_can_not_be_empty), hud());
		type(fifty, R.id.update_userinfo_value, PHONE);
		click(fifty, R.id.head_right_text);
		waitHud(R.string.errcode_integral_not_enough);
		tiers.getChildAt(0).performClick();
		IntegralExchangeActivity five = next(mall, IntegralExchangeActivity.class);
		type(five, R.id.update_userinfo_value, PHONE);
		click(five, R.id.head_right_text);
		waitFor(() -> five.isFinishing());
		assertEquals(str(R.string.integral_exchange_successfully), toast());
		assertEquals(str(R.string.integral) + "700", text(account(), R.id.tv_user_integral));
	}

	@Test
	public void settingsPushSwitchAndFeedback() throws Exception
	{
		HomeActivity home = open(HomeActivity.class, new Intent());
		menu(home, 6).performClick();
		SystemSetingActivity settings = next(home, SystemSetingActivity.class);
		// The toggle stops JPush, and a second settings screen toggles it back on. The push state
		// is global, so the first screen's context still reads it.
		click(settings, R.id.seting_toggle_button);
		assertTrue(JPushInterface.isPushStopped(settings));
		menu(home, 6).performClick();
		click(next(home, SystemSetingActivity.class), R.id.seting_toggle_button);
		assertFalse(JPushInterface.isPushStopped(settings));
		click(settings, R.id.contact_us_layout);
		// Confirming the contact dialog starts a dial intent for the phone number shown on screen.
		press("确定");
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + text(settings, R.id.seting_phone), dial.getDataString());
		click(settings, R.id.user_feedback_layout);
		SystemFeedbackActivity feedback = next(settings, SystemFeedbackActivity.class);
		type(feedback, R.id.comment_value, "预约很方便");
		click(feedback, R.id.head_right_text);
		// Feedback from a logged-out user is refused with a toast and opens login. After logging
		// in there, the same feedback screen refuses empty text on the device and accepts real
		// text.
		assertEquals(str(R.string.users_are_not_login), toast());
		login(next(feedback, LoginActivity.class));
		type(feedback, R.id.comment_value, "");
		click(feedback, R.id.head_right_text);
		assertEquals(str(R.string.the_feedback_cannot_be_empty), hud());
		type(feedback, R.id.comment_value, "预约很方便");
		click(feedback, R.id.head_right_text);
		waitFor(() -> str(R.string.submitted_successfully).equals(toast()));
	}

	@Test
	public void shareTheAppForPoints() throws Exception
	{
		login();
		HomeActivity home = open(HomeActivity.class, new Intent());
		menu(home, 6).performClick();
		SystemSetingActivity settings = next(home, SystemSetingActivity.class);
		click(settings, R.id.about_us_layout);
		SystemAboutActivity about = next(settings, SystemAboutActivity.class);
		assertEquals(str(R.string.app_name) + " v2.0.1", text(about, R.id.about_app_name));
		click(about, R.id.about_app_share);
		// The share dialog text holds the invite code ZS2016 and the download page path; a
		// successful share adds 5 points, from 1200 to 1205.
		String message = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
		assertTrue(message, message.contains("ZS2016") && message.contains("/html/download.html"));
		press("分享");
		waitHud(R.string.share_success);
		waitFor(() -> "1205".equals(user().getIntegral()));
		assertEquals(str(R.string.integral) + "1205", text(account(), R.id.tv_user_integral));
	}

	@Test
	public void webPagesShowUnderTheirTitle() throws Exception
	{
		login();
		MyAccountActivity acc = account();
		row(acc, 3).performClick();
		SystemWebActivity rules = next(acc, SystemWebActivity.class);
		assertEquals(str(R.string.integral_rules), text(rules, R.id.head_center));
		// Row 3 opens the points rules page, served from the local test server's port.
		assertEquals("http://127.0.0.1:" + server.port() + "/html/integral_rule.html",
				shadowOf((WebView) rules.findViewById(R.id.system_web_view)).getLastLoadedUrl());
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		click(reg, R.id.register_layout_text_xx);
		SystemWebActivity agreement = next(reg, SystemWebActivity.class);
		assertEquals(str(R.string.user_agreement), text(agreement, R.id.head_center));
		// The register screen's agreement link opens the same web screen under its own title.
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.system_web_view)).getLastLoadedUrl().endsWith("/html/agreement.html"));
	}

	@Test
	public void logOutBringsBackTheLoginGuard() throws Exception
	{
		login();
		HomeActivity home = open(HomeActivity.class, new Intent());
		menu(home, 0).performClick();
		MyAccountActivity acc = next(home, MyAccountActivity.class);
		row(acc, 6).performClick();
		// Cancel keeps the user logged in.
		press("取消");
		assertTrue(loggedIn());
		row(acc, 6).performClick();
		press("确定");
		// Confirming finishes My account, clears isLogin, ends the IM session and puts the login
		// entry back on the home menu.
		assertTrue(acc.isFinishing());
		assertFalse(loggedIn());
		assertFalse(MyApplication.getmAppConfig().getBoolean("isLogin", true));
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
		assertEquals(str(R.string.login), menu(home, 0).getText().toString());
		// Menu item 1 requires login, so a toast shows and the login screen opens.
		menu(home, 1).performClick();
		assertEquals(str(R.string.users_are_not_login), toast());
		next(home, LoginActivity.class);
	}
}
