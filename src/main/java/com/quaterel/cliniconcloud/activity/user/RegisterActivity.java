/*
 * Registers an account from a phone number, nickname, password and SMS verification code. sendSMS
 * checks the phone and posts a request for a code. On success it starts a CheckCodeThread, which
 * posts countdown messages to the handler; the handler rewrites the resend button each tick and
 * re-enables it at zero. register validates every field in a fixed order, requires the agreement
 * box, hashes the password with SHA-256 and posts the form, closing the screen on success. The
 * resend button's clickable state is shared by sendSMS's callbacks and the handler.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.utils.CheckCodeThread;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.SHAUtils;
import com.quaterel.cliniconcloud.utils.ValidateUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends BaseSwipeBackActivity {
	
	EditText nameText, nickNameText, pwdText, yzmText;
	TextView checkCodeBtn, xxView;
	CheckBox checkBox;
	ImageView visibleView, cancelView;
	
	/**
	 * Set to true when an SMS request starts and reset in that request's onFinish, so it is true
	 * only while the request is pending.
	 */
	boolean isGetCode = false;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_register);
		ViewUtil.setHead(this, getString(R.string.register));
		ViewUtil.setBackBtn(this);
		
		nameText = (EditText) findViewById(R.id.register_text_name);
		nickNameText = (EditText) findViewById(R.id.register_text_nickname);
		pwdText = (EditText) findViewById(R.id.register_text_pwd);
		yzmText = (EditText) findViewById(R.id.register_text_checkNumber);
		checkCodeBtn = (TextView) findViewById(R.id.register_btn_checkNumber);
		checkBox = (CheckBox) findViewById(R.id.register_layout_checkbox);
		xxView = (TextView) findViewById(R.id.register_layout_text_xx);
	}

	@Override
	protected void initListener() {
		// The resend button, submit button and agreement link all route to this activity's
		// onClick; the name, nickname and password fields get their helpers from ViewUtil.
		checkCodeBtn.setOnClickListener(this);
		findViewById(R.id.register_text_submit).setOnClickListener(this);
		ViewUtil.colseSoftInput(this, R.id.register_main_layout);
		xxView.setOnClickListener(this);
		ViewUtil.setEditTextDeleteListener(this, 
				R.id.register_text_name, 
				R.id.register_text_name_cancel);
		ViewUtil.setEditTextDeleteListener(this, 
				R.id.register_text_nickname, 
				R.id.register_text_nickname_cancel);
	
		ViewUtil.setShowPwdTextListener(this, 
				R.id.register_text_pwd, 
				R.id.register_text_name_visible);
	}

	
	@Override
	protected void initData() {
		
	}

	

	@Override
	public void onClick(View v) {
		// The soft keyboard is closed before any click is handled, whichever view was tapped.
		ViewUtil.colseSoftInput(this, v);
		switch (v.getId()) {
		case R.id.register_text_submit:
			register();
			break;
		case R.id.register_btn_checkNumber:
			sendSMS();
			break;
		case R.id.register_layout_text_xx:
			// The user agreement opens in a web screen that receives a title extra and a URL
			// extra.
			Intent intent = new Intent(this, SystemWebActivity.class);
			intent.putExtra("title", getString(R.string.user_agreement));
			intent.putExtra("url",API.getInstance().URL_XX_AGREEMENT);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void sendSMS() {
		String phone = nameText.getText().toString();
		// The empty check comes before the format check, so each case gets its own message.
		if ("".equals(phone)) {
			SimpleHUD.showInfoMessage(
					this, 
					getString(R.string.mobile_phone_number_can_not_be_empty));
		} else if (!ValidateUtil.checkMobileNumber(phone)) {
			SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_format_is_not_correct));
		} else {
			SimpleHUD.showLoadingMessage(this, getString(R.string.loading), false);
			isGetCode = true;
			// The button is disabled before the request so repeated taps cannot send a second SMS
			// request; it becomes clickable again on a status error, on a transport failure, or
			// when the countdown reaches zero.
			checkCodeBtn.setClickable(false);
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.setTimeout(15 * 1000);
			RequestParams params = new MyRequestParams();
			params.put("phone", phone);
			httpClient.post(API.getInstance().URL_SEND_REGISTER_SMS, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (CommonUtil.checkStatus(response)) {
						SimpleHUD.dismiss();
						Toast.makeText(RegisterActivity.this, R.string.get_verification_code_success, Toast.LENGTH_SHORT).show();
						// The thread is given this activity's handler so its countdown ticks
						// arrive in handleMessage.
						CheckCodeThread ccThread = new CheckCodeThread(handler);
						ccThread.start();
						// The running thread is kept in the application's task map under the key
						// "register".
						MyApplication.getApplication().getTaskMap().put("register", ccThread);
						// Switches to the counting background; the failure paths and the end of
						// the countdown restore the bg_register_check_number_nor drawable.
						checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number);
						super.onSuccess(statusCode, headers, response);
					} else {
						// A status error re-enables the button without changing its background,
						// since the counting background is only set on success.
						checkCodeBtn.setClickable(true);
						SimpleHUD.showInfoMessage(RegisterActivity.this, ErrorCode.getErrorName(response.optInt("status"), RegisterActivity.this));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					// On a transport failure the HUD is dismissed and a toast is shown instead of
					// a HUD message, and the button is fully restored.
					SimpleHUD.dismiss();
					Toast.makeText(RegisterActivity.this, R.string.get_verification_code_failed, Toast.LENGTH_SHORT).show();
					checkCodeBtn.setClickable(true);
					checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONArray errorResponse) {
					SimpleHUD.dismiss();
					Toast.makeText(RegisterActivity.this, R.string.get_verification_code_failed, Toast.LENGTH_SHORT).show();
					checkCodeBtn.setClickable(true);
					checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					SimpleHUD.dismiss();
					Toast.makeText(RegisterActivity.this, R.string.get_verification_code_failed, Toast.LENGTH_SHORT).show();
					checkCodeBtn.setClickable(true);
					checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
					// Only the raw-string failure overload also calls the parent implementation.
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFinish() {
					// onFinish runs after both success and failure, so the flag reset is done once
					// here. The HUD is replaced or dismissed by each outcome, as onFinish may also
					// run after an error message is shown.
					isGetCode = false;
					super.onFinish();
				}
			});

		}
	}

	@SuppressLint("ShowToast")
	public void register() {
		String phone = nameText.getText().toString();
		if ("".equals(phone)) {
			SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_can_not_be_empty));
		} else if (!ValidateUtil.checkMobileNumber(phone)) {
			SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_format_is_not_correct));
		} else {
			String nickName = nickNameText.getText().toString();
			if ("".equals(nickName)) {
				SimpleHUD.showInfoMessage(this, getString(R.string.nickname_cannot_be_empty));
			}  else {
				String pwd = pwdText.getText().toString();
				if ("".equals(pwd)) {
					SimpleHUD.showInfoMessage(this, getString(R.string.password_cannot_be_empty));
				} else if (!ValidateUtil.checkLength(pwd, 6, 16)) {
					SimpleHUD.showInfoMessage(this, getString(R.string.password_digits_in_6_to_16));
				}else {
					String yzm = yzmText.getText().toString();
					if ("".equals(yzm)) {
						SimpleHUD.showInfoMessage(this, getString(R.string.verification_code_cannot_be_empty));
					} else if (!checkBox.isChecked()){
						SimpleHUD.showInfoMessage(this, getString(R.string.please_agree_to_the_user_agreement));
					} else {
						try {
							// The password is replaced by its SHA-256 hash from SHAUtils before
							// sending. If the algorithm is unavailable, the user sees a message
							// and the method returns without any request.
							pwd = SHAUtils.eccryptSHA256(pwd);
						} catch (NoSuchAlgorithmException e1) {
							SimpleHUD.showInfoMessage(this, getString(R.string.password_mistake));
							e1.printStackTrace();
							return;
						}
						// The loading HUD is shown only after hashing succeeds, so the hashing
						// failure path never leaves a loading HUD on screen.
						SimpleHUD.showLoadingMessage(this, getString(R.string.registering), false);
						AsyncHttpClient httpClient = new AsyncHttpClient();
						httpClient.setTimeout(15 * 1000);
						RequestParams params = new MyRequestParams();
						params.put("phone", phone);
						params.put("nickName", nickName);
						params.put("password", pwd);
						params.put("code", yzm);
						httpClient.post(API.getInstance().URL_USER_REGISTER, params, new JsonHttpResponseHandler() {
							@SuppressLint("ShowToast")
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								// The raw response is printed to standard output before the status
								// is checked.
								System.out.println(response);
								if (CommonUtil.checkStatus(response)) {
									SimpleHUD.dismiss();
									Toast.makeText(RegisterActivity.this, R.string.register_successfully, Toast.LENGTH_SHORT).show();
									finish();
									super.onSuccess(statusCode, headers, response);
								} else {
									// A status error keeps the form open with the HUD replaced by
									// the mapped message, so the user can fix a field and submit
									// again.
									SimpleHUD.showInfoMessage(RegisterActivity.this, ErrorCode.getErrorName(response.optInt("status"), RegisterActivity.this));
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								// Transport failures dismiss the HUD and report through a toast,
								// leaving the filled form in place.
								SimpleHUD.dismiss();
								Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								SimpleHUD.dismiss();
								Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								SimpleHUD.dismiss();
								Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
								super.onFailure(statusCode, headers, responseString, throwable);
							}
						});
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Receives countdown ticks from CheckCodeThread and updates the resend button
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1000 is handled; any other message is ignored.
			switch (msg.what) {
				case 1000:
					// A missing "second" value reads as 0 and is treated as the end of the
					// countdown.
					int second = msg.getData().getInt("second", 0);
					if(second == 0){
						checkCodeBtn.setText(getString(R.string.to_obtain_again));
						checkCodeBtn.setClickable(true);
						checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
					}else{
						// While counting, the remaining seconds are appended in brackets, e.g. 42
						// shows the "obtain again" text followed by "(42)", and the button stays
						// unclickable.
						checkCodeBtn.setText(getString(R.string.to_obtain_again)+ "("+second+")");
					}
					break;
				default:
					break;
			}
			
		};
	};
}
