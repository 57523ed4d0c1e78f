/*
 * Runs the startup screen: asks for runtime permissions, waits for a location fix, picks the
 * server root from the reported country, then moves on and may log in again in the background.
 * initData calls checkPermissions, which either asks for permissions or goes straight to
 * startBaiDuLocation. The location listener calls appLogic after the first fix that has an
 * address. appLogic waits two seconds, leaves for the home or advert screen and, if a login flag
 * is saved, posts saved credentials through login. The server root must be set before login builds
 * its URL, so this order matters.
 */
package com.quaterel.cliniconcloud.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AppLoad extends BaseActivity
{
	private static final String TAG = "APPLOAD";
	private LocationClient mLocClient;
	private MyLocationListenner myListener;
	/**
	 * Tags the permission request so onRequestPermissionsResult can pick out its own answer from
	 * other requests.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_app_loading);
		MobclickAgent.openActivityDurationTrack(true);
	}

	@Override
	protected void initListener()
	{
	}

	/**
	 * Builds a JSON string with "mac" and "device_id". It returns null if any step throws, for
	 * example a missing system service.
	 */
	@SuppressWarnings("unused")
	public static String getDeviceInfo(Context context)
	{
		try
		{
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// Falls back in order: telephony device id, then the Wi-Fi MAC, then
			// Settings.Secure.ANDROID_ID.
			if (TextUtils.isEmpty(device_id))
				device_id = mac;

			if (TextUtils.isEmpty(device_id))
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			json.put("device_id", device_id);
			return json.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void initData()
	{
		checkPermissions();
	}

	private void checkPermissions()
	{
		List<String> permissionList = new ArrayList<String>();
		addPermission(permissionList, Manifest.permission.ACCESS_FINE_LOCATION);
		addPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		addPermission(permissionList, Manifest.permission.CALL_PHONE);
		addPermission(permissionList, Manifest.permission.CAMERA);
		addPermission(permissionList, Manifest.permission.SEND_SMS);
		addPermission(permissionList, Manifest.permission.READ_CONTACTS);
		addPermission(permissionList, Manifest.permission.RECORD_AUDIO);
		// The list holds only permissions not yet granted. If all seven are already granted, no
		// dialog appears and location starts at once.
		if (permissionList.size() > 0)
		{
			ActivityCompat.requestPermissions(AppLoad.this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
		}
		else
		{
			startBaiDuLocation();
		}
	}

	/**
	 * Adds a permission to the list only when it is not granted yet.
	 */
	private void addPermission(List<String> permissionList, String permission)
	{
		if (ContextCompat.checkSelfPermission(AppLoad.this, permission) != PackageManager.PERMISSION_GRANTED)
		{
			permissionList.add(permission);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// Location starts whatever the user chose, so a denied permission does not stop
			// startup.
			case REQUEST_CODE_ASK_PERMISSIONS:
				startBaiDuLocation();
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(AppLoad.this).setMessage(message).setPositiveButton("确定", okListener).setNegativeButton("取消", null).create().show();
	}

	private void appLogic()
	{
		// The two-second delay runs on a Handler made here on the main thread.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The screen switch and finish happen before the login request, so the request
				// runs after this activity has finished.
				toHome();
				// Auto-login happens only when "isLogin" was saved as true; otherwise the app
				// opens without a session.
				boolean isLogin = MyApplication.getmAppConfig().getBoolean("isLogin", false);
				if (isLogin)
				{
					// Restores the cached UserInfo first, so a user object exists before the
					// server answers.
					Object obj = CommonUtil.loadUserData(AppLoad.this);
					if (obj != null)
					{
						MyApplication.getApplication().setUserInfo((UserInfo) obj);
					}

					RequestParams params = new MyRequestParams();
					// A loginType of 0 means username and password login. Any other value is sent
					// as the third-party type along with the stored openId.
					int loginType = MyApplication.getmAppConfig().getInt("loginType", 0);
					String url = "";
					if (loginType == 0)
					{
						String username = MyApplication.getmAppConfig().getString("username", "");
						String password = MyApplication.getmAppConfig().getString("password", "");
						params.put("userName", username);
						params.put("password", password);
						url = API.getInstance().URL_USER_LOGIN;
					}
					else
					{
						String openId = MyApplication.getmAppConfig().getString("openId", "");
						params.put("openId", openId);
						params.put("thirdParyType", loginType);
						params.put("nickName", "");
						params.put("headUrl", "");
						url = API.getInstance().URL_USER_THIRDPART_LOGIN;
					}
					login(params, url);
				}
			}
		}, 2000);
	}

	private void login(final RequestParams params, final String url)
	{
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Waits up to 15000 ms to connect, and a ConnectTimeoutException gets its own toast below.
		httpClient.setConnectTimeout(15000);
		httpClient.post(url, params, new JsonHttpResponseHandler()
		{
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				// If the status check fails, the saved login is cleared and a refresh broadcast
				// goes out, so other screens show a logged-out user.
				if (!CommonUtil.checkStatus(response))
				{
					Toast.makeText(AppLoad.this, ErrorCode.getErrorName(response.optInt("status"), AppLoad.this), Toast.LENGTH_SHORT).show();
					MyApplication.getmAppConfig().saveBoolean("isLogin", false);
					MyApplication.getApplication().setUserInfo(null);
					Intent intent = new Intent();
					intent.setAction("BROADCAST_REFRESH_USER");
					AppLoad.this.sendBroadcast(intent);
				}
				else
				{
					// On success the user is rebuilt from the response by createUserAndLoginIM,
					// and the same refresh broadcast is sent.
					MyApplication.getApplication().setUserInfo(CommonUtil.createUserAndLoginIM(AppLoad.this, response));
					Intent intent = new Intent();
					intent.setAction("BROADCAST_REFRESH_USER");
					AppLoad.this.sendBroadcast(intent);
					super.onSuccess(statusCode, headers, response);
				}
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				StringBuffer sb = new StringBuffer();
				// The failure is sorted by the exception text: a connection timeout gets its own
				// message, and any other failure gets a general load-failure message.
				if (throwable.toString().indexOf("ConnectTimeoutException") != -1)
				{
					sb.append(getString(R.string.Network_connection_timeout));
				}
				else
				{
					sb.append(getString(R.string.Network_load_failure));
				}
				Toast.makeText(AppLoad.this, sb.toString(), Toast.LENGTH_SHORT).show();
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
			{
			}
		});
	}

	private void toHome()
	{
		// An advertId of -1, the default when none is stored, goes straight to HomeActivity. Any
		// stored id first shows AdvertLoadActivity.
		int advertId = MyApplication.getmAppConfig().getInt("advertId", -1);
		Intent intent;
		if (advertId == -1)
		{
			intent = new Intent(this, HomeActivity.class);
		}
		else
		{
			intent = new Intent(this, AdvertLoadActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void startBaiDuLocation()
	{
		myListener = new MyLocationListenner();
		mLocClient = new LocationClient(AppLoad.this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 2000 ms with addresses turned on. Fixes without an address are
		// skipped, so this repeats until one has an address.
		option.setScanSpan(2000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		LogUtil.e(TAG, "开始定位");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LogUtil.e(TAG, "onDestroy...");
	}

	public class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Skips a fix that has no address, city and street, and waits for the next periodic
			// fix instead.
			if (location.getAddrStr() == null && location.getCity() == null && location.getStreet() == null)
				return;

			LogUtil.e(TAG, "Baidu CountryCode = " + location.getCountryCode());
			LogUtil.e(TAG, "Baidu Country = " + location.getCountry());

			// Only a country name equal to "中国" selects the domestic server. Any other country,
			// including null, selects the international server.
			if ("中国".equals(location.getCountry()))
			{
				MyApplication.getApplication().setIsInternational(false);
				API.SERVER_URL_ROOT = "http://www.i-dental.me";
			}
			else
			{
				MyApplication.getApplication().setIsInternational(true);
				API.SERVER_URL_ROOT = "http://cliniconcloud.co";
			}

			// Stops the client and unregisters the listener so later fixes do not reach this
			// handler.
			if (mLocClient != null && mLocClient.isStarted())
			{
				mLocClient.stop();
				mLocClient.unRegisterLocationListener(myListener);
			}
			// Startup continues only from here, after the server root has been set.
			appLogic();
		}
	}
}
