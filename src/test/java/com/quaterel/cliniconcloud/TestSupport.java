package com.quaterel.cliniconcloud;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.quaterel.cliniconcloud.activity.AppLoad;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.base.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server for each test, places the device in Beijing and acts and waits as a user would. */
public abstract class TestSupport
{
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	protected BackendServer server;

	@Before
	public void startServer() throws Exception
	{
		server = BackendServer.start(0);
		System.setProperty("cliniconcloud.server", "http://127.0.0.1:" + server.port());
		place("39.9087", "116.4602", "北京市", "中国");
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	protected static void place(String lat, String lng, String city, String country)
	{
		System.setProperty("cliniconcloud.latitude", lat);
		System.setProperty("cliniconcloud.longitude", lng);
		System.setProperty("cliniconcloud.city", city);
		System.setProperty("cliniconcloud.country", country);
	}

	/** The replacement server's seed data. */
	static String seed() throws Exception
	{
		return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
	}

	/** Restarts the server on other seed data. */
	void reseed(String seed) throws Exception
	{
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.getBytes(StandardCharsets.UTF_8));
		server.stop();
		System.setProperty("cliniconcloud.seed", file.getPath());
		try
		{
			server = BackendServer.start(0);
		}
		finally
		{
			System.clearProperty("cliniconcloud.seed");
		}
		System.setProperty("cliniconcloud.server", "http://127.0.0.1:" + server.port());
	}

	/** Posts a form to a server endpoint, for state that other screens make. */
	JSONObject api(String path, String form) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream())
		{
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8"))
		{
			JSONObject r = new JSONObject(in.useDelimiter("\\A").next());
			assertEquals(r.toString(), 200, r.getInt("status"));
			return r;
		}
	}

	/** Books doctor 101's slot (days from today, index of his times) for user 1 through the server; returns the order. */
	JSONObject book(int day, int index) throws Exception
	{
		api("sms/booking", "phone=" + PHONE);
		return api("booking/create", "customerId=1&scheduleId=" + (1010000 + day * 10 + index) + "&phone=" + PHONE + "&name="
				+ URLEncoder.encode("张三", "UTF-8") + "&code=" + BackendServer.lastSmsCode(PHONE)).getJSONObject("data");
	}

	/** The date this many days from today, as the server writes it. */
	static String day(int offset)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Lets the main looper and the app's worker threads run (the clock moves 50 ms a turn) until cond holds. */
	public static void waitFor(Callable<Boolean> cond) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	public static void settle() throws Exception
	{
		for (int i = 0; i < 30; i++)
		{
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Starts the launcher, grants what it asks for as a user would, and returns it once it has opened the next screen. */
	static AppLoad launch() throws Exception
	{
		final AppLoad load = Robolectric.buildActivity(AppLoad.class).setup().get();
		if (shadowOf(load).getLastRequestedPermission() != null)
		{
			String[] asked = shadowOf(load).getLastRequestedPermission().requestedPermissions;
			assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
			shadowOf(load).getNextStartedActivity();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
			int[] granted = new int[asked.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			load.onRequestPermissionsResult(1234, asked, granted);
		}
		waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		return load;
	}

	/** The next activity that the given one asked for, which must be of this class. */
	public static Intent started(Activity from, Class<?> cls)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the next activity that the given one asked for, as the system would; the controller can bring it back to the front. */
	public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls)
	{
		return Robolectric.buildActivity(cls, started(from, cls)).setup();
	}

	public static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		return nextController(from, cls).get();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result of a finished child screen back to the screen that asked for it. */
	static void result(Activity parent, Activity child)
	{
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The view once the screen's loading page has given way to it. */
	@SuppressWarnings("unchecked")
	static <T extends View> T shown(Activity screen, int id) throws Exception
	{
		waitFor(() -> screen.findViewById(id) != null);
		return (T) screen.findViewById(id);
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text the view shows, "" while it is not on the screen. */
	static String text(Activity a, int id)
	{
		TextView view = (TextView) a.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	static void type(Activity a, int id, String text)
	{
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The home screen's menu row (0 log in or my account, 1 appointments … 6 settings). */
	static TextView menu(HomeActivity home, int row)
	{
		return (TextView) ((ViewGroup) home.findViewById(R.id.home_menu)).getChildAt(row);
	}

	/** The texts of view id in each row the list shows (the footer left out). */
	static List<String> rows(ListView lv, int id)
	{
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++)
		{
			texts.add(text(lv.getAdapter().getView(i, null, lv), id));
		}
		return texts;
	}

	static void click(ListView lv, int i)
	{
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** Scrolls the list to its last row, lets it come to rest and waits while it loads the next page. */
	static void scrollToEnd(ListView lv) throws Exception
	{
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		// The last row shows; a footer gone once every page is in has no height and may stay out of the layout.
		waitFor(() -> lv.getLastVisiblePosition() >= lv.getCount() - 1 - lv.getFooterViewsCount());
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> lv.findViewById(R.id.btn_checkmore) == null || lv.findViewById(R.id.btn_checkmore).getVisibility() != View.VISIBLE);
	}

	static GoogleMap googleMap(FragmentActivity a) throws Exception
	{
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		return map[0];
	}

	/** The text of the last SimpleHUD shown, or "" when none. */
	public static String hud()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(info.qualetro.simplehud.R.id.simplehud_message);
		return t == null ? "" : t.getText().toString();
	}

	public static String toast()
	{
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The texts a view and all it holds show, in order (hidden and empty ones left out). */
	static List<String> texts(View v)
	{
		List<String> out = new ArrayList<String>();
		texts(v, out);
		return out;
	}

	private static void texts(View v, List<String> out)
	{
		if (v.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (v instanceof TextView && ((TextView) v).length() > 0)
		{
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The texts of the dialog on top, which must be on show. */
	static List<String> dialogTexts()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog on show", d != null && d.isShowing());
		return texts(d.getWindow().getDecorView());
	}

	/** Taps the button with this label in the dialog on top. */
	static void press(String label)
	{
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
		{
			if (v instanceof Button && v.getVisibility() == View.VISIBLE && label.equals(((Button) v).getText().toString()))
			{
				v.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + dialogTexts());
	}

	public static boolean loggedIn()
	{
		return MyApplication.getApplication().getUserInfo() != null;
	}

	static LoginActivity submit(LoginActivity login, String phone, String password)
	{
		type(login, R.id.login_text_name, phone);
		type(login, R.id.login_text_pwd, password);
		login.findViewById(R.id.login_text_submit).performClick();
		return login;
	}

	/** Logs user 1 in on this login screen, as a user types it. */
	protected static void login(LoginActivity login) throws Exception
	{
		submit(login, PHONE, PASSWORD);
		// the chat login finishes on a worker thread
		waitFor(() -> loggedIn() && "cust1".equals(com.easemob.chat.EMChatManager.getInstance().getCurrentUser()));
	}

	protected static void login() throws Exception
	{
		login(open(LoginActivity.class, new Intent()));
	}

	/** Logs user 1 in through the home screen's first menu row. */
	protected static HomeActivity loginAtHome(HomeActivity home) throws Exception
	{
		menu(home, 0).performClick();
		login(next(home, LoginActivity.class));
		return home;
	}

	/** A HUD still on show and a running countdown belong to this test's windows: they end with it. */
	@After
	public void closeHud()
	{
		info.qualetro.simplehud.SimpleHUD.dismiss();
		// a resend countdown would go on ticking into the next test's main looper
		for (Thread countdown : MyApplication.getApplication().getTaskMap().values())
		{
			countdown.interrupt();
		}
	}

	/** The device has no position fix: the location stand-ins report none. */
	protected static void noFix()
	{
		for (String key : new String[] {"latitude", "longitude", "city", "country"})
		{
			System.clearProperty("cliniconcloud." + key);
		}
	}

	/** On a home screen without a position fix: picks the place 中关村 from the suggestions, then types the search text. */
	static void pickZhongguancunAndType(HomeActivity home, String search) throws Exception
	{
		type(home, R.id.home_search, "中关村");
		settle();
		ListView suggestions = (ListView) home.findViewById(R.id.home_poi_list);
		click(suggestions, 0);
		type(home, R.id.home_search, search);
	}
}
