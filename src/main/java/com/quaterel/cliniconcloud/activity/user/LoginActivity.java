/*
 * Collects an identity and sends it to the server through one login method. The phone path checks
 * both fields and hashes the password first. The third-party path waits for the ShareSDK platform
 * callback and sends that account's id and profile. On an OK status, login builds the user, stores
 * what is needed to repeat this login, broadcasts the change and closes. Every failure is shown
 * with SimpleHUD.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.SHAUtils;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Log in with phone and password (sent as its SHA-256 hash, as registration stores it) or with a
 * QQ, WeChat or Weibo account. On success the login is kept in the config for AppLoad's
 * auto-login, the user is set, BROADCAST_REFRESH_USER is sent and the screen closes.
 */
public class LoginActivity extends BaseSwipeBackActivity
{
	/**
	 * Filled in initView and read by phoneLogin.
	 */
	EditText nameText, pwdText;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_login);
		ViewUtil.setHead(this, getString(R.string.login));
		ViewUtil.setBackBtn(this);
		nameText = (EditText) findViewById(R.id.login_text_name);
		pwdText = (EditText) findViewById(R.id.login_text_pwd);
	}

	@Override
	protected void initListener()
	{
		ViewUtil.colseSoftInput(this, R.id.login_main_layout);
		ViewUtil.setEditTextDeleteListener(this, R.id.login_text_name, R.id.login_text_name_cancel);
		ViewUtil.setShowPwdTextListener(this, R.id.login_text_pwd, R.id.login_text_name_visible);
		// All six buttons share onClick, which dispatches on the view id.
		int[] ids = {R.id.login_text_submit, R.id.login_text_register, R.id.login_text_findpwd, R.id.login_qq, R.id.login_wechat, R.id.login_weibo};
		for (int id : ids)
		{
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void initData()
	{
	}

	@Override
	public void onClick(View v)
	{
		// The soft keyboard is closed on every click, before any screen or HUD is shown.
		ViewUtil.colseSoftInput(this, v);
		switch (v.getId())
		{
			case R.id.login_text_submit:
				phoneLogin();
				break;
			case R.id.login_text_register:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case R.id.login_text_findpwd:
				startActivity(new Intent(this, FindPwdPhoneActivity.class));
				break;
			case R.id.login_qq:
				thirdLogin("QQ", 1);
				break;
			case R.id.login_wechat:
				thirdLogin("Wechat", 2);
				break;
			case R.id.login_weibo:
				thirdLogin("SinaWeibo", 3);
				break;
		}
	}

	private void phoneLogin()
	{
		String phone = nameText.getText().toString().trim();
		// The password is not trimmed, unlike the phone, so leading and trailing spaces count as
		// part of it.
		String pwd = pwdText.getText().toString();
		if ("".equals(phone))
		{
			SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_can_not_be_empty));
			return;
		}
		if ("".equals(pwd))
		{
			SimpleHUD.showInfoMessage(this, getString(R.string.password_cannot_be_empty));
			return;
		}
		try
		{
			// The plain password is replaced by its hash, so both the request and the stored
			// config hold only the hash.
			pwd = SHAUtils.eccryptSHA256(pwd);
		}
		catch (NoSuchAlgorithmException e)
		{
			// If SHA-256 is unavailable, a message is shown and no request is sent.
			SimpleHUD.showInfoMessage(this, getString(R.string.password_mistake));
			return;
		}
		RequestParams params = new MyRequestParams();
		params.put("userName", phone);
		params.put("password", pwd);
		// loginType 0 marks a phone login, so login stores the phone and the hash.
		login(API.getInstance().URL_USER_LOGIN, params, 0, phone, pwd);
	}

	/**
	 * type is the thirdParyType sent to the server and kept as loginType: 1 QQ, 2 WeChat, 3 Weibo.
	 * The SDK may answer on another thread, so the answers are handled on the UI thread.
	 */
	private void thirdLogin(String platformName, final int type)
	{
		Platform platform = ShareSDK.getPlatform(platformName);
		// The listener must be set before showUser, which starts the platform's authorisation and
		// reports back through it.
		platform.setPlatformActionListener(new PlatformActionListener()
		{
			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> res)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The platform's user id is both the openId sent to the server and the
						// account that login saves.
						String openId = platform.getDb().getUserId();
						RequestParams params = new MyRequestParams();
						params.put("openId", openId);
						params.put("thirdParyType", type);
						params.put("nickName", platform.getDb().getUserName());
						params.put("headUrl", platform.getDb().getUserIcon());
						// No password exists for this path, so null is passed and only the openId
						// is stored.
						login(API.getInstance().URL_USER_THIRDPART_LOGIN, params, type, openId, null);
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable t)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						SimpleHUD.showInfoMessage(LoginActivity.this, getString(R.string.third_login_failed));
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action)
			{
			}
		});
		platform.showUser(null);
	}

	/**
	 * account is the phone (loginType 0, with the hashed password) or the openId, as AppLoad sends
	 * them again at the next start.
	 */
	private void login(String url, RequestParams params, final int loginType, final String account, final String password)
	{
		// The loading HUD stays up until the answer either dismisses it or replaces it with a
		// message.
		SimpleHUD.showLoadingMessage(this, getString(R.string.logging_in), false);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(15 * 1000);
		httpClient.post(url, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				if (!CommonUtil.checkStatus(response))
				{
					// A non-OK status is turned into a readable error by its status code, which
					// replaces the loading HUD.
					SimpleHUD.showInfoMessage(LoginActivity.this, ErrorCode.getErrorName(response.optInt("status"), LoginActivity.this));
					return;
				}
				SimpleHUD.dismiss();
				UserInfo user = CommonUtil.createUserAndLoginIM(LoginActivity.this, response);
				MyApplication.getApplication().setUserInfo(user);
				// The type is stored so that the next start knows whether to read username and
				// password or openId.
				MyApplication.getmAppConfig().saveInt("loginType", loginType);
				if (loginType == 0)
				{
					MyApplication.getmAppConfig().saveString("username", account);
					MyApplication.getmAppConfig().saveString("password", password);
				}
				else
				{
					MyApplication.getmAppConfig().saveString("openId", account);
				}
				// HomeActivity listens for this action to relabel its first menu row.
				sendBroadcast(new Intent("BROADCAST_REFRESH_USER"));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				// Called when the server answers with a JSON error body.
				SimpleHUD.showInfoMessage(LoginActivity.this, getString(R.string.login_failed));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// Called when the answer is not JSON or there is no response at all; it shows the
				// same message as the JSON failure.
				SimpleHUD.showInfoMessage(LoginActivity.this, getString(R.string.login_failed));
			}
		});
	}
}
