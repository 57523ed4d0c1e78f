/*
 * Robolectric tests drive the doctor screens against seeded backend data: a clinic's doctor list,
 * a doctor's page with week pages and time slots, the booking form with its SMS code, the
 * confirmation, and back home, plus doctor search, the nearby maps and favourites. The static
 * helpers chain, each returning the activity the next one works on: doctorPage opens a doctor,
 * loaded waits out a reload, pickDay switches the day, slot finds a time cell, bookingPage reaches
 * the form and sendCode fetches the code from BackendServer. Names, prices, distances and slot
 * times asserted below come from the seed, so changing the seed means changing these expectations.
 */
package com.quaterel.cliniconcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.quaterel.cliniconcloud.activity.clinic.ClinicCommentActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicInfoActivity;
import com.quaterel.cliniconcloud.activity.doctor.BookingConfirmActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorBookingActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorInfoActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorListActivity;
import com.quaterel.cliniconcloud.activity.doctor.DoctorNearByGoogleMapActivity;
import com.quaterel.cliniconcloud.activity.doctor.DoctorNearbyMapActivity;
import com.quaterel.cliniconcloud.activity.doctor.DoctorSearchListActivity;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.activity.user.SystemWebActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.PagerFragmentAdapter;
import com.quaterel.cliniconcloud.easemob.chatui.activity.ChatActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorBookingTest extends TestSupport
{
	/**
	 * Text colour of day cells and slots that take no tap; free and the week test compare against
	 * it, so it must match the app's disabled colour exactly.
	 */
	static final int GREY = Color.rgb(192, 192, 192);

	/** Clinic 1's page, its booking button, the doctor list and a tap on the given row: the doctor's page, its slots loaded. */
	static ClinicDoctorInfoActivity doctorPage(int row) throws Exception
	{
		// Waiting for the clinic name ensures the clinic's details have arrived before its booking
		// button is tapped.
		final ClinicInfoActivity clinic = open(ClinicInfoActivity.class, new Intent().putExtra("id", 1));
		waitFor(() -> text(clinic, R.id.clinic_info_title_name).length() > 0);
		clinic.findViewById(R.id.clinic_info_text_zxyy).performClick();
		ClinicDoctorListActivity list = next(clinic, ClinicDoctorListActivity.class);
		ListView doctors = shown(list, R.id.clinic_doctor_listView);
		// At least four rows must be present before rows 0 and 2 are read; the name checks pin the
		// order the row argument relies on, with row 0 being 王建国.
		waitFor(() -> doctors.getCount() > 3);
		assertEquals("王建国", rows(doctors, R.id.clinic_online_booking_list_name).get(0));
		assertEquals("赵磊", rows(doctors, R.id.clinic_online_booking_list_name).get(2));
		click(doctors, row);
		return loaded(next(list, ClinicDoctorInfoActivity.class));
	}

	static ClinicDoctorInfoActivity loaded(final ClinicDoctorInfoActivity info) throws Exception
	{
		// Both conditions are needed: after pickDay the old slot cells are still drawn, so only
		// the dismissed loading dialog shows that the new day's slots have replaced them.
		waitFor(() -> slots(info).getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return info;
	}

	static ViewGroup slots(Activity a)
	{
		// Slot cells are the direct children of this layout; each cell's tag ends with a dash and
		// its time, which slot matches.
		return (ViewGroup) a.findViewById(R.id.clinic_doctor_time_layout);
	}

	/** The slot cell showing this time. */
	static ViewGroup slot(Activity a, String time)
	{
		// The first cell whose tag ends in the time wins; for example, time 10:30 matches a tag
		// ending "-10:30". A missing time fails with an AssertionError here rather than as a null
		// at the caller.
		for (int i = 0; i < slots(a).getChildCount(); i++)
		{
			if (slots(a).getChildAt(i).getTag().toString().endsWith("-" + time))
			{
				return (ViewGroup) slots(a).getChildAt(i);
			}
		}
		throw new AssertionError("no slot " + time);
	}

	static boolean free(ViewGroup slot)
	{
		// A slot counts as free when it takes a tap; the assertion also requires its label to be
		// grey exactly when it does not, so a cell that looks free but ignores taps fails here.
		boolean free = slot.hasOnClickListeners();
		assertEquals(free, ((TextView) slot.getChildAt(0)).getCurrentTextColor() != GREY);
		return free;
	}

	/** The day cell of this date on the week pages; page receives its page index. */
	static ViewGroup dayCell(ClinicDoctorInfoActivity a, String date, int[] page)
	{
		// Each pager item's view holds one week of day cells, and child 1 of a cell carries the
		// date as its tag. Item views must already exist, or the cast chain fails. On no match
		// null is returned and page is left untouched.
		PagerFragmentAdapter pages = (PagerFragmentAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
		for (int p = 0; p < pages.getCount(); p++)
		{
			ViewGroup week = (ViewGroup) pages.getItem(p).getView();
			for (int i = 0; i < week.getChildCount(); i++)
			{
				ViewGroup cell = (ViewGroup) week.getChildAt(i);
				if (date.equals(cell.getChildAt(1).getTag()))
				{
					page[0] = p;
					return cell;
				}
			}
		}
		return null;
	}

	static ClinicDoctorInfoActivity pickDay(ClinicDoctorInfoActivity a, String date) throws Exception
	{
		// The result is clicked unchecked, so a date outside the two week pages throws; loaded
		// then waits for that day's slots.
		dayCell(a, date, new int[1]).performClick();
		return loaded(a);
	}

	/** The booking page for a doctor 101 slot two days on, its pickers loaded. */
	static ClinicDoctorBookingActivity bookingPage(String time) throws Exception
	{
		// Row 0 is 王建国, doctor 101, and day(2) is two days from today, where the tests expect the
		// 09:00, 10:30 and 14:00 slots to be free.
		ClinicDoctorInfoActivity info = pickDay(doctorPage(0), day(2));
		slot(info, time).performClick();
		// A chosen slot's label turns white, confirming the tap selected it before the booking
		// button is pressed.
		assertEquals(Color.WHITE, ((TextView) slot(info, time).getChildAt(0)).getCurrentTextColor());
		info.findViewById(R.id.clinic_info_text_zxyy).performClick();
		ClinicDoctorBookingActivity booking = next(info, ClinicDoctorBookingActivity.class);
		// The booking page shows a loading dialog while its pickers load; the form is used only
		// after it closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return booking;
	}

	static String sendCode(final ClinicDoctorBookingActivity booking) throws Exception
	{
		booking.findViewById(R.id.doctor_booking_doctor_btn_checkNumber).performClick();
		// Success is first seen as a toast, then the button's text becomes the "obtain again"
		// label with a bracketed number of seconds, e.g. label(59).
		waitFor(() -> toast().equals(booking.getString(R.string.get_verification_code_success)));
		// The button counts down from 60 seconds and takes no tap meanwhile.
		waitFor(() -> text(booking, R.id.doctor_booking_doctor_btn_checkNumber).matches(booking.getString(R.string.to_obtain_again) + "\\(\\d+\\)"));
		assertFalse(booking.findViewById(R.id.doctor_booking_doctor_btn_checkNumber).isClickable());
		// The code is read from the test backend's record for PHONE, not from the screen.
		return BackendServer.lastSmsCode(PHONE);
	}

	@Test
	public void clinicDoctorsOpenADoctor() throws Exception
	{
		// Row 0 of clinic 1's list; fee, title and score are the seeded values for this doctor.
		final ClinicDoctorInfoActivity info = doctorPage(0);
		assertEquals("王建国", text(info, R.id.clinic_doctor_info_text_name));
		assertEquals("主任医师", text(info, R.id.clinic_doctor_info_text_job));
		assertEquals("京华口腔诊所", text(info, R.id.clinic_name));
		assertEquals("50元/人", text(info, R.id.clinic_doctor_info_text_zf));
		assertEquals("4.5", text(info, R.id.clinic_doctor_info_text_score));
		// Chat with the clinic's service account needs a login.
		info.findViewById(R.id.clinic_info_text_zxzx).performClick();
		// Without a login the chat tap only toasts and opens LoginActivity; after login the same
		// tap starts ChatActivity with the clinic's service account as userId.
		assertEquals(info.getString(R.string.users_are_not_login), toast());
		login(next(info, LoginActivity.class));
		info.findViewById(R.id.clinic_info_text_zxzx).performClick();
		assertEquals("kf_jinghua", started(info, ChatActivity.class).getStringExtra("userId"));
		// The first five of the doctor's six comments, and a row that opens them all.
		final ListView comments = (ListView) info.findViewById(R.id.clinic_info_listView);
		// The doctor page caps its comment list at five, while the "view all" row reports the full
		// count of six.
		waitFor(() -> comments.getCount() == 5);
		assertEquals("查看全部6条评价", text(info, R.id.clinic_doctor_info_text_pl));
		info.findViewById(R.id.clinic_layout5).performClick();
		final ClinicCommentActivity all = next(info, ClinicCommentActivity.class);
		// The null check keeps the cast chain from failing before the comment page has inflated
		// its pull-to-refresh layout.
		waitFor(() -> all.findViewById(R.id.clinic_comment_pull_refresh_layout) != null
				&& ((ListView) ((PtrClassicFrameLayout) all.findViewById(R.id.clinic_comment_pull_refresh_layout)).getContentView()).getCount() > 6);
	}

	@Test
	public void doctorSearchFromHomeSortsAndShowsTheMap() throws Exception
	{
		// The launch activity leads on to HomeActivity, whose doctor search shows distances from
		// the current position, so the first doctor reads 0.00km and the fifth 14.82km.
		HomeActivity home = next(launch(), HomeActivity.class);
		home.findViewById(R.id.home_doctor_search).performClick();
		DoctorSearchListActivity search = next(home, DoctorSearchListActivity.class);
		ListView doctors = shown(search, R.id.clinic_search_listView);
		waitFor(() -> doctors.getCount() > 5);
		assertEquals("王建国", rows(doctors, R.id.tv_doctor_name).get(0));
		assertEquals("0.00km", rows(doctors, R.id.tv_distance).get(0));
		assertEquals("燕园口腔医院", rows(doctors, R.id.tv_clinic_name).get(4));
		assertEquals("14.82km", rows(doctors, R.id.tv_distance).get(4));
		// Sort by bookings: the busiest doctor comes first.
		((ViewGroup) search.findViewById(R.id.pop_clinic_search_layout_top)).getChildAt(1).performClick();
		ViewGroup sorts = (ViewGroup) ((ViewGroup) search.findViewById(R.id.pop_clinic_search_layout_center)).getChildAt(1);
		assertEquals(View.VISIBLE, sorts.getVisibility());
		sorts.getChildAt(0).performClick();
		waitFor(() -> "陈静".equals(rows(doctors, R.id.tv_doctor_name).get(0)));

		search.findViewById(R.id.head_right).performClick();
		DoctorNearbyMapActivity map = next(search, DoctorNearbyMapActivity.class);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The Baidu map shows one marker per doctor found; marker 2 is 孙浩, and tapping its info
		// window opens his page at 燕园口腔医院.
		assertEquals(6, baidu.getMarkers().size());
		baidu.performMarkerClick(baidu.getMarkers().get(2));
		assertEquals("孙浩", ((TextView) baidu.getInfoWindowView()).getText().toString());
		baidu.getInfoWindowView().performClick();
		ClinicDoctorInfoActivity info = loaded(next(map, ClinicDoctorInfoActivity.class));
		assertEquals("孙浩", text(info, R.id.clinic_doctor_info_text_name));
		assertEquals("燕园口腔医院", text(info, R.id.clinic_name));
		assertEquals("80元/人", text(info, R.id.clinic_doctor_info_text_zf));

		// The international flag is set on the application itself, so the same map button now
		// opens the Google map activity, and the flag stays set for the rest of the test.
		MyApplication.getApplication().setIsInternational(true);
		search.findViewById(R.id.head_right).performClick();
		DoctorNearByGoogleMapActivity google = next(search, DoctorNearByGoogleMapActivity.class);
		GoogleMap gm = googleMap(google);
		waitFor(() -> gm.getMarkers().size() == 5);
		gm.performMarkerClick(gm.getMarkers().get(0));
		gm.getInfoWindowView().performClick();
		assertEquals("陈静", text(loaded(next(google, ClinicDoctorInfoActivity.class)), R.id.clinic_doctor_info_text_name));
	}

	@Test
	public void weekPagesGreyPastDaysAndSlotsLessThanAnHourAhead() throws Exception
	{
		// Doctor 101 gets a slot half an hour from now on every day.
		String soon = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 30 * 60000));
		// String.replace changes every occurrence, so the extra time is prepended to each seeded
		// day's slot list, giving a slot half an hour ahead on today's page as well.
		reseed(seed().replace("20, \"slots\": [", "20, \"slots\": [\"" + soon + "\", "));

		ClinicDoctorInfoActivity info = doctorPage(0);
		// Two pages, this week's Monday to next week's Sunday; days before today take no tap.
		int monday = -((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
		int[] page = new int[1];
		for (int i = 0; i < 14; i++)
		{
			ViewGroup cell = dayCell(info, day(monday + i), page);
			// Offsets 0 to 6 from Monday belong to page 0 and 7 to 13 to page 1, so i / 7 is the
			// expected page index.
			assertEquals(i / 7, page[0]);
			assertEquals(monday + i >= 0, cell.hasOnClickListeners());
			assertEquals(monday + i >= 0, ((TextView) cell.getChildAt(1)).getCurrentTextColor() != GREY);
		}
		// The day before this Monday and the day after next Sunday are on neither page.
		assertNull(dayCell(info, day(monday - 1), page));
		assertNull(dayCell(info, day(monday + 14), page));
		// Today is shown first: its slot half an hour ahead cannot be chosen; two days on it can.
		assertFalse(free(slot(info, soon)));
		pickDay(info, day(2));
		assertTrue(free(slot(info, soon)));
		assertTrue(free(slot(info, "15:30")));
	}

	@Test
	public void favouriteADoctor() throws Exception
	{
		final ClinicDoctorInfoActivity info = doctorPage(1);
		info.findViewById(R.id.favorite_layout).performClick();
		// Favourite messages appear in the progress HUD rather than as toasts; without a login the
		// tap also opens LoginActivity.
		assertEquals(info.getString(R.string.users_are_not_login), hud());
		login(next(info, LoginActivity.class));
		info.findViewById(R.id.favorite_layout).performClick();
		waitFor(() -> text(info, R.id.tv_favorite).equals(info.getString(R.string.cancel_favorite)));
		assertEquals(info.getString(R.string.already_collect), hud());
		// A new visit shows the doctor as a favourite; a tap removes it.
		final ClinicDoctorInfoActivity again = doctorPage(1);
		waitFor(() -> text(again, R.id.tv_favorite).equals(again.getString(R.string.cancel_favorite)));
		again.findViewById(R.id.favorite_layout).performClick();
		waitFor(() -> text(again, R.id.tv_favorite).equals(again.getString(R.string.favorite)));
		assertEquals(again.getString(R.string.cancel_collect), hud());
	}

	@Test
	public void bookingRefusals() throws Exception
	{
		// Checks run in order: first a slot must be chosen, then a login is required, and the
		// login page opens.
		ClinicDoctorInfoActivity info = pickDay(doctorPage(0), day(2));
		info.findViewById(R.id.clinic_info_text_zxyy).performClick();
		assertEquals(info.getString(R.string.please_select_a_time), hud());
		slot(info, "09:00").performClick();
		info.findViewById(R.id.clinic_info_text_zxyy).performClick();
		assertEquals(info.getString(R.string.users_are_not_login), hud());
		login(next(info, LoginActivity.class));

		// After login the form is prefilled with the account's name and phone.
		final ClinicDoctorBookingActivity booking = bookingPage("09:00");
		assertEquals("张三", text(booking, R.id.doctor_booking_doctor_edit_name));
		assertEquals(PHONE, text(booking, R.id.doctor_booking_doctor_edit_phone));
		// An empty name is refused before the code is checked; with the name restored, the empty
		// code is refused next.
		type(booking, R.id.doctor_booking_doctor_edit_name, "");
		booking.findViewById(R.id.doctor_book_submit).performClick();
		assertEquals(booking.getString(R.string.name_not_empty), toast());
		type(booking, R.id.doctor_booking_doctor_edit_name, "张三");
		booking.findViewById(R.id.doctor_book_submit).performClick();
		assertEquals(booking.getString(R.string.verification_code_cannot_be_empty), toast());

		String code = sendCode(booking);
		// The wrong code is chosen so it can never equal the real one, and the refusal comes back
		// from the server.
		type(booking, R.id.doctor_booking_doctor_edit_code, "000000".equals(code) ? "111111" : "000000");
		booking.findViewById(R.id.doctor_book_submit).performClick();
		waitFor(() -> hud().equals(booking.getString(R.string.errcode_sms_code_wrong)));
		type(booking, R.id.doctor_booking_doctor_edit_code, code);
		// The disclaimer link opens the server's page, derived from SERVER_URL by replacing /api
		// with /html/disclaimer.html.
		booking.findViewById(R.id.doctor_booking_text_xx).performClick();
		Intent page = started(booking, SystemWebActivity.class);
		assertEquals(API.getInstance().SERVER_URL.replace("/api", "/html/disclaimer.html"), page.getStringExtra("url"));
		// The earlier submits reached the name, code and server checks, so consent was set; this
		// tap clears it and submit is refused locally.
		booking.findViewById(R.id.doctor_booking_doctor_xxImage).performClick();
		booking.findViewById(R.id.doctor_book_submit).performClick();
		assertEquals(booking.getString(R.string.please_consent_disclaimer), toast());
		// After pending work runs, no page has been started, so none of the refusals moved on.
		settle();
		assertNull(shadowOf(booking).getNextStartedActivity());
	}

	@Test
	public void goodBookingConfirmsReturnsHomeAndTakesTheSlot() throws Exception
	{
		// Logging in first makes bookingPage go straight to the form, prefilled as 张三 with PHONE.
		login();
		final ClinicDoctorBookingActivity booking = bookingPage("10:30");
		assertEquals(day(2), text(booking, R.id.doctor_booking_date));
		assertEquals("10:30", text(booking, R.id.doctor_booking_time));
		booking.findViewById(R.id.tv_reason).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the reason list is 牙痛; idling the main looper lets the positive button's
		// posted update reach the label.
		picker.getListView().performItemClick(null, 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("牙痛", text(booking, R.id.tv_reason));
		type(booking, R.id.doctor_booking_doctor_edit_code, sendCode(booking));
		booking.findViewById(R.id.doctor_book_submit).performClick();
		waitFor(() -> shadowOf(booking).peekNextStartedActivity() != null);

		final BookingConfirmActivity confirm = next(booking, BookingConfirmActivity.class);
		assertEquals("Hi，张三", text(confirm, R.id.booking_reconfirm_name));
		assertEquals("(" + PHONE + ")", text(confirm, R.id.booking_reconfirm_phone));
		assertEquals("王建国", text(confirm, R.id.booking_reconfirm_doctor_name));
		assertEquals("京华口腔诊所", text(confirm, R.id.booking_reconfirm_clinic_name));
		assertEquals("牙痛", text(confirm, R.id.tv_reason));
		// The confirmation writes the date in Chinese form, so a digits-digits-digits date a-b-c
		// becomes a年b月c日.
		assertEquals(day(2).replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日"), text(confirm, R.id.booking_reconfirm_date_date));
		assertEquals("10:30", text(confirm, R.id.booking_reconfirm_date_time));
		confirm.findViewById(R.id.booking_reconfirm_submit).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		// Confirming starts HomeActivity.
		started(confirm, HomeActivity.class);

		// The booked 10:30 slot is now closed while 14:00 on the same day stays free.
		ClinicDoctorInfoActivity again = pickDay(doctorPage(0), day(2));
		assertFalse(free(slot(again, "10:30")));
		assertTrue(free(slot(again, "14:00")));
	}

	@Test
	public void doctorSearchWithoutAPositionFixKeepsTheSearchText() throws Exception
	{
		// With no position fix, the search typed on the home page must still reach the list,
		// giving only 孙浩.
		noFix();
		HomeActivity home = open(HomeActivity.class, new Intent());
		pickZhongguancunAndType(home, "孙浩");
		home.findViewById(R.id.home_doctor_search).performClick();
		DoctorSearchListActivity search = next(home, DoctorSearchListActivity.class);
		ListView doctors = shown(search, R.id.clinic_search_listView);
		waitFor(() -> !rows(doctors, R.id.tv_doctor_name).isEmpty());
		assertEquals("[孙浩]", rows(doctors, R.id.tv_doctor_name).toString());
	}

	@Test
	public void submitWithoutALoginSendsToTheLogin() throws Exception
	{
		// Id 1010021 is 1010000 + 10 × 2 days + slot 1, the 10:30 slot two days on; opening the
		// form with no login starts LoginActivity at once.
		ClinicDoctorBookingActivity booking = open(ClinicDoctorBookingActivity.class, new Intent()
				.putExtra("scheduleId", "1010021").putExtra("scheduleDate", day(2)).putExtra("scheduleTime", "10:30"));
		started(booking, LoginActivity.class);
		type(booking, R.id.doctor_booking_doctor_edit_name, "张三");
		type(booking, R.id.doctor_booking_doctor_edit_phone, PHONE);
		type(booking, R.id.doctor_booking_doctor_edit_code, "123456");
		// Even with every field filled, submit without a login toasts and starts LoginActivity
		// again.
		booking.findViewById(R.id.doctor_book_submit).performClick();
		assertEquals(booking.getString(R.string.users_are_not_login), toast());
		started(booking, LoginActivity.class);
	}

	@Test
	public void weekPagesStillPickADayAfterRotation() throws Exception
	{
		// The controller rebuilds the doctor page from the same intent, so recreate can stand in
		// for a rotation.
		ActivityController<ClinicDoctorInfoActivity> c = Robolectric.buildActivity(ClinicDoctorInfoActivity.class, doctorPage(0).getIntent()).setup();
		loaded(c.get());
		c.recreate();
		// Two days on gives ids 1010020 plus the slot index, so tags from the rebuilt pager begin
		// 101002.
		ClinicDoctorInfoActivity info = pickDay(loaded(c.get()), day(2));
		// doctor 101's schedule ids are 1010000 + 10 * days from today + slot index
		assertTrue(slot(info, "09:00").getTag().toString().startsWith("101002"));
	}
}
