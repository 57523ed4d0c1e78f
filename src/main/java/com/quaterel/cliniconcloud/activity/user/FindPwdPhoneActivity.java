/*
 * Resets a forgotten password using a phone number and an SMS code. When CommonUtil.checkStatus
 * accepts its response, sendSMS starts a CheckCodeThread whose messages reach the handler below
 * and count the code button down. resetPassword checks the form, hashes the new password with
 * SHA-256, posts phone, hash and code to the reset endpoint and closes the screen on success. The
 * code button's clickable state acts as the guard: it goes off while a request or countdown runs
 * and comes back on after a failure or when the countdown ends. A link also opens the email
 * recovery screen.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

@SuppressLint("ShowToast")
public class FindPwdPhoneActivity extends BaseSwipeBackActivity {


    /**
     * True from the moment an SMS request is sent until onFinish clears it.
     */
    boolean isGetCode = false;
    EditText nameText, pwdText, repwdText, yzmText;
    TextView submitText, checkCodeBtn;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_pwd_phone);
        ViewUtil.setHead(this, getString(R.string.mobile_phone_retrieve_password));
        ViewUtil.setBackBtn(this);
        checkCodeBtn = (TextView) findViewById(R.id.findpwd_btn_checkNumber);
        nameText = (EditText) findViewById(R.id.findpwd_text_name);
        yzmText = (EditText) findViewById(R.id.findpwd_text_code);
        pwdText = (EditText) findViewById(R.id.findpwd_text_pwd);
        repwdText = (EditText) findViewById(R.id.findpwd_text_repwd);

    }

    @Override
    protected void initListener() {
        // initView must have run first, since checkCodeBtn is assigned there. The name clear
        // button and both password eye buttons are wired by ViewUtil helpers rather than going
        // through onClick.
        checkCodeBtn.setOnClickListener(this);
        ViewUtil.colseSoftInput(FindPwdPhoneActivity.this, R.id.findpwd_main_layout);
        findViewById(R.id.findpwd_text_submit).setOnClickListener(this);
        findViewById(R.id.findpwd_text_email).setOnClickListener(this);
        ViewUtil.setEditTextDeleteListener(this, R.id.findpwd_text_name, R.id.findpwd_text_name_cancel);
        ViewUtil.setShowPwdTextListener(this, R.id.findpwd_text_pwd, R.id.findpwd_text_pwd_visible);
        ViewUtil.setShowPwdTextListener(this, R.id.findpwd_text_repwd, R.id.findpwd_text_repwd_visible);

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is closed on every click, before any of the three actions runs.
        ViewUtil.colseSoftInput(FindPwdPhoneActivity.this, v);
        switch (v.getId()) {
            case R.id.findpwd_text_email:
                Intent i = new Intent(FindPwdPhoneActivity.this, FindPwdEmailActivity.class);
                startActivity(i);
                break;
            case R.id.findpwd_text_submit:
                resetPassword();
                break;
            case R.id.findpwd_btn_checkNumber:
                sendSMS();
                break;
        }
    }


    /**
     * Validates the phone, then requests a reset code. An empty field and a badly formatted number
     * each show their own message and send nothing.
     */
    public void sendSMS() {
        String phone = nameText.getText().toString();
        // The raw text is compared without trimming, so a field holding only spaces counts as
        // non-empty and goes on to the format check.
        if ("".equals(phone)) {
            SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_can_not_be_empty));
        } else if (!ValidateUtil.checkMobileNumber(phone)) {
            SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_format_is_not_correct));
        } else {
            SimpleHUD.showLoadingMessage(this, getString(R.string.getting), false);
            isGetCode = true;
            // Disabled before the post so that a second tap cannot send a duplicate request while
            // this one is pending.
            checkCodeBtn.setClickable(false);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // The timeout is in milliseconds: 15000 means 15 seconds.
            httpClient.setTimeout(15000);
            RequestParams params = new MyRequestParams();
            params.put("phone", phone);
            httpClient.post(API.getInstance().URL_SEND_RESET_PWD_SMS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // An HTTP success can still carry an error status in the body. In that case
                    // the button is made clickable again, and the numeric "status" is turned into
                    // a readable message through ErrorCode.
                    if (!CommonUtil.checkStatus(response)) {
                        checkCodeBtn.setClickable(true);
                        SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, ErrorCode.getErrorName(response.optInt("status"), FindPwdPhoneActivity.this));
                    } else {
                        SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, getString(R.string.get_verification_code_success));

                        // On success the button stays unclickable. The thread drives the countdown
                        // through the handler, which re-enables the button at zero. The thread is
                        // also put in the application's task map under "findpwd", so it can be
                        // reached from outside this activity.
                        CheckCodeThread ccThread = new CheckCodeThread(handler);
                        ccThread.start();
                        MyApplication.getApplication().getTaskMap().put("findpwd", ccThread);

                        checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number);
                        super.onSuccess(statusCode, headers, response);
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // All three failure overloads (JSON object, JSON array or plain-text body)
                    // recover the same way: dismiss the loading HUD, show a toast, and make the
                    // button clickable again with its normal background.
                    SimpleHUD.dismiss();
                    Toast.makeText(FindPwdPhoneActivity.this, R.string.get_verification_code_failed, Toast.LENGTH_SHORT).show();
                    checkCodeBtn.setClickable(true);
                    checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    SimpleHUD.dismiss();
                    Toast.makeText(FindPwdPhoneActivity.this, R.string.get_verification_code_failed, Toast.LENGTH_SHORT).show();
                    checkCodeBtn.setClickable(true);
                    checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    SimpleHUD.dismiss();
                    Toast.makeText(FindPwdPhoneActivity.this, R.string.get_verification_code_failed, Toast.LENGTH_SHORT).show();
                    checkCodeBtn.setClickable(true);
                    checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                // Runs after success and after failure, so the flag is cleared in both cases.
                // The loading HUD is replaced or dismissed by each outcome, as this may also run
                // after a message is shown.
                @Override
                public void onFinish() {
                    isGetCode = false;
                    super.onFinish();
                }

            });
        }
    }


    /**
     * Resets the password. Checks run in order and stop at the first problem: empty phone, phone
     * format, empty password, length via checkLength(pwd, 6, 16), empty confirmation, mismatch,
     * empty code.
     */
    public void resetPassword() {
        String phone = nameText.getText().toString();
        if ("".equals(phone)) {
            SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_can_not_be_empty));
        } else if (!ValidateUtil.checkMobileNumber(phone)) {
            SimpleHUD.showInfoMessage(this, getString(R.string.mobile_phone_number_format_is_not_correct));
        } else {
            String pwd = pwdText.getText().toString();
            if ("".equals(pwd)) {
                SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, getString(R.string.password_cannot_be_empty));
            } else if (!ValidateUtil.checkLength(pwd, 6, 16)) {
                SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, getString(R.string.password_digits_in_6_to_16));
            } else {
                String repwd = repwdText.getText().toString();
                if ("".equals(repwd)) {
                    SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, getString(R.string.confirm_password_cannot_be_empty));
                } else {
                    if (!pwd.equals(repwd)) {
                        SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, getString(R.string.two_password_input_different));
                    } else {
                        final String yzm = yzmText.getText().toString();
                        if ("".equals(yzm)) {
                            SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, getString(R.string.verification_code_cannot_be_empty));
                        } else {
                            // The server receives the SHA-256 result of the new password, not the
                            // typed text; the confirmation field is only compared locally.
                            try {
                                pwd = SHAUtils.eccryptSHA256(pwd);
                            } catch (NoSuchAlgorithmException e) {
                                SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, getString(R.string.password_mistake));
                                e.printStackTrace();
                            }
                            SimpleHUD.showLoadingMessage(this, getString(R.string.resetting), false);
                            AsyncHttpClient httpClient = new AsyncHttpClient();
                            httpClient.setTimeout(15000);
                            RequestParams params = new MyRequestParams();
                            params.put("phone", phone);
                            params.put("password", pwd);
                            params.put("code", yzm);
                            httpClient.post(API.getInstance().URL_USER_RESET_PWD_BY_PHONE, params, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // As in sendSMS, an error status inside a successful HTTP
                                    // response is shown as a message through ErrorCode. The screen
                                    // stays open so the user can correct the code or try again.
                                    if (!CommonUtil.checkStatus(response)) {
                                        SimpleHUD.showInfoMessage(FindPwdPhoneActivity.this, ErrorCode.getErrorName(response.optInt("status"), FindPwdPhoneActivity.this));
                                    } else{
                                        SimpleHUD.dismiss();
                                        Toast.makeText(FindPwdPhoneActivity.this, R.string.password_reset_successfully, Toast.LENGTH_SHORT).show();
                                        // Closing the activity on success returns the user to the
                                        // screen below it.
                                        FindPwdPhoneActivity.this.finish();
                                        super.onSuccess(statusCode, headers, response);
                                    }

                                }

                                // All three failure overloads dismiss the HUD and show the same
                                // failure toast; the form keeps its contents for another try.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    SimpleHUD.dismiss();
                                    Toast.makeText(FindPwdPhoneActivity.this, R.string.password_reset_failed, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                    SimpleHUD.dismiss();
                                    Toast.makeText(FindPwdPhoneActivity.this, R.string.password_reset_failed, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    SimpleHUD.dismiss();
                                    Toast.makeText(FindPwdPhoneActivity.this, R.string.password_reset_failed, Toast.LENGTH_SHORT).show();
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                }

                            });

                        }
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity object is being built, so it is
     * bound to the main thread's looper and can update checkCodeBtn directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1000 is handled; any other message is ignored.
            switch (msg.what) {
                case 1000:
                    // A missing "second" entry reads as 0 and so ends the countdown. For second =
                    // 42 the button shows the again-text followed by "(42)"; at 0 it shows the
                    // text alone, becomes clickable and gets its normal background.
                    int second = msg.getData().getInt("second", 0);
                    if (second == 0) { // 定时时间到开始可以获取验证码
                        checkCodeBtn.setText(R.string.to_obtain_again);
                        checkCodeBtn.setClickable(true);
                        checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
                    } else {
                        checkCodeBtn.setText(getString(R.string.to_obtain_again) + "(" + second + ")");
                    }
                    break;


            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
