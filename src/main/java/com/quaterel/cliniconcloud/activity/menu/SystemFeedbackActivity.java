/*
 * Sends free-text feedback for the logged-in user. The header's send text routes to onClick, which
 * sends a guest to LoginActivity and rejects an empty field with a message. Otherwise it posts
 * customerId and content while showing a loading HUD and keeping the send button disabled. The
 * reply shows a success toast, a mapped server error or a failure toast, and onFinish then
 * dismisses the HUD and re-enables the button.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemFeedbackActivity extends BaseSwipeBackActivity {
    EditText commentView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_system_feedback);
        ViewUtil.setHead(this, getString(R.string.user_feedback));
        ViewUtil.setBackBtn(this);
        // Passing the activity as the listener makes onClick the handler for the send text.
        ViewUtil.setRightText(this, getString(R.string.send), this);
        commentView = (EditText) findViewById(R.id.comment_value);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(final View v) {
        // No stored user info means no one is logged in: a toast is shown and the login screen
        // opened, and the typed text stays in the field.
        if (MyApplication.getApplication().getUserInfo() == null) {
            Toast.makeText(SystemFeedbackActivity.this, R.string.users_are_not_login, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SystemFeedbackActivity.this, LoginActivity.class));
        } else {
            String value = commentView.getText().toString();
            // Only an exactly empty string is refused; text made only of spaces is still sent.
            if ("".equals(value)) {
                SimpleHUD.showInfoMessage(this, getString(R.string.the_feedback_cannot_be_empty));
            } else {
                SimpleHUD.showLoadingMessage(this, "", false);
                // Disabled while the request is in flight, so repeated taps cannot post the same
                // feedback twice; onFinish enables it again.
                v.setEnabled(false);
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new MyRequestParams();
                params.put("customerId", CommonUtil.getUserId());
                params.put("content", value);
                // 15 s timeout, given in milliseconds (1000 * 15 = 15000).
                httpClient.setTimeout(1000 * 15);
                httpClient.post(API.getInstance().URL_USER_FEEDBACK, params,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonobject) {
                                v.setEnabled(true);
                                // A reply that checkStatus rejects shows the message ErrorCode
                                // maps from its numeric "status".
                                if (!CommonUtil.checkStatus(jsonobject)) {
                                    SimpleHUD.showInfoMessage(SystemFeedbackActivity.this, ErrorCode.getErrorName(jsonobject.optInt("status"), SystemFeedbackActivity.this));
                                } else {
                                    Toast.makeText(SystemFeedbackActivity.this, R.string.submitted_successfully, Toast.LENGTH_SHORT).show();
                                    super.onSuccess(statusCode, headers, jsonobject);
                                }
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // Each failure overload shows the same toast; the HUD and the
                                // button are restored in onFinish.
                                Toast.makeText(SystemFeedbackActivity.this, R.string.submitted_failed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                Toast.makeText(SystemFeedbackActivity.this, R.string.submitted_failed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                Toast.makeText(SystemFeedbackActivity.this, R.string.submitted_failed, Toast.LENGTH_SHORT).show();
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }

                            @Override
                            public void onFinish() {
                                SimpleHUD.dismiss();
                                v.setEnabled(true);
                                super.onFinish();
                            }
                        });
            }
        }
    }

}
