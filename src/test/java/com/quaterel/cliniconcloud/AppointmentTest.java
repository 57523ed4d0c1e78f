/*
 * Drives the appointment flows end to end under Robolectric: each test logs in at the home screen,
 * makes bookings on the backend, then works through the order list, cancel and delete, the time
 * change, the reminder sheet, treatment records and reviews. Each test checks what the screens
 * show and, through api(), what the server holds. Reminders are checked by delivering started
 * intents to CoreService with runServices. The test then reads the shadow AlarmManager and the
 * "alarmData" preferences, so runServices must follow each press before an alarm is asserted.
 */
package com.quaterel.cliniconcloud;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationActivity;
import com.quaterel.cliniconcloud.activity.doctor.BookingConfirmActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorInfoActivity;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.activity.menu.AlertActivity;
import com.quaterel.cliniconcloud.activity.menu.MedicalDetailsActivity;
import com.quaterel.cliniconcloud.activity.menu.MedicalDetailsPhotoActivity;
import com.quaterel.cliniconcloud.activity.menu.MedicalRecordListActivity;
import com.quaterel.cliniconcloud.activity.menu.MyOrderActivity;
import com.quaterel.cliniconcloud.activity.user.UserCommentActivity;
import com.quaterel.cliniconcloud.easemob.chatui.activity.ChatActivity;
import com.quaterel.cliniconcloud.receiver.CoreService;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My appointments (list, cancel, delete, change time), reminders, treatment records and reviews. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest extends TestSupport
{
	/**
	 * One hour in milliseconds, the unit of alarm times; a 2-hour-early reminder rings at
	 * registerTime minus 7,200,000 ms.
	 */
	private static final long HOUR = 3600000L;
	/**
	 * Built on the first intent that runServices delivers and then reused, so every later intent
	 * in the same test reaches the same created service, as on a device.
	 */
	private ServiceController<CoreService> core;

	@Test
	public void appointmentsListShowsABookingWithItsStatusCodeAddressAndChat() throws Exception
	{
		HomeActivity home = loginAtHome(open(HomeActivity.class, new Intent()));
		JSONObject order = book(2, 1);
		// Two orders are expected: the booking just made at row 0 and a finished order at row 1,
		// whose state reads 已完成 below.
		MyOrderActivity orders = orders(home, 2);
		ListView list = (ListView) orders.findViewById(R.id.myorder_listview);
		// The row is opened first because time, address and QR code are read from its opened
		// content.
		View row = expand(list, 0);
		assertEquals("王建国", text(row, R.id.myorder_list_item_title_doctor_name));
		assertEquals("(主任医师)", text(row, R.id.myorder_list_item_title_type));
		assertEquals("京华口腔诊所", text(row, R.id.myorder_list_item_title_clinic_name));
		assertEquals("已预约", text(row, R.id.myorder_list_item_title_state));
		assertEquals("10:30", text(row, R.id.myorder_list_item_content_time));
		assertEquals("北京市朝阳区建国路88号", text(row, R.id.myorder_list_item_content_address));
		assertEquals("已完成", text(rows(list).get(1), R.id.myorder_list_item_title_state));
		// The QR code is decoded from its bitmap, so this checks the drawn image and not just a
		// stored string.
		assertEquals(order.getString("registerNumber"), qr((ImageView) row.findViewById(R.id.myorder_list_item_content_qrcode)));

		row.findViewById(R.id.myorder_list_item_content_address).performClick();
		// Tapping the address starts navigation with the "Location" action and the clinic's
		// latitude as an extra.
		Intent nav = started(orders, ClinicNavigationActivity.class);
		assertEquals("Location", nav.getAction());
		assertEquals(39.9087, nav.getDoubleExtra("latitude", 0), 1e-6);
		row.findViewById(R.id.item_clinic_search_message).performClick();
		assertEquals("kf_jinghua", next(orders, ChatActivity.class).getIntent().getStringExtra("userId"));

		// A booking made meanwhile shows after the refresh button.
		book(3, 0);
		// The header's right button reloads the list; the hud text shows while the reload runs,
		// hence the wait for the third row.
		orders.findViewById(R.id.head_right).performClick();
		assertEquals("正在更新…", hud());
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The booking just made is expected at row 0, ahead of the day-2 booking.
		assertEquals("09:00", text(expand(list, 0), R.id.myorder_list_item_content_time));
	}

	@Test
	public void cancelOnlyWhileBookedAndDeleteOnlyWhenEnded() throws Exception
	{
		HomeActivity home = loginAtHome(open(HomeActivity.class, new Intent()));
		book(2, 1);
		MyOrderActivity orders = orders(home, 2);
		ListView list = (ListView) orders.findViewById(R.id.myorder_listview);
		View booked = expand(list, 0);
		View finished = expand(list, 1);
		// A booked row offers cancel and hides delete (GONE); a finished row hides cancel as
		// INVISIBLE, which keeps its space, and offers delete.
		assertEquals(View.VISIBLE, booked.findViewById(R.id.tv_cancel).getVisibility());
		assertEquals(View.GONE, booked.findViewById(R.id.myorder_list_item_title_delete).getVisibility());
		assertEquals(View.INVISIBLE, finished.findViewById(R.id.tv_cancel).getVisibility());
		assertEquals(View.VISIBLE, finished.findViewById(R.id.myorder_list_item_title_delete).getVisibility());

		booked.findViewById(R.id.tv_cancel).performClick();
		// The first dialog is dismissed with 取消, so nothing may change; only 确定 sends the cancel.
		press("取消");
		assertEquals("已预约", text(rows(list).get(0), R.id.myorder_list_item_title_state));
		booked.findViewById(R.id.tv_cancel).performClick();
		press("确定");
		// Both the toast and the row state are awaited, since the server reply arrives
		// asynchronously.
		waitFor(() -> "取消预约成功".equals(toast()) && "已取消".equals(text(rows(list).get(0), R.id.myorder_list_item_title_state)));
		View cancelled = expand(list, 0);
		assertEquals(View.INVISIBLE, cancelled.findViewById(R.id.tv_cancel).getVisibility());
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.myorder_list_item_title_delete).getVisibility());
		// The slot is free again.
		assertEquals(1, slot(2, "10:30").getInt("registerStatus"));

		// Only ended orders offer delete, so the row has to be cancelled before this step.
		cancelled.findViewById(R.id.myorder_list_item_title_delete).performClick();
		press("确定");
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(1, rows(list).size());
		assertEquals("已完成", text(rows(list).get(0), R.id.myorder_list_item_title_state));
		// Gone on the server too: a new visit lists only the finished one.
		orders(home, 1);
	}

	@Test
	public void changeTimeMovesTheBookingAndClosesItsReminder() throws Exception
	{
		HomeActivity home = loginAtHome(open(HomeActivity.class, new Intent()));
		JSONObject order = book(2, 1);
		// The reminder is set from the server's message for this order, one day early, so exactly
		// one alarm is scheduled.
		remind(messageUrl(order.getLong("id")), "提前1天提醒");
		assertEquals(1, alarms().size());
		MyOrderActivity orders = orders(home, 2);
		ListView list = (ListView) orders.findViewById(R.id.myorder_listview);
		// Tapping the time area opens the doctor page in change mode, where the booking button
		// reads 修改预约.
		expand(list, 0).findViewById(R.id.myorder_list_item_content_layout_time).performClick();
		ClinicDoctorInfoActivity info = next(orders, ClinicDoctorInfoActivity.class);
		TextView button = (TextView) info.findViewById(R.id.clinic_info_text_zxyy);
		assertEquals("修改预约", button.getText().toString());
		ViewGroup slots = (ViewGroup) info.findViewById(R.id.clinic_doctor_time_layout);
		waitFor(() -> slots.getChildCount() == 4);
		// Pressed with no slot chosen, the button only shows a hud prompt and starts nothing.
		button.performClick();
		assertEquals("请选择预约时间", hud());

		// Child 2 of the four slots is the 14:00 one, as the confirm screen shows.
		slots.getChildAt(2).performClick();
		button.performClick();
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		BookingConfirmActivity confirm = next(info, BookingConfirmActivity.class);
		assertEquals("14:00", text(confirm, R.id.booking_reconfirm_date_time));
		// On the server the old 10:30 slot is free again (status 1) and 14:00 is taken (status 0).
		assertEquals(1, slot(2, "10:30").getInt("registerStatus"));
		assertEquals(0, slot(2, "14:00").getInt("registerStatus"));
		// The reminder of the old time is closed.
		runServices();
		assertTrue(alarms().isEmpty());
		assertTrue(alarmData().getAll().isEmpty());

		orders.findViewById(R.id.head_right).performClick();
		waitFor(() -> "14:00".equals(text(rows(list).get(0), R.id.myorder_list_item_content_time)));

		// A reminder set again from the message of the new time rings with the new time.
		JSONArray sent = api("message/list", "customerId=1&type=1&page=1").getJSONObject("data").getJSONArray("pageList");
		// Keeps the last message url containing 14:00; if none matches, moved stays null and the
		// following steps fail.
		String moved = null;
		for (int i = 0; i < sent.length(); i++)
		{
			moved = sent.getJSONObject(i).getString("url").contains("14:00") ? sent.getJSONObject(i).getString("url") : moved;
		}
		remind(moved, "提前1天提醒");
		alarms().get(0).operation.send();
		runServices();
		// The tip is the url text after "tip="; the offset 4 is the length of "tip=".
		assertTrue(dialogTexts().toString(), dialogTexts().contains(moved.substring(moved.indexOf("tip=") + 4)));
	}

	@Test
	public void reminderSheetOffersOnlyTimesAheadAndTheReminderRingsWhenDue() throws Exception
	{
		loginAtHome(open(HomeActivity.class, new Intent()));
		JSONObject order = book(2, 1);
		String url = messageUrl(order.getLong("id"));
		AlertActivity alert = open(AlertActivity.class, new Intent().putExtra("url", url));
		// The booking is two days ahead, so every early time is still in the future and all four
		// options show between the title and 取消.
		assertEquals(Arrays.asList("请选择提醒时间", "提前1小时提醒", "提前2小时提醒", "提前3小时提醒", "提前1天提醒", "取消"), dialogTexts());
		press("提前2小时提醒");
		assertEquals("添加提醒成功", toast());
		assertTrue(alert.isFinishing());
		// The alarm exists only after CoreService has handled the intent the sheet started.
		runServices();
		// The stored key is the customer id, 1 as in the api queries, joined to the order id by an
		// underscore.
		String key = "1_" + order.getLong("id");
		// registerTime is carried in seconds; for registerTime=100000 this gives 100,000,000 ms
		// and a 2-hour-early trigger at 92,800,000 ms.
		long registerTime = Long.parseLong(url.replaceAll(".*registerTime=(\\d+).*", "$1")) * 1000;
		assertEquals(1, alarms().size());
		assertEquals(registerTime - 2 * HOUR, alarms().get(0).getTriggerAtMs());
		assertTrue(alarmData().getString(key, "").endsWith("&alarmTime=" + (registerTime - 2 * HOUR)));

		// Due: the system sends the alarm's intent to the service, which shows the tip.
		alarms().get(0).operation.send();
		runServices();
		Dialog ring = ShadowDialog.getLatestDialog();
		assertTrue(ring.isShowing());
		assertTrue(dialogTexts().contains(url.substring(url.indexOf("tip=") + 4)));
		press("确定");
		assertFalse(ring.isShowing());

		// 2.5 h ahead: only 1 h and 2 h early are still ahead; 1.5 h ahead: only 1 h; 取消 sets nothing.
		long now = System.currentTimeMillis();
		// 150 minutes ahead: 1 h and 2 h early fall 90 and 30 minutes from now, while 3 h and 1
		// day early are already past, so only two options show.
		open(AlertActivity.class, new Intent().putExtra("url", reminderUrl(now + 150 * 60000L)));
		assertEquals(Arrays.asList("请选择提醒时间", "提前1小时提醒", "提前2小时提醒", "取消"), dialogTexts());
		AlertActivity soon = open(AlertActivity.class, new Intent().putExtra("url", reminderUrl(now + 90 * 60000L)));
		assertEquals(Arrays.asList("请选择提醒时间", "提前1小时提醒", "取消"), dialogTexts());
		// 取消 closes the sheet without scheduling, so the count stays at the single alarm set
		// above.
		press("取消");
		assertTrue(soon.isFinishing());
		runServices();
		assertEquals(1, alarms().size());

		// Less than an hour ahead no early time is left, so the dialog only says the appointment
		// is near.
		open(AlertActivity.class, new Intent().putExtra("url", reminderUrl(now + 30 * 60000L)));
		assertTrue(dialogTexts().contains("预约时间快到了，请按时就诊"));
		// For a past appointment the dialog keeps the screen open until 确定 is pressed, and no
		// alarm is added.
		AlertActivity past = open(AlertActivity.class, new Intent().putExtra("url", reminderUrl(now - HOUR)));
		assertTrue(dialogTexts().contains("预约时间已过"));
		assertFalse(past.isFinishing());
		press("确定");
		assertTrue(past.isFinishing());
		assertEquals(1, alarms().size());
	}

	@Test
	public void startRestoresOnlyTheUsersAlarmsAndScreenOnRestoresChat() throws Exception
	{
		loginAtHome(open(HomeActivity.class, new Intent()));
		long at = System.currentTimeMillis() + HOUR;
		// Three stored reminders: 1_5 is the logged-in customer's and an hour ahead, 12_5 has
		// another prefix, and 1_6 is the customer's but an hour past.
		alarmData().edit().putString("1_5", "u#registerId=5&tip=a&alarmTime=" + at).putString("12_5", "u#registerId=5&tip=b&alarmTime=" + at)
				.putString("1_6", "u#registerId=6&tip=c&alarmTime=" + (at - 2 * HOUR)).commit();
		// Only 1_5 is scheduled, 1_6 is removed from the store, and 12_5 stays stored without an
		// alarm, leaving two entries.
		runServices();
		assertEquals(1, alarms().size());
		assertEquals(at, alarms().get(0).getTriggerAtMs());
		assertEquals(2, alarmData().getAll().size());
		assertFalse(alarmData().contains("1_6"));

		Application app = RuntimeEnvironment.getApplication();
		// The chat account is logged in as cust1 before the screen events are tried.
		waitFor(() -> "cust1".equals(EMChatManager.getInstance().getCurrentUser()));
		EMChatManager.getInstance().logout();
		// After a chat logout, screen-on logs the chat account back in.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor(() -> "cust1".equals(EMChatManager.getInstance().getCurrentUser()));
		// Screen off for less than 3 minutes: no new chat login.
		EMChatManager.getInstance().logout();
		// Off then straight back on, a short gap, so the chat stays logged out.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		settle();
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void treatmentRecordsShowTheirDetailsAndAttachments() throws Exception
	{
		MedicalDetailsActivity details = details(loginAtHome(open(HomeActivity.class, new Intent())));
		assertEquals("京华口腔诊所", text(details, R.id.medical_details_clinic_name));
		assertEquals("主任医师", text(details, R.id.medical_details_doctor_job));
		assertEquals("右下后牙冷热刺激痛两周。", ((ExpandableTextView) details.findViewById(R.id.expand_text_view)).getText().toString());
		assertTrue(((ExpandableTextView) details.findViewById(R.id.expand_text_view1)).getText().toString().contains("树脂充填"));
		ListView attachments = (ListView) details.findViewById(R.id.medical_details_listView);
		List<View> rows = rows(attachments);
		assertEquals("治疗前口内照", text(rows.get(1), R.id.medical_details_list_name));
		// Row 1 is the second of two attachments, so the photo screen opens at 2/2.
		attachments.performItemClick(rows.get(1), 1, 1);
		MedicalDetailsPhotoActivity photo = next(details, MedicalDetailsPhotoActivity.class);
		assertEquals("2/2", text(photo, R.id.head_center));
	}

	@Test
	public void aReviewNeedsTextAndThenShowsAmongTheDoctorsComments() throws Exception
	{
		HomeActivity home = loginAtHome(open(HomeActivity.class, new Intent()));
		book(2, 1);
		MedicalDetailsActivity details = details(home);
		// On the details screen this button opens the review screen for the visit.
		details.findViewById(R.id.clinic_info_text_zxyy).performClick();
		UserCommentActivity comment = next(details, UserCommentActivity.class);
		assertEquals("王建国", text(comment, R.id.comment_doctor_name));
		assertEquals("¥280.0", text(comment, R.id.comment_confirmTreatFee));
		// Sending with empty text only shows the hud and does not finish the screen.
		comment.findViewById(R.id.head_right_text).performClick();
		assertEquals("评价内容不能为空", hud());
		((RatingBar) comment.findViewById(R.id.room_ratingbar)).setRating(1);
		((EditText) comment.findViewById(R.id.comment_value)).setText("补完牙还是有点疼");
		comment.findViewById(R.id.head_right_text).performClick();
		waitFor(() -> comment.isFinishing());
		assertEquals("评价成功", toast());
		// After the result reaches the details screen, the next opening hides the confirm section
		// because the visit is now reviewed.
		result(details, comment);
		details.findViewById(R.id.clinic_info_text_zxyy).performClick();
		assertEquals(View.GONE, next(details, UserCommentActivity.class).findViewById(R.id.comment_layout_confirm).getVisibility());

		// The other way in, by action and treatment id: the doctor is loaded, the visit is confirmed now.
		UserCommentActivity again = open(UserCommentActivity.class, new Intent("ACTION_TO_USER_COMMENT").putExtra("id", "1"));
		assertEquals("王建国", ((TextView) shown(again, R.id.comment_doctor_name)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.comment_layout_confirm).getVisibility());

		// The doctor's page (through changing the booking's time) shows the new star score and the comment first.
		MyOrderActivity orders = orders(home, 2);
		expand((ListView) orders.findViewById(R.id.myorder_listview), 0).findViewById(R.id.myorder_list_item_content_layout_time).performClick();
		ClinicDoctorInfoActivity doctor = next(orders, ClinicDoctorInfoActivity.class);
		// The doctor's star score as shown after the new one-star review.
		assertEquals("4.0", text(doctor, R.id.clinic_doctor_info_text_score));
		ListView comments = (ListView) doctor.findViewById(R.id.clinic_info_listView);
		waitFor(() -> comments.getAdapter().getCount() > 0);
		assertEquals("补完牙还是有点疼", text(rows(comments).get(0), R.id.clinic_info_list_comment));
		assertEquals("小张", text(rows(comments).get(0), R.id.clinic_info_list_name));
	}

	// ---------------------------------------------------------------- helpers

	/** 我的预约 from the home screen, once its list holds this many orders. */
	private static MyOrderActivity orders(HomeActivity home, int count) throws Exception
	{
		// Menu entry 1 opens 我的预约.
		menu(home, 1).performClick();
		MyOrderActivity orders = next(home, MyOrderActivity.class);
		ListView list = shown(orders, R.id.myorder_listview);
		// Waits on the adapter count, since the orders arrive asynchronously.
		waitFor(() -> list.getAdapter().getCount() == count);
		return orders;
	}

	/** 就诊记录 from the home screen, the first record tapped, its details loaded. */
	private static MedicalDetailsActivity details(HomeActivity home) throws Exception
	{
		// Menu entry 2 opens the treatment record list.
		menu(home, 2).performClick();
		MedicalRecordListActivity records = next(home, MedicalRecordListActivity.class);
		ListView list = shown(records, R.id.medical_record_listView);
		// Footer views are subtracted, so exactly one record is expected.
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		View row = rows(list).get(0);
		assertEquals("王建国", text(row, R.id.medical_record_list_name));
		assertEquals("北京市朝阳区建国路88号", text(row, R.id.medical_record_list_address));
		list.performItemClick(row, 0, 0);
		MedicalDetailsActivity details = next(records, MedicalDetailsActivity.class);
		// The button becomes visible once the record's details have loaded.
		waitFor(() -> details.findViewById(R.id.clinic_info_text_zxyy).getVisibility() == View.VISIBLE);
		return details;
	}

	/** Doctor 101's slot at this time, days from today, as the server schedules it. */
	private JSONObject slot(int day, String time) throws Exception
	{
		// The first entry whose scheduleTime equals the time is returned; a missing time fails
		// with an AssertionError naming it.
		JSONArray slots = api("doctor/schedule", "doctorId=101&date=" + day(day)).getJSONArray("data");
		for (int i = 0; i < slots.length(); i++)
		{
			if (time.equals(slots.getJSONObject(i).getString("scheduleTime")))
			{
				return slots.getJSONObject(i);
			}
		}
		throw new AssertionError(time);
	}

	/** The url of the appointment message the server sent for this booking. */
	private String messageUrl(long orderId) throws Exception
	{
		// Only the first page of type 1 messages is searched; the trailing "&" stops order 1 from
		// matching registerId=12.
		JSONArray list = api("message/list", "customerId=1&type=1&page=1").getJSONObject("data").getJSONArray("pageList");
		for (int i = 0; i < list.length(); i++)
		{
			if (list.getJSONObject(i).getString("url").contains("registerId=" + orderId + "&"))
			{
				return list.getJSONObject(i).getString("url");
			}
		}
		throw new AssertionError("no message for order " + orderId);
	}

	private String reminderUrl(long time)
	{
		// registerTime is in whole seconds; 1,234,567 ms gives 1234, and registerId 9 and the tip
		// are fixed.
		return "http://127.0.0.1:" + server.port() + "/html/message/9#registerTime=" + time / 1000 + "&registerId=9&tip=就诊";
	}

	private void remind(String url, String choice) throws Exception
	{
		// Opens the reminder sheet, picks the option and runs the service, so the alarm exists
		// when this returns.
		open(AlertActivity.class, new Intent().putExtra("url", url));
		press(choice);
		runServices();
	}

	/** Runs CoreService as the system would: created once, then given each intent the app started. */
	private void runServices()
	{
		// Drains the queue of started service intents and gives each one, in order, to the single
		// CoreService instance.
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
		{
			if (core == null)
			{
				core = Robolectric.buildService(CoreService.class).create();
			}
			core.withIntent(intent).startCommand(0, 0);
		}
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms()
	{
		// The alarms scheduled through the app's AlarmManager, as recorded by its Robolectric
		// shadow.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static SharedPreferences alarmData()
	{
		// The preferences file where the stored reminder entries are read and seeded.
		return RuntimeEnvironment.getApplication().getSharedPreferences("alarmData", Context.MODE_PRIVATE);
	}

	/** The rows the list shows, laid out as on a phone screen. */
	private static List<View> rows(ListView list) throws Exception
	{
		// Pending updates are run first, then a 1080 by 6000 layout lets every row of these short
		// lists become a child view.
		settle();
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 6000);
		List<View> rows = new ArrayList<View>();
		// Child index i is matched to adapter position i, which holds while the list is scrolled
		// to the top; header and footer views are skipped.
		for (int i = 0; i < list.getChildCount() && i < list.getAdapter().getCount(); i++)
		{
			if (list.getAdapter().getItemViewType(i) != android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
			{
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** Taps an order row open, as a user does before reaching its details. */
	private static View expand(ListView list, int position) throws Exception
	{
		View row = rows(list).get(position);
		// A visible tv_details marks a closed row; tapping the row opens it, and the rows are read
		// again after layout.
		if (row.findViewById(R.id.tv_details).getVisibility() == View.VISIBLE)
		{
			row.findViewById(R.id.row).performClick();
		}
		return rows(list).get(position);
	}

	/** The text the QR code on screen reads as. */
	private static String qr(ImageView view) throws Exception
	{
		// The drawable's ARGB pixels feed ZXing's luminance source and binarizer; decode throws if
		// no QR code is found.
		android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source))).getText();
	}

	@Test
	public void changeTimeKeepsOnlyTheBookedDaysSlotOpen() throws Exception
	{
		HomeActivity home = loginAtHome(open(HomeActivity.class, new Intent()));
		book(2, 1);
		book(3, 1);
		MyOrderActivity orders = orders(home, 3);
		// Row 0 is the day-3 booking made last.
		expand((ListView) orders.findViewById(R.id.myorder_listview), 0).findViewById(R.id.myorder_list_item_content_layout_time).performClick();
		ClinicDoctorInfoActivity info = DoctorBookingTest.loaded(next(orders, ClinicDoctorInfoActivity.class));
		// The booking being changed, day 3 at 10:30, stays open; day 2's 10:30, another booking, does not.
		assertTrue(DoctorBookingTest.free(DoctorBookingTest.slot(info, "10:30")));
		assertFalse(DoctorBookingTest.free(DoctorBookingTest.slot(DoctorBookingTest.pickDay(info, day(2)), "10:30")));
	}

	@Test
	public void aReviewThatGetsNoAnswerSaysSoAndCanBeSentAgain() throws Exception
	{
		UserCommentActivity comment = open(UserCommentActivity.class, new Intent().putExtra("treatmentId", "1"));
		((EditText) comment.findViewById(R.id.comment_value)).setText("补完牙还是有点疼");
		// With the server stopped the send fails; the hud says so and the button is enabled again
		// for a resend.
		server.stop();
		View send = comment.findViewById(R.id.head_right_text);
		send.performClick();
		waitFor(() -> "评价失败".equals(hud()));
		assertTrue(send.isEnabled());
	}
}
