package com.quaterel.cliniconcloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quaterel.cliniconcloud.base.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server for each test, places the device in Beijing and waits as a user would. */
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

	/** Starts the next activity that the given one asked for, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue(intent.getComponent().getClassName(), cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	public static boolean loggedIn()
	{
		return MyApplication.getApplication().getUserInfo() != null;
	}

	/** Logs user 1 in through LoginActivity, as a user types it. */
	protected static void login() throws Exception
	{
		android.app.Activity a = open(com.quaterel.cliniconcloud.activity.user.LoginActivity.class, new Intent());
		((TextView) a.findViewById(R.id.login_text_name)).setText(PHONE);
		((TextView) a.findViewById(R.id.login_text_pwd)).setText(PASSWORD);
		a.findViewById(R.id.login_text_submit).performClick();
		// the chat login finishes on a worker thread
		waitFor(() -> loggedIn() && "cust1".equals(com.easemob.chat.EMChatManager.getInstance().getCurrentUser()));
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
}
