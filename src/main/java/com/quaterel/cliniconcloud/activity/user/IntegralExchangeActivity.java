/*
 * Lets the user exchange points for one of three fixed tiers by entering a phone number and
 * pressing the header's right-hand text. initData turns the integer "type" extra into a tier
 * string, and update() sends that tier with the current user id and the entered phone in a GET
 * request. When the response passes CommonUtil.checkStatus, the returned total replaces the cached
 * user's integral, the user is refreshed, a toast is shown and the screen closes. Status errors
 * and transport failures are shown in the HUD instead.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class IntegralExchangeActivity extends BaseSwipeBackActivity {
	EditText valueText;
	/**
	 * Starts empty and stays empty when the intent carries a type other than 0, 1 or 2, so such a
	 * request is sent with an empty type.
	 */
	String type = "";
	@Override
	protected void initView() {
		setContentView(R.layout.activity_integral_exchange);
		ViewUtil.setHead(this, getString(R.string.integral_exchange));
		ViewUtil.setBackBtn(this);
		ViewUtil.setRightText(this, getString(R.string.exchange), this);
		
		valueText = (EditText) findViewById(R.id.update_userinfo_value);
	}

	@Override
	protected void initListener() {
		ViewUtil.setEditTextDeleteListener(this, 
				R.id.update_userinfo_value, 
				R.id.update_userinfo_name_cancel);
	
	}

	@Override
	protected void initData() {
		if(getIntent() != null){
			// A missing extra reads as 0 and selects "FIVE"; IntegralMallActivity passes the
			// tapped child's index, so index 1 gives "TEN".
			int tp = getIntent().getIntExtra("type", 0);
			if(tp == 0){
				type = "FIVE";
			}else if(tp == 1){
				type = "TEN";
			}else if(tp == 2){
				type = "FIFTY";
			}
		}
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
		final String value = valueText.getText().toString();
		// Only an empty field is rejected and the text is not trimmed or format-checked here, so
		// any non-empty text, including spaces, is sent as the phone.
		if ("".equals(value)) {
			SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_can_not_be_empty));
		}  else {
			SimpleHUD.showLoadingMessage(this, "", false);
			AsyncHttpClient httpClient = new AsyncHttpClient();
			// The timeout is in milliseconds: 15 * 1000 = 15000 ms, i.e. 15 seconds.
			httpClient.setTimeout(15 * 1000);
			RequestParams params = new MyRequestParams();
			params.put("customerId", CommonUtil.getUserId());
			params.put("phone", value);
			params.put("type", type);
			httpClient.get(API.getInstance().URL_USER_INVITE_EXCHANGE, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (CommonUtil.checkStatus(response)) {
						SimpleHUD.dismiss();
						// If "data" is absent, the HUD is dismissed but no toast is shown and the
						// screen stays open.
						JSONObject ob = response.optJSONObject("data");
						if(ob != null){
							// optString yields an empty string when "total" is missing, and that
							// empty value would then be stored as the integral.
							String total = ob.optString("total");
							UserInfo ui = MyApplication.getApplication()
								.getUserInfo();
							ui.setIntegral(total);
							CommonUtil.refreshUser(IntegralExchangeActivity.this);
						
							Toast.makeText(IntegralExchangeActivity.this, R.string.integral_exchange_successfully, Toast.LENGTH_SHORT).show();
							finish();
						}
						super.onSuccess(statusCode, headers, response);
					} else {
						// The response's numeric "status" is mapped to a message by ErrorCode, and
						// that message replaces the loading HUD.
						SimpleHUD.showInfoMessage(IntegralExchangeActivity.this, ErrorCode.getErrorName(response.optInt("status"), IntegralExchangeActivity.this));
					}
				}

				// Each of the three failure overloads covers one body shape (JSON object, JSON
				// array, raw string), and all of them show the same failure text.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					SimpleHUD.showErrorMessage(IntegralExchangeActivity.this, 
							getString(R.string.integral_exchange_failed));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONArray errorResponse) {
					SimpleHUD.showErrorMessage(IntegralExchangeActivity.this, 
							getString(R.string.integral_exchange_failed));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					SimpleHUD.showErrorMessage(IntegralExchangeActivity.this, 
							getString(R.string.integral_exchange_failed));
				}
			});
		}
	}
}
