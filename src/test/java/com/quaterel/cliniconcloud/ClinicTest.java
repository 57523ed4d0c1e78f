/*
 * Tests the clinic side of the app under Robolectric: choosing a search place on the home screen
 * and the Baidu or Google pickers, search paging and sorting, empty and error pages, results on
 * both maps, clinic details, favourites, sharing, comments, photos and navigation. The device
 * position is set with place() and removed by clearing the "cliniconcloud.latitude" system
 * property, which stands for no fix. Static helpers chain: home() waits for a position, search()
 * opens the result list and waits until its loading page is gone, and open() taps a named row and
 * waits for the details. Shared state is read and set on the MyApplication singleton.
 */
package com.quaterel.cliniconcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.quaterel.cliniconcloud.activity.clinic.ClinicCommentActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicInfoActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationGoogleMapActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNearByGoogleMapActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNearbyMapActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicPhotoActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicSearchListActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorListActivity;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.activity.home.LocationGoogleMapActivity;
import com.quaterel.cliniconcloud.activity.home.LocationMapActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.adapter.SearchLoadViewFactory;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyPoi;
import com.quaterel.cliniconcloud.easemob.chatui.activity.ChatActivity;
import com.quaterel.cliniconcloud.service.FetchAddressIntentService;
import com.shizhefei.mvc.ILoadViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import in.srain.cube.views.ptr.PtrFrameLayout;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClinicTest extends TestSupport
{
	/**
	 * The application object holds the device position, the search place, the result list and the
	 * user info that these tests read or reset.
	 */
	static MyApplication app()
	{
		return MyApplication.getApplication();
	}

	/** The home screen, reached from the launcher, once the device position is known. */
	static ActivityController<HomeActivity> home() throws Exception
	{
		// The home screen is reached from the launcher and returned only once a device position is
		// stored.
		ActivityController<HomeActivity> home = nextController(launch(), HomeActivity.class);
		waitFor(() -> app().getMyPoi().getLatLng() != null);
		return home;
	}

	static ClinicSearchListActivity search(HomeActivity home) throws Exception
	{
		home.findViewById(R.id.home_clinic_search).performClick();
		ClinicSearchListActivity list = next(home, ClinicSearchListActivity.class);
		loaded(list);
		return list;
	}

	/** Waits until the screen's loading page has gone. */
	static void loaded(final Activity a) throws Exception
	{
		// Waits until textView1 no longer shows the loading text, whether the page then shows
		// results, no data or an error.
		final String loading = a.getString(R.string.loading);
		waitFor(() -> !loading.equals(text(a, R.id.textView1)));
	}

	static ListView listView(Activity a)
	{
		return (ListView) a.findViewById(R.id.clinic_search_listView);
	}

	static List<String> names(Activity list)
	{
		return rows(listView(list), R.id.item_clinic_search_name);
	}

	/** Taps the result row of this clinic and waits for its details. */
	static ActivityController<ClinicInfoActivity> open(ClinicSearchListActivity list, String name) throws Exception
	{
		// The name must be one of the shown rows, since its index picks the row to tap.
		click(listView(list), names(list).indexOf(name));
		final ActivityController<ClinicInfoActivity> c = nextController(list, ClinicInfoActivity.class);
		// Details load asynchronously, so the title is awaited before the controller is returned.
		waitFor(() -> name.equals(text(c.get(), R.id.clinic_info_title_name)));
		return c;
	}

	/** Runs the address lookup the picker asked for, as the system would run its service. */
	static void lookUpAddress(Activity picker)
	{
		// Skips the other started services until the address lookup; the picker must have started
		// it, or the queue runs out and getNextStartedService returns null.
		Intent intent;
		do
		{
			intent = shadowOf(picker).getNextStartedService();
		}
		while (!FetchAddressIntentService.class.getName().equals(intent.getComponent().getClassName()));
		Robolectric.buildService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
	}

	/** Restarts the server with 12 more clinics near the device in Beijing: 14 results, two pages. */
	void moreClinics() throws Exception
	{
		// Copies clinic 0 twelve times with ids 50 to 61, latitudes 39.91 to 40.02 and appointment
		// counts 40 to 51; with the two seeded clinics that makes 14.
		JSONObject seed = new JSONObject(seed());
		JSONArray clinics = seed.getJSONArray("clinics");
		for (int i = 0; i < 12; i++)
		{
			clinics.put(new JSONObject(clinics.getJSONObject(0).toString()).put("id", 50 + i).put("institutionsName", "社区口腔" + i)
					.put("latitude", 39.91 + i * 0.01).put("appointmentNum", 40 + i));
		}
		// Restarts the server on the new seed.
		reseed(seed.toString());
	}

	@Test
	public void placeSuggestionsOnHomeSetTheSearchPlace() throws Exception
	{
		HomeActivity home = home().get();
		ListView suggestions = (ListView) home.findViewById(R.id.home_poi_list);
		// 外滩 yields no suggestion, so the list stays GONE; 中关村 yields exactly one.
		type(home, R.id.home_search, "外滩");
		settle();
		assertEquals(View.GONE, suggestions.getVisibility());
		type(home, R.id.home_search, "中关村");
		settle();
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals(Arrays.asList("北京市海淀区中关村"), rows(suggestions, R.id.poi_address));
		// Picking the suggestion sets the home place and moves the search centre, so the clinic
		// nearer 中关村 comes first.
		click(suggestions, 0);
		assertEquals("中关村", text(home, R.id.home_place));
		assertEquals(Arrays.asList("燕园口腔医院", "京华口腔诊所"), names(search(home)));
	}

	@Test
	public void pickPlaceOnBaiduMap() throws Exception
	{
		ActivityController<HomeActivity> c = home();
		HomeActivity home = c.get();
		assertEquals("中国北京市", text(home, R.id.home_place));
		home.findViewById(R.id.home_place).performClick();
		LocationMapActivity picker = next(home, LocationMapActivity.class);
		assertEquals("中国北京市", text(picker, R.id.location_map_select_address));
		BaiduMap map = ((MapView) picker.findViewById(R.id.bmapView)).getMap();
		// A point of interest at sea has no usable address, so the picker shows the hud and keeps
		// its old address.
		map.performMapPoiClick(new MapPoi("东海", new LatLng(31.0, 122.5)));
		settle();
		assertEquals("无效的地址,请重新选择", hud());
		// A Shanghai fix is set, so my-location recentres on it.
		place("31.2354", "121.5055", "上海市", "中国");
		picker.findViewById(R.id.location_map_my_location).performClick();
		settle();
		assertEquals("中国上海市", text(picker, R.id.location_map_select_address));
		map.performMapPoiClick(new MapPoi("外滩", new LatLng(31.2410, 121.4900)));
		settle();
		assertEquals("上海市黄浦区中山东一路", text(picker, R.id.location_map_select_address));
		// Tapping the address confirms it and finishes the picker; the home screen shows the place
		// after it resumes.
		picker.findViewById(R.id.location_map_select_address).performClick();
		assertTrue(picker.isFinishing());
		c.pause().resume();
		assertEquals("上海市黄浦区中山东一路", text(home, R.id.home_place));
		assertEquals("上海市", app().getSearchPoi().getCity());
		assertEquals(Arrays.asList("浦江口腔诊所"), names(search(home)));
	}

	@Test
	public void pickPlaceOnGoogleMap() throws Exception
	{
		// With this place the home screen opens the Google picker, while with the default place it
		// opens the Baidu one.
		place("35.6812", "139.7671", "Tokyo", "Japan");
		ActivityController<HomeActivity> c = home();
		HomeActivity home = c.get();
		home.findViewById(R.id.home_place).performClick();
		LocationGoogleMapActivity picker = next(home, LocationGoogleMapActivity.class);
		// A map tap asks for an address lookup, run here by hand, and the address appears once it
		// finishes.
		googleMap(picker).performMapClick(new com.google.android.gms.maps.model.LatLng(35.6812, 139.7671));
		lookUpAddress(picker);
		waitFor(() -> "東京都千代田区丸の内1丁目".equals(text(picker, R.id.location_map_select_address)));
		picker.findViewById(R.id.location_map_select_address).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("Tokyo", app().getSearchPoi().getCity());
		c.pause().resume();
		assertEquals("東京都千代田区丸の内1丁目", text(home, R.id.home_place));
		// Opened again: select has no lookup of this visit to keep, and my location waits for a fix.
		home.findViewById(R.id.home_place).performClick();
		LocationGoogleMapActivity again = next(home, LocationGoogleMapActivity.class);
		// No lookup ran in this visit, so select does not finish; without a fix my-location starts
		// no lookup service.
		googleMap(again);
		again.findViewById(R.id.location_map_select_address).performClick();
		assertFalse(again.isFinishing());
		System.clearProperty("cliniconcloud.latitude");
		again.findViewById(R.id.location_map_my_location).performClick();
		assertNull(shadowOf(again).getNextStartedService());
	}

	@Test
	public void googlePickerWithoutAnAddressKeepsNothing() throws Exception
	{
		place("35.6812", "139.7671", "Tokyo", "Japan");
		HomeActivity home = home().get();
		home.findViewById(R.id.home_place).performClick();
		LocationGoogleMapActivity picker = next(home, LocationGoogleMapActivity.class);
		// The lookup for (0, 0) fails: a toast, an empty address, select does nothing, and no
		// search place is stored.
		googleMap(picker).performMapClick(new com.google.android.gms.maps.model.LatLng(0, 0));
		lookUpAddress(picker);
		waitFor(() -> "Get address failure, retry".equals(toast()));
		assertEquals("", text(picker, R.id.location_map_select_address));
		picker.findViewById(R.id.location_map_select_address).performClick();
		assertFalse(picker.isFinishing());
		assertNull(app().getSearchPoi());
	}

	@Test
	public void searchPagesAndFilterReloadsFirstPage() throws Exception
	{
		// The first page shows 10 of the 14 clinics; scrolling to the end loads the last 4 and
		// hides the more button, and a second scroll adds none.
		moreClinics();
		ClinicSearchListActivity list = search(home().get());
		ListView lv = listView(list);
		assertEquals(10, names(list).size());
		assertEquals("京华口腔诊所", names(list).get(0));
		assertEquals("0.00km", rows(lv, R.id.item_clinic_search_range).get(0));
		assertEquals("北京市朝阳区建国路88号", rows(lv, R.id.item_clinic_search_address).get(0));
		scrollToEnd(lv);
		assertEquals(14, names(list).size());
		assertEquals(View.GONE, list.findViewById(R.id.btn_checkmore).getVisibility());
		scrollToEnd(lv);
		assertEquals(14, names(list).size());
		ViewGroup top = (ViewGroup) list.findViewById(R.id.pop_clinic_search_layout_top);
		// Tab 1 of the top bar opens the sort choices; choice 0 is 预约最多.
		top.getChildAt(1).performClick();
		ViewGroup sorts = (ViewGroup) ((ViewGroup) list.findViewById(R.id.pop_clinic_search_layout_center)).getChildAt(1);
		sorts.getChildAt(0).performClick();
		waitFor(() -> "燕园口腔医院".equals(names(list).get(0)));
		assertEquals("预约最多", ((TextView) ((ViewGroup) ((ViewGroup) top.getChildAt(1)).getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals(10, names(list).size());
		// Sorting reloads page one: the clinic with the most bookings, then 社区口腔11 with 51.
		assertEquals(Arrays.asList("燕园口腔医院", "社区口腔11"), names(list).subList(0, 2));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.btn_checkmore).getVisibility());
	}

	@Test
	public void emptyResultAndServerErrorPages() throws Exception
	{
		HomeActivity home = home().get();
		((EditText) home.findViewById(R.id.home_search)).setText("不存在的诊所");
		ClinicSearchListActivity list = search(home);
		assertNull(listView(list));
		assertEquals(R.drawable.search_no_data, shadowOf(list.findViewById(R.id.textView1).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, list.findViewById(R.id.button1).getVisibility());
		((EditText) home.findViewById(R.id.home_search)).setText("");
		// The port is kept so the server can restart where the app expects it; the retry button
		// then loads the list.
		int port = server.port();
		server.stop();
		list = search(home);
		assertEquals(list.getString(R.string.Network_load_failure), text(list, R.id.textView1));
		assertEquals(list.getString(R.string.retry), text(list, R.id.button1));
		server = BackendServer.start(port);
		list.findViewById(R.id.button1).performClick();
		loaded(list);
		assertEquals(Arrays.asList("京华口腔诊所", "燕园口腔医院"), names(list));
	}

	@Test
	public void resultsOnBaiduMapOpenAClinic() throws Exception
	{
		ClinicSearchListActivity list = search(home().get());
		list.findViewById(R.id.head_right).performClick();
		ClinicNearbyMapActivity mapScreen = next(list, ClinicNearbyMapActivity.class);
		BaiduMap map = ((MapView) mapScreen.findViewById(R.id.bmapView)).getMap();
		List<Marker> markers = map.getMarkers();
		// Three markers: marker 0 is the search place, whose info window opens nothing, and the
		// others are clinics.
		assertEquals(3, markers.size());
		map.performMarkerClick(markers.get(0));
		assertEquals("搜索目的地:\r\n中国北京市", ((TextView) map.getInfoWindowView()).getText().toString());
		map.getInfoWindowView().performClick();
		assertNull(shadowOf(mapScreen).getNextStartedActivity());
		map.performMarkerClick(markers.get(2));
		assertEquals("燕园口腔医院", ((TextView) map.getInfoWindowView()).getText().toString());
		map.getInfoWindowView().performClick();
		ClinicInfoActivity info = next(mapScreen, ClinicInfoActivity.class);
		waitFor(() -> "燕园口腔医院".equals(text(info, R.id.clinic_info_title_name)));
	}

	@Test
	public void resultsOnGoogleMapOpenAClinic() throws Exception
	{
		place("39.9087", "116.4602", "Beijing", "China");
		ClinicSearchListActivity list = search(home().get());
		list.findViewById(R.id.head_right).performClick();
		ClinicNearByGoogleMapActivity mapScreen = next(list, ClinicNearByGoogleMapActivity.class);
		GoogleMap map = googleMap(mapScreen);
		// Only the two clinics are marked; marker 1 opens the clinic with id 2.
		assertEquals(2, map.getMarkers().size());
		map.performMarkerClick(map.getMarkers().get(1));
		assertEquals("燕园口腔医院", ((TextView) map.getInfoWindowView().findViewById(R.id.title)).getText().toString());
		map.getInfoWindowView().performClick();
		assertEquals(2, started(mapScreen, ClinicInfoActivity.class).getIntExtra("id", -1));
	}

	@Test
	public void clinicDetailsWithOffersChatAndBooking() throws Exception
	{
		ClinicSearchListActivity list = search(home().get());
		ClinicInfoActivity info = open(list, "京华口腔诊所").get();
		assertEquals("北京市朝阳区建国路88号", text(info, R.id.clinic_info_title_address));
		assertEquals("50元/人", text(info, R.id.clinic_info_text_zf));
		assertEquals("查看全部9条评价", text(info, R.id.clinic_info_text_pl));
		// The details list shows 5 comments while the link counts all 9.
		assertEquals(5, ((ListView) info.findViewById(R.id.clinic_info_listView)).getCount());
		info.findViewById(R.id.clinic_info_title_youhui).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals(Arrays.asList("京华口腔 洗牙立减30元", "京华口腔 种植牙九折"),
				rows((ListView) pop.getContentView().findViewById(R.id.clinic_info_youhui_listView), R.id.clinic_discount_title));
		pop.getContentView().findViewById(R.id.clinic_info_popBtn).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.rl_canvers).getVisibility());
		info.findViewById(R.id.clinic_info_text_zxzx).performClick();
		// Chat requires login: a toast, then the login screen; after login the chat opens with the
		// clinic's account.
		assertEquals("用户未登陆", toast());
		login(next(info, LoginActivity.class));
		info.findViewById(R.id.clinic_info_text_zxzx).performClick();
		assertEquals("kf_jinghua", next(info, ChatActivity.class).getIntent().getStringExtra("userId"));
		info.findViewById(R.id.clinic_info_text_zxyy).performClick();
		Intent booking = started(info, ClinicDoctorListActivity.class);
		// The clinic id reaches the doctor list as the string "1".
		assertEquals("1", booking.getStringExtra("clinicId"));
		assertEquals("京华口腔诊所", booking.getStringExtra("clinicName"));
	}

	@Test
	public void clinicDetailsRefuseAMissingOrUnknownClinic() throws Exception
	{
		// No id gives the id error page; an unknown id gives not-found and a disabled booking
		// button.
		ClinicInfoActivity info = open(ClinicInfoActivity.class, new Intent());
		loaded(info);
		assertEquals(info.getString(R.string.clinic_id_exception), text(info, R.id.textView1));
		info = open(ClinicInfoActivity.class, new Intent().putExtra("id", 999));
		loaded(info);
		assertEquals(info.getString(R.string.errcode_not_found), text(info, R.id.textView1));
		assertFalse(info.findViewById(R.id.clinic_info_text_zxyy).isEnabled());
	}

	@Test
	public void favouriteAndUnfavouriteBehindTheLoginGuard() throws Exception
	{
		ClinicSearchListActivity list = search(home().get());
		ActivityController<ClinicInfoActivity> c = open(list, "京华口腔诊所");
		ClinicInfoActivity info = c.get();
		// Favouriting needs login; after login and resume the first tap adds the favourite.
		info.findViewById(R.id.favorite_layout).performClick();
		assertEquals(info.getString(R.string.users_are_not_login), hud());
		login(next(info, LoginActivity.class));
		c.pause().resume();
		info.findViewById(R.id.favorite_layout).performClick();
		waitFor(() -> info.getString(R.string.already_collect).equals(hud()));
		assertEquals(info.getString(R.string.cancel_favorite), text(info, R.id.tv_favorite));
		// A second details screen loads the favourite state and removes it; the first screen still
		// shows the old state, so its tap gets the not-yet-favourited reply.
		ClinicInfoActivity again = open(list, "京华口腔诊所").get();
		waitFor(() -> again.getString(R.string.cancel_favorite).equals(text(again, R.id.tv_favorite)));
		again.findViewById(R.id.favorite_layout).performClick();
		waitFor(() -> again.getString(R.string.cancel_collect).equals(hud()));
		assertEquals(again.getString(R.string.favorite), text(again, R.id.tv_favorite));
		info.findViewById(R.id.favorite_layout).performClick();
		waitFor(() -> "尚未收藏".equals(hud()));
	}

	@Test
	public void shareForPoints() throws Exception
	{
		ClinicSearchListActivity list = search(home().get());
		ActivityController<ClinicInfoActivity> c = open(list, "京华口腔诊所");
		ClinicInfoActivity info = c.get();
		info.findViewById(R.id.head_right).performClick();
		assertEquals(info.getString(R.string.users_are_not_login), hud());
		login(next(info, LoginActivity.class));
		c.pause().resume();
		// 分享数据获取失败 until the share text has come back from the server
		waitFor(() ->
		{
			info.findViewById(R.id.head_right).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("京华口腔诊所代金券", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(info.getString(R.string.cancel_share), hud());
		info.findViewById(R.id.head_right).performClick();
		// Sharing yields the success hud and raises the user's points to 1205.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(info.getString(R.string.share_success), hud());
		waitFor(() -> "1205".equals(app().getUserInfo().getIntegral()));
	}

	@Test
	public void commentsPage() throws Exception
	{
		ClinicInfoActivity info = open(search(home().get()), "京华口腔诊所").get();
		info.findViewById(R.id.clinic_layout6).performClick();
		ClinicCommentActivity comments = next(info, ClinicCommentActivity.class);
		loaded(comments);
		// The pull-to-refresh layout's content view is the comment list; all 9 comments show.
		ListView lv = (ListView) ((PtrFrameLayout) comments.findViewById(R.id.clinic_comment_pull_refresh_layout)).getContentView();
		List<String> names = rows(lv, R.id.clinic_info_list_name);
		assertEquals(9, names.size());
		assertEquals(Arrays.asList("阿强", "孙妈妈"), names.subList(0, 2));
	}

	@Test
	public void photos() throws Exception
	{
		ClinicInfoActivity info = open(search(home().get()), "京华口腔诊所").get();
		info.findViewById(R.id.clinic_info_image_layout).performClick();
		ClinicPhotoActivity photos = next(info, ClinicPhotoActivity.class);
		assertEquals("1/3", text(photos, R.id.head_center));
		ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
		// Moving to page 1 updates the counter to 2/3.
		pager.setCurrentItem(1);
		assertEquals("2/3", text(photos, R.id.head_center));
		// Child 0 of the pager is a laid-out page and not necessarily page 0; its scale range
		// settles at 1 to 5 once the image has loaded.
		final ImageViewTouch image = (ImageViewTouch) pager.getChildAt(0).findViewById(R.id.image);
		waitFor(() -> image.getMaxScale() == 5f);
		assertEquals(1f, image.getMinScale(), 0);
		// the strip tapped before the clinic has loaded
		ClinicPhotoActivity none = open(ClinicPhotoActivity.class, new Intent());
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_image_layout).getVisibility());
	}

	@Test
	public void navigationOnBaiduMap() throws Exception
	{
		ClinicInfoActivity info = open(search(home().get()), "燕园口腔医院").get();
		info.findViewById(R.id.clinic_info_title_address).performClick();
		ClinicNavigationActivity nav = next(info, ClinicNavigationActivity.class);
		BaiduMap map = ((MapView) nav.findViewById(R.id.bmapView)).getMap();
		// The marker is the clinic and the location data is the device fix.
		assertEquals("北京市海淀区中关村大街27号", map.getMarkers().get(0).getTitle());
		assertEquals(39.9834, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(39.9087, map.getLocationData().latitude, 1e-9);
		assertEquals(nav.getString(R.string.navigation), text(nav, R.id.head_right_text));
		// Without the Baidu Map app installed nothing starts and a hud says so; once it is
		// installed the route intent carries origin and destination.
		nav.findViewById(R.id.head_right_text).performClick();
		assertNull(shadowOf(nav).getNextStartedActivity());
		assertEquals(nav.getString(R.string.baidu_map_not_installed), hud());
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		shadowOf(nav.getPackageManager()).installPackage(baiduMap);
		nav.findViewById(R.id.head_right_text).performClick();
		Intent route = shadowOf(nav).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		assertEquals("latlng:39.9087,116.4602|name:中国北京市", route.getData().getQueryParameter("origin"));
		assertEquals("latlng:39.9834,116.3162|name:北京市海淀区中关村大街27号", route.getData().getQueryParameter("destination"));
		place("39.95", "116.40", "北京市", "中国");
		// The "Location" action follows the live fix, here the new 39.95.
		ClinicNavigationActivity live = open(ClinicNavigationActivity.class, new Intent(nav.getIntent()).setAction("Location"));
		settle();
		assertEquals(39.95, ((MapView) live.findViewById(R.id.bmapView)).getMap().getLocationData().latitude, 1e-9);
		// Without a fix the live screen waits; closed meanwhile, it looks no further.
		System.clearProperty("cliniconcloud.latitude");
		// With no fix the screen waits; once destroyed, a later fix is ignored and its map stays
		// without location data.
		ActivityController<ClinicNavigationActivity> waiting = Robolectric.buildActivity(ClinicNavigationActivity.class, live.getIntent()).setup();
		BaiduMap waitingMap = ((MapView) waiting.get().findViewById(R.id.bmapView)).getMap();
		settle();
		assertNull(waitingMap.getLocationData());
		waiting.pause().stop().destroy();
		place("39.95", "116.40", "北京市", "中国");
		settle();
		assertNull(waitingMap.getLocationData());
	}

	@Test
	public void navigationOnGoogleMap() throws Exception
	{
		place("39.9087", "116.4602", "Beijing", "China");
		ClinicInfoActivity info = open(search(home().get()), "燕园口腔医院").get();
		info.findViewById(R.id.clinic_info_title_address).performClick();
		ClinicNavigationGoogleMapActivity nav = next(info, ClinicNavigationGoogleMapActivity.class);
		GoogleMap map = googleMap(nav);
		assertEquals("北京市海淀区中关村大街27号", map.getMarkers().get(0).getTitle());
		nav.findViewById(R.id.head_right_text).performClick();
		assertEquals(nav.getString(R.string.google_map_not_installed), hud());
	}

	@Test
	public void searchWithoutAPositionFixKeepsTheSearchTextAndOpensWithoutExtras() throws Exception
	{
		// With no fix, the chosen place and the typed text still drive the search.
		noFix();
		HomeActivity home = open(HomeActivity.class, new Intent());
		pickZhongguancunAndType(home, "燕园");
		assertEquals(Arrays.asList("燕园口腔医院"), names(search(home)));

		// Opened with no extras and no search place: every clinic is listed.
		app().setSearchPoi(null);
		// No extras and no search place: every clinic is listed.
		ClinicSearchListActivity all = open(ClinicSearchListActivity.class, new Intent());
		loaded(all);
		assertTrue(names(all).contains("京华口腔诊所"));
	}

	@Test
	public void googleMapWithoutAResultListShowsNoClinics() throws Exception
	{
		app().setMyPoi(new MyPoi("中国北京市", 39.9087, 116.4602, "北京市"));
		// A null result list gives a map with no markers.
		app().setClinicSearchList(null);
		assertTrue(googleMap(open(ClinicNearByGoogleMapActivity.class, new Intent())).getMarkers().isEmpty());
	}

	@Test
	public void baiduPickerSkipsAFailedFixAndStopsLookingWhenClosed() throws Exception
	{
		HomeActivity home = home().get();
		home.findViewById(R.id.home_place).performClick();
		ActivityController<LocationMapActivity> c = nextController(home, LocationMapActivity.class);
		System.clearProperty("cliniconcloud.latitude");
		// A failed fix leaves the address as it was; after destroy a later fix is ignored too.
		c.get().findViewById(R.id.location_map_my_location).performClick();
		settle();
		assertEquals("中国北京市", text(c.get(), R.id.location_map_select_address));
		c.pause().stop().destroy();
		place("31.2354", "121.5055", "上海市", "中国");
		settle();
		assertEquals("中国北京市", text(c.get(), R.id.location_map_select_address));
	}

	@Test
	public void loadFailureWithoutACauseShowsItsMessage() throws Exception
	{
		ClinicSearchListActivity list = search(home().get());
		View content = list.findViewById(R.id.clinic_search_pull_refresh_list);
		// Both load page factories are checked: an IOException shows the load-failure toast, a
		// connect timeout shows the timeout text, and restore resets the page before the next
		// factory.
		for (ILoadViewFactory factory : new ILoadViewFactory[] { new SearchLoadViewFactory(), new MyLoadViewFactory() })
		{
			ILoadViewFactory.ILoadView page = factory.madeLoadView();
			page.init(content, null);
			page.tipFail(new IOException("Connection reset"));
			assertEquals(list.getString(R.string.Network_load_failure), toast());
			page.showFail(new ConnectTimeoutException());
			assertEquals(list.getString(R.string.Network_connection_timeout), text(list, R.id.textView1));
			page.restore();
		}
	}

	@Test
	public void suggestionFilterKeepsTheLatestSuggestions() throws Exception
	{
		HomeActivity home = home().get();
		ListView suggestions = (ListView) home.findViewById(R.id.home_poi_list);
		// The suggestion filter is taken from the adapter and run by hand after each typed query;
		// the list must end with the suggestions of the last text, 望京.
		Filter filter = ((Filterable) suggestions.getAdapter()).getFilter();
		type(home, R.id.home_search, "中关村");
		settle();
		filter.filter("中关村");
		settle();
		type(home, R.id.home_search, "望京");
		settle();
		filter.filter("望京");
		settle();
		assertEquals(Arrays.asList("北京市朝阳区望京"), rows(suggestions, R.id.poi_address));
	}
}
