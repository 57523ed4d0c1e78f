/*
 * Robolectric tests of the app's start through the AppLoad launcher: the permission grant, the
 * home screen with adverts and place, the international flag taken from the placed country,
 * restoring or clearing a saved login, and the advert screen on the next start.
 */
package com.quaterel.cliniconcloud;

import com.quaterel.cliniconcloud.activity.AdvertLoadActivity;
import com.quaterel.cliniconcloud.activity.AppLoad;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.SHAUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport
{
	/**
	 * Fills the app config as a stored login would look; on launch the app logs in with it,
	 * storing the password as its SHA-256 hash.
	 */
	static void saveLogin(String password) throws Exception
	{
		MyApplication.getmAppConfig().saveBoolean("isLogin", true);
		MyApplication.getmAppConfig().saveInt("loginType", 0);
		MyApplication.getmAppConfig().saveString("username", PHONE);
		MyApplication.getmAppConfig().saveString("password", SHAUtils.eccryptSHA256(password));
	}

	@Test
	public void startsAsksForPermissionsAndOpensHomeWithAdverts() throws Exception
	{
		AppLoad load = launch();
		assertFalse(MyApplication.getApplication().isInternational());
		final HomeActivity home = next(load, HomeActivity.class);
		// A saved advertId means the adverts have been fetched from the server.
		waitFor(() -> MyApplication.getmAppConfig().getInt("advertId", -1) != -1);
		assertEquals("北京市", MyApplication.getApplication().getMyPoi().getCity());
		assertEquals(home.getString(R.string.login), menu(home, 0).getText().toString());
	}

	@Test
	public void countryOutsideChinaIsInternational() throws Exception
	{
		// Overrides the Beijing place that TestSupport sets before each test, and must come before
		// launch.
		place("35.68", "139.76", "Tokyo", "Japan");
		launch();
		assertTrue(MyApplication.getApplication().isInternational());
	}

	@Test
	public void savedLoginIsRestored() throws Exception
	{
		saveLogin(PASSWORD);
		launch();
		waitFor(() -> loggedIn());
		assertEquals(1L, MyApplication.getApplication().getUserInfo().getId());
	}

	@Test
	public void savedLoginWithWrongPasswordIsCleared() throws Exception
	{
		// The server refuses this password, so the launcher clears isLogin and shows the
		// wrong-password toast.
		saveLogin("000000");
		launch();
		waitFor(() -> !MyApplication.getmAppConfig().getBoolean("isLogin", true));
		assertNull(MyApplication.getApplication().getUserInfo());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errcode_wrong_password), toast());
	}

	@Test
	public void advertSeenOnceShowsAtNextStartAndSkipOpensHome() throws Exception
	{
		next(launch(), HomeActivity.class);
		waitFor(() -> MyApplication.getmAppConfig().getInt("advertId", -1) != -1);
		// The advertId saved on the first start makes the second launch show the advert screen.
		AdvertLoadActivity advert = next(launch(), AdvertLoadActivity.class);
		assertNotNull(advert.findViewById(R.id.bg_advert_load).getBackground());
		advert.findViewById(R.id.bg_advert_load_text).performClick();
		// Runs what the skip tap posted to the main looper, so the home screen is started.
		shadowOf(advert.getMainLooper()).idle();
		next(advert, HomeActivity.class);
		assertTrue(advert.isFinishing());
	}
}
