/*
 * Lets the user enter an invitation code, reusing the user-info editing layout, and submit it
 * through the header's save text. update() sends the code together with the current user id as the
 * invited customer in a GET request. If the response passes CommonUtil.checkStatus, a toast is
 * shown and the screen closes. Server status errors show the message ErrorCode maps from "status",
 * and transport failures show a generic failure.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class InviteCodeActivity extends BaseSwipeBackActivity {
	
	TextView nameView;
	EditText valueText;
	
	@Override
	protected void initView() {
		// Reuses the user-info editing layout, which is why the view ids below carry the
		// update_userinfo prefix.
		setContentView(R.layout.activity_update_userinfo);
		ViewUtil.setHead(this, getString(R.string.invitation_code));
		ViewUtil.setBackBtn(this);
		ViewUtil.setRightText(this, getString(R.string.save), this);
		
		nameView = (TextView) findViewById(R.id.update_userinfo_text);
		valueText = (EditText) findViewById(R.id.update_userinfo_value);
		
	}

	@Override
	protected void initListener() {
		// The cancel control linked to the input is wired by ViewUtil; its exact behaviour lives
		// in that helper.
		ViewUtil.setEditTextDeleteListener(this, 
				R.id.update_userinfo_value, 
				R.id.update_userinfo_name_cancel);
	
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right_text:
			update();
			break;
		default:
			break;
		}
	}
	
	public void update(){
		String value = valueText.getText().toString();
		// The text is compared without trimming, so a code made only of spaces passes this check
		// and is sent.
		if ("".equals(value)) {
			SimpleHUD.showInfoMessage(this, getString(R.string.verification_code_cannot_be_empty));
		}  else {
			SimpleHUD.showLoadingMessage(this, "", false);
			AsyncHttpClient httpClient = new AsyncHttpClient();
			// The timeout is in milliseconds, so this waits at most 15 seconds.
			httpClient.setTimeout(15 * 1000);
			RequestParams params = new MyRequestParams();
			// The current user is sent as the invited party, and the entered text goes with it as
			// the code.
			params.put("invitedCustomerId", CommonUtil.getUserId());
			params.put("inviteCode", value);
			httpClient.get(API.getInstance().URL_USER_INVITE_CODE, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (CommonUtil.checkStatus(response)) {
						// The HUD is dismissed only on this path; on the other paths it is
						// replaced by an info or error message.
						SimpleHUD.dismiss();
						Toast.makeText(InviteCodeActivity.this, R.string.verification_code_input_successfully, Toast.LENGTH_SHORT).show();
						finish();
						super.onSuccess(statusCode, headers, response);
					} else {
						// A response that arrives but fails the status check keeps the screen open
						// so the user can correct the code.
						SimpleHUD.showInfoMessage(InviteCodeActivity.this, ErrorCode.getErrorName(response.optInt("status"), InviteCodeActivity.this));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					SimpleHUD.showErrorMessage(InviteCodeActivity.this, getString(R.string.failed));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONArray errorResponse) {
					SimpleHUD.showErrorMessage(InviteCodeActivity.this, getString(R.string.failed));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					SimpleHUD.showErrorMessage(InviteCodeActivity.this, getString(R.string.failed));
				}
			});
		}
	}
}
