/*
 * Robolectric tests that drive the app's favourites, coupons, messages, news and chat screens
 * against the replacement server that TestSupport starts before each test. Each test starts at the
 * launcher or opens one screen directly. It then follows the intent each screen asks for with next
 * or nextController, and uses waitFor to turn the main looper until lists loaded from the server
 * show the expected rows. The local helpers read each list row as its visible texts joined by
 * spaces, and find the list inside the i-th fragment a tab screen added. The last test swaps the
 * server for an HTML page on the same port, then restarts it so the @After stop still has a
 * server.
 */
package com.quaterel.cliniconcloud;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.quaterel.cliniconcloud.activity.clinic.ClinicCollectListActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicInfoActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorCollectListActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorInfoActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorListActivity;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.activity.home.NewDynamicActivity;
import com.quaterel.cliniconcloud.activity.menu.AlertActivity;
import com.quaterel.cliniconcloud.activity.menu.CouponActivity;
import com.quaterel.cliniconcloud.activity.menu.MessageActivity;
import com.quaterel.cliniconcloud.activity.menu.MyCollectActivity;
import com.quaterel.cliniconcloud.activity.menu.SystemMessageInfoActivity;
import com.quaterel.cliniconcloud.activity.menu.SystemSetingActivity;
import com.quaterel.cliniconcloud.activity.user.ChatListActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.activity.user.SystemWebActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.easemob.chatui.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteMessageTest extends TestSupport
{
	// Home menu rows (HomeActivity.MENU)
	static final int MENU_LOGIN = 0, MENU_COLLECT = 3, MENU_MESSAGE = 4, MENU_CHATS = 5, MENU_SETTINGS = 6;

	@Test
	public void favouritesFromDetailsShowByCategoryAndLongPressRemovesADoctor() throws Exception
	{
		// Logs in first and keeps the home activity, because the favourites menu row is clicked
		// from it later.
		HomeActivity home = home();
		// Opens clinic 1's details directly with an intent rather than by navigating to it.
		ClinicInfoActivity clinic = open(ClinicInfoActivity.class, new Intent().putExtra("id", 1));
		waitFor(() -> text(clinic, R.id.clinic_info_title_name).equals("京华口腔诊所"));
		clinic.findViewById(R.id.favorite_layout).performClick();
		// The label changing to cancel_favorite is the only sign that the favourite went through.
		waitFor(() -> text(clinic, R.id.tv_favorite).equals(clinic.getString(R.string.cancel_favorite)));
		clinic.findViewById(R.id.clinic_info_text_zxyy).performClick();
		// next builds the activity from the intent the clinic screen asked for, and fails if it is
		// of another class.
		ClinicDoctorListActivity clinicDoctors = next(clinic, ClinicDoctorListActivity.class);
		ListView doctors = shown(clinicDoctors, R.id.clinic_doctor_listView);
		// The emptiness check must come first, because get(0) on a list still loading would throw
		// inside the condition.
		waitFor(() -> !rows(doctors).isEmpty() && rows(doctors).get(0).startsWith("王建国"));
		click(doctors, 0);
		ClinicDoctorInfoActivity doctor = next(clinicDoctors, ClinicDoctorInfoActivity.class);
		// Lets the doctor's details finish loading before the favourite button is tapped.
		settle();
		doctor.findViewById(R.id.favorite_layout).performClick();
		// Unlike the clinic screen, the doctor screen confirms through the HUD text.
		waitFor(() -> hud().equals(doctor.getString(R.string.already_collect)));

		menu(home, MENU_COLLECT).performClick();
		// The controller is kept so that the favourites screen can be paused and resumed later to
		// make it reload.
		ActivityController<MyCollectActivity> collect = nextController(home, MyCollectActivity.class);
		ListView clinicTypes = fragmentList(collect.get(), 0);
		// The hospital count comes from the seed data (the second test finds that hospital), so
		// only the clinic count reflects the favourite added above.
		waitFor(() -> rows(clinicTypes).equals(Arrays.asList("口腔诊所 共1个", "口腔医院 共1个")));
		click(clinicTypes, 0);
		ListView clinics = shown(next(collect.get(), ClinicCollectListActivity.class), R.id.clinic_doctor_listView);
		waitFor(() -> rows(clinics).size() == 1 && rows(clinics).get(0).startsWith("京华口腔诊所"));

		// The doctor tab's fragment is the second one added, hence index 1.
		collect.get().findViewById(R.id.tv_doctor).performClick();
		ListView doctorTypes = fragmentList(collect.get(), 1);
		waitFor(() -> rows(doctorTypes).equals(Arrays.asList("牙体牙髓科 共1个")));
		click(doctorTypes, 0);
		ClinicDoctorCollectListActivity doctorList = next(collect.get(), ClinicDoctorCollectListActivity.class);
		ListView collected = shown(doctorList, R.id.clinic_doctor_listView);
		waitFor(() -> rows(collected).size() == 1 && rows(collected).get(0).startsWith("王建国"));
		// Calls the long-click listener directly, which asks for confirmation in a dialog.
		longPress(collected, 0);
		assertTrue(dialogTexts().contains("您确定要删除收藏?"));
		press("确定");
		waitFor(() -> rows(collected).isEmpty());
		// Pausing and resuming makes the categories reload; with its only doctor gone, the
		// category row disappears.
		collect.pause().resume();
		waitFor(() -> rows(doctorTypes).isEmpty());
	}

	@Test
	public void settingsFavouritesRowNeedsLoginAndLongPressRemovesAClinic() throws Exception
	{
		// Starts logged out, so the first tap on the favourites row leads to the login screen
		// instead.
		HomeActivity home = next(launch(), HomeActivity.class);
		menu(home, MENU_SETTINGS).performClick();
		SystemSetingActivity settings = next(home, SystemSetingActivity.class);
		settings.findViewById(R.id.collect_layout).performClick();
		login(next(settings, LoginActivity.class));
		// Once logged in, the same row opens the favourites screen.
		settings.findViewById(R.id.collect_layout).performClick();
		ActivityController<MyCollectActivity> collect = nextController(settings, MyCollectActivity.class);
		ListView types = fragmentList(collect.get(), 0);
		// The server restarts for each test, so only the seed's one hospital favourite shows, and
		// nothing from the first test.
		waitFor(() -> rows(types).equals(Arrays.asList("口腔医院 共1个")));
		click(types, 0);
		ClinicCollectListActivity clinicList = next(collect.get(), ClinicCollectListActivity.class);
		ListView clinics = shown(clinicList, R.id.clinic_doctor_listView);
		waitFor(() -> rows(clinics).size() == 1 && rows(clinics).get(0).startsWith("燕园口腔医院"));
		longPress(clinics, 0);
		assertTrue(dialogTexts().contains("您确定要删除收藏?"));
		// Cancelling must leave the row in place; settle gives a wrongly sent delete time to show
		// before the count is checked.
		press("取消");
		settle();
		assertEquals(1, rows(clinics).size());
		longPress(clinics, 0);
		assertTrue(dialogTexts().contains("您确定要删除收藏?"));
		press("确定");
		waitFor(() -> rows(clinics).isEmpty());
		collect.pause().resume();
		waitFor(() -> rows(types).isEmpty());
	}

	@Test
	public void couponCountsAndListsByStatus() throws Exception
	{
		HomeActivity home = home();
		menu(home, MENU_SETTINGS).performClick();
		SystemSetingActivity settings = next(home, SystemSetingActivity.class);
		settings.findViewById(R.id.coupon_layout).performClick();
		CouponActivity coupons = next(settings, CouponActivity.class);
		// Each tab label carries its status count from the server.
		waitFor(() -> tabs(coupons).equals("未使用(1) 已使用(1) 已过期(1)"));
		ListView unused = fragmentList(coupons, 0);
		waitFor(() -> rows(unused).size() == 1);
		// The date part is matched by pattern, so the assertion does not depend on the seed's
		// actual date.
		assertTrue(rows(unused).get(0), rows(unused).get(0).matches("京华口腔诊所 有效期至：\\d{4}-\\d\\d-\\d\\d ￥50"));
		coupons.findViewById(R.id.rb_already_use).performClick();
		ListView used = fragmentList(coupons, 1);
		waitFor(() -> rows(used).size() == 1 && rows(used).get(0).startsWith("燕园口腔医院") && rows(used).get(0).endsWith("￥20"));
		coupons.findViewById(R.id.rb_already_overdue).performClick();
		// getFragments().get(2) is outside any wait and would throw if the third fragment were not
		// yet added, hence the settle first.
		settle();
		ListView overdue = fragmentList(coupons, 2);
		waitFor(() -> rows(overdue).size() == 1 && rows(overdue).get(0).startsWith("珠江口腔医院") && rows(overdue).get(0).endsWith("￥30"));
		click(overdue, 0);
		// Tapping an overdue coupon opens its clinic; 4 is the clinic id the app puts in the
		// intent.
		assertEquals(4, started(coupons, ClinicInfoActivity.class).getIntExtra("id", -1));
	}

	@Test
	public void redeemCodeOnceRefusesEmptyUnknownAndUsedCodes() throws Exception
	{
		// Opens the login screen directly, because the coupon screen is then opened without going
		// through home.
		login();
		CouponActivity coupons = open(CouponActivity.class, new Intent());
		waitFor(() -> tabs(coupons).startsWith("未使用(1)"));
		EditText code = (EditText) coupons.findViewById(R.id.et_coupon_num);
		// A code of blanks counts as empty and is refused before anything is sent.
		code.setText("  ");
		coupons.findViewById(R.id.tv_coupon_convertibility).performClick();
		assertEquals("请输入兑换码", hud());

		// Surrounding spaces and lower case still match the code, which is redeemed.
		code.setText(" yhq20 ");
		coupons.findViewById(R.id.tv_coupon_convertibility).performClick();
		ListView unused = fragmentList(coupons, 0);
		// The redeemed coupon goes to the top of the unused list, so the count goes from 1 to 2.
		waitFor(() -> tabs(coupons).equals("未使用(2) 已使用(1) 已过期(1)") && rows(unused).size() == 2);
		assertTrue(rows(unused).get(0), rows(unused).get(0).startsWith("浦江口腔诊所") && rows(unused).get(0).endsWith("￥20"));
		// The field is cleared on success but kept on each failure, as the checks below show.
		assertEquals("", code.getText().toString());

		code.setText("YHQ20");
		coupons.findViewById(R.id.tv_coupon_convertibility).performClick();
		waitFor(() -> hud().equals("兑换码已被使用"));
		// Redeeming the same code again, now in upper case, reports it as already used.
		assertEquals("YHQ20", code.getText().toString());
		code.setText("NOSUCH");
		coupons.findViewById(R.id.tv_coupon_convertibility).performClick();
		waitFor(() -> hud().equals("兑换码无效"));
		settle();
		// Neither failed attempt changes any of the three counts.
		assertEquals("未使用(2) 已使用(1) 已过期(1)", tabs(coupons));
	}

	@Test
	public void messagesOfBothKindsAndOpeningOne() throws Exception
	{
		HomeActivity home = home();
		menu(home, MENU_MESSAGE).performClick();
		MessageActivity messages = next(home, MessageActivity.class);
		ListView system = fragmentList(messages, 0);
		waitFor(() -> rows(system).size() == 2);
		// Each row reads title, unread mark and message type, in the server's order.
		assertTrue(rows(system).get(0), rows(system).get(0).startsWith("治疗完成 未读 就诊通知"));
		assertTrue(rows(system).get(1), rows(system).get(1).startsWith("系统升级通知 未读 系统通知"));
		// The activity messages live in the second fragment, shown by the second tab.
		messages.findViewById(R.id.tab_second).performClick();
		ListView activity = fragmentList(messages, 1);
		waitFor(() -> rows(activity).size() == 2);
		assertTrue(rows(activity).get(0).startsWith("口腔健康公益讲座"));
		assertTrue(rows(activity).get(1).startsWith("春季洗牙优惠活动"));

		click(system, 1);
		SystemMessageInfoActivity info = next(messages, SystemMessageInfoActivity.class);
		assertEquals("消息详情", text(info, R.id.head_center));
		// The message page is a WebView; the shadow records the URL it was told to load.
		String url = shadowOf((WebView) info.findViewById(R.id.system_web_view)).getLastLoadedUrl();
		// The server runs on a random port, so the URL is built from server.port(); the query part
		// after "?" is left unchecked.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/html/message/1?"));
	}

	@Test
	public void appointmentMessageOpensTheReminderSheet() throws Exception
	{
		HomeActivity home = home();
		// Books through the server API, which adds an appointment message; the seed's two messages
		// make three.
		book(2, 0);
		menu(home, MENU_MESSAGE).performClick();
		MessageActivity messages = next(home, MessageActivity.class);
		ListView system = fragmentList(messages, 0);
		waitFor(() -> rows(system).size() == 3);
		assertTrue(rows(system).get(0), rows(system).get(0).startsWith("预约成功 未读 预约提醒"));
		click(system, 0);
		SystemMessageInfoActivity info = next(messages, SystemMessageInfoActivity.class);
		// An appointment message does not show its own page: the info screen finishes at once and
		// starts the reminder screen.
		assertTrue(info.isFinishing());
		next(info, AlertActivity.class);
		// The reminder screen shows its choices as a dialog, read here through dialogTexts.
		assertEquals(Arrays.asList("请选择提醒时间", "提前1小时提醒", "提前2小时提醒", "提前3小时提醒", "提前1天提醒", "取消"), dialogTexts());
	}

	@Test
	public void newsOffersInPagesAndEvents() throws Exception
	{
		HomeActivity home = next(launch(), HomeActivity.class);
		menu(home, MENU_SETTINGS).performClick();
		SystemSetingActivity settings = next(home, SystemSetingActivity.class);
		settings.findViewById(R.id.news_layout).performClick();
		NewDynamicActivity news = next(settings, NewDynamicActivity.class);
		ListView offers = fragmentList(news, 0);
		// The first page holds 5 offers; scrolling to the end loads a second page with one more.
		waitFor(() -> rows(offers).size() == 5);
		assertEquals("浦江口腔 美白体验价 冷光美白体验价", rows(offers).get(0));
		assertEquals("邀请好友得积分 填写邀请码，邀请人得100积分", rows(offers).get(4));
		scrollToEnd(offers);
		waitFor(() -> rows(offers).size() == 6);
		assertEquals("新用户注册送积分 注册即送积分，可兑换话费", rows(offers).get(5));
		// A second scroll once every page is in must not add rows.
		scrollToEnd(offers);
		settle();
		assertEquals(6, rows(offers).size());

		news.findViewById(R.id.tab_second).performClick();
		ListView events = fragmentList(news, 1);
		waitFor(() -> rows(events).size() == 2);
		assertEquals("如何正确刷牙 巴氏刷牙法图解", rows(events).get(0));
		assertEquals("全国爱牙日义诊活动 多家诊所联合义诊", rows(events).get(1));
		click(events, 0);
		SystemWebActivity page = next(news, SystemWebActivity.class);
		assertEquals("如何正确刷牙", text(page, R.id.head_center));
		// Event 8's page URL uses the same random port as the server.
		assertEquals("http://127.0.0.1:" + server.port() + "/html/news/8",
				shadowOf((WebView) page.findViewById(R.id.system_web_view)).getLastLoadedUrl());
	}

	@Test
	public void chatTextShowsInTheConversationAndInRecentChats() throws Exception
	{
		HomeActivity home = home();
		ClinicInfoActivity clinic = open(ClinicInfoActivity.class, new Intent().putExtra("id", 1));
		// The consult button stays hidden until the clinic's details have loaded.
		waitFor(() -> clinic.findViewById(R.id.clinic_info_text_zxzx).getVisibility() == View.VISIBLE);
		clinic.findViewById(R.id.clinic_info_text_zxzx).performClick();
		ChatActivity chat = next(clinic, ChatActivity.class);
		assertEquals("京华口腔客服", text(chat, R.id.head_center));
		// Sending with an empty field is refused with a toast, not a HUD.
		chat.findViewById(R.id.chat_btn_send).performClick();
		assertEquals("消息不能为空", toast());
		// nanoTime makes the text unique, so the matches below cannot be met by an earlier
		// message.
		String said = "你好，想预约洗牙 " + System.nanoTime();
		((EditText) chat.findViewById(R.id.chat_edit_content)).setText(said);
		chat.findViewById(R.id.chat_btn_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.chat_listView);
		// The message sent shows as the last row of the conversation, and the input field is
		// cleared.
		assertTrue(rows(messages).get(rows(messages).size() - 1).endsWith(said));
		assertEquals("", text(chat, R.id.chat_edit_content));

		// after a restart the app knows no service account: the list names them through the server
		MyApplication.getApplication().getImUserMap().clear();
		menu(home, MENU_CHATS).performClick();
		ChatListActivity chats = next(home, ChatListActivity.class);
		ListView recent = shown(chats, R.id.chat_list_listView);
		waitFor(() -> !rows(recent).isEmpty());
		// The first recent chat carries both the service account's name, got from the server, and
		// the last message.
		assertTrue(rows(recent).get(0), rows(recent).get(0).startsWith("京华口腔客服 ") && rows(recent).get(0).contains(said));
		click(recent, 0);
		ChatActivity again = next(chats, ChatActivity.class);
		assertEquals("京华口腔客服", text(again, R.id.head_center));
		ListView shown = (ListView) again.findViewById(R.id.chat_listView);
		// Reopening from recent chats shows the same conversation ending with the message.
		assertTrue(rows(shown).get(rows(shown).size() - 1).endsWith(said));
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the app and logs in from the home screen's first menu row. */
	private static HomeActivity home() throws Exception
	{
		return loginAtHome(next(launch(), HomeActivity.class));
	}

	/** The list of the i-th fragment that a tab screen added. */
	private static ListView fragmentList(FragmentActivity a, int i) throws Exception
	{
		// Fragments come back in the order they were added; an index past the end throws.
		View root = a.getSupportFragmentManager().getFragments().get(i).getView();
		// The fragment's list may appear only after its loading view has given way, hence the
		// wait.
		waitFor(() -> root.findViewById(R.id.message_fragment_listView) != null);
		return (ListView) root.findViewById(R.id.message_fragment_listView);
	}

	private static String tabs(CouponActivity a)
	{
		return text(a, R.id.rb_not_use) + " " + text(a, R.id.rb_already_use) + " " + text(a, R.id.rb_already_overdue);
	}

	/** Each data row as the user sees it: its visible texts joined by spaces. */
	private static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		// With no adapter yet the list counts as empty; footer rows, such as a load-more button,
		// are left out.
		int n = list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
		for (int i = 0; i < n; i++)
		{
			// Passing null as the convert view builds a fresh row for each position, so rows
			// off-screen are read too.
			rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	private static void longPress(ListView list, int i)
	{
		// Calls the list's long-click listener without a touch, with position and id both i; the
		// list must have such a listener.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void doctorFavouritesAnsweredWithAPageThatIsNoListShowTheFailure() throws Exception
	{
		login();
		// The app's server address keeps this port, so the page put in the server's place must
		// listen on it.
		int port = server.port();
		server.stop();
		// In place of the server, a web page answers every address (a site under maintenance).
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		page.createContext("/", x ->
		{
			// Every path answers with status 200 and a body of HTML.
			byte[] body = "<html>系统维护中</html>".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		page.start();
		try
		{
			ClinicDoctorCollectListActivity list = open(ClinicDoctorCollectListActivity.class, new Intent().putExtra("typeId", "1"));
			// Because the answer is not the list the screen expects, it shows the network load
			// failure text.
			waitFor(() -> list.getString(R.string.Network_load_failure).equals(text(list, R.id.textView1)));
		}
		finally
		{
			page.stop(0);
			// Restarts on the same port and reassigns server, so that TestSupport's @After stop
			// still has a server to stop.
			server = BackendServer.start(port);
		}
	}
}
