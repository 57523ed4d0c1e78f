/*
 * Lets the signed-in user edit either their name or their nickname, chosen by the action of the
 * launching intent. initData reads that action, labels the screen and fills the field from the
 * UserInfo cached in MyApplication. update posts the typed value with the user id. When the reply
 * carries a good status, the handler writes the value into that same cached UserInfo, broadcasts a
 * refresh, sets a result and closes the screen. The action field is the state that links initData
 * to both the request fields and the success branch.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.menu.MyAccountActivity;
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

/**
 * description : 修改姓名和昵称页面
 */
public class UpdateUserInfoActivity extends BaseSwipeBackActivity {

    public final int MENU_HEAD = 0;
    public final int MENU_NAME = 1;
    public final int MENU_NICKNAME = 2;
    public final int MENU_SEX = 3;
    public final int MENU_PHONE = 4;
    public final int MENU_OUT = 5;

    TextView nameView;
    EditText valueText;
    /**
     * Starts as "" and is overwritten in initData. Each check puts the literal first, so a null
     * intent action matches neither case, and update then posts only info.id.
     */
    String action = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_userinfo);
        ViewUtil.setBackBtn(this);
        // The activity is passed as the click listener, so a tap on the save text arrives in
        // onClick, which starts update.
        ViewUtil.setRightText(this, getString(R.string.save), this);
        nameView = (TextView) findViewById(R.id.update_userinfo_text);
        valueText = (EditText) findViewById(R.id.update_userinfo_value);
    }

    @Override
    protected void initListener() {
        ViewUtil.setEditTextDeleteListener(this, R.id.update_userinfo_value, R.id.update_userinfo_name_cancel);
    }

    @Override
    protected void initData() {
        // The same cached UserInfo object is the one the success callback in update writes back
        // into, so the prefilled text and the cache stay in step.
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        if (getIntent() != null) {
            action = getIntent().getAction();
            if ("MENU_NAME".equals(action)) {
                ViewUtil.setHead(this, getString(R.string.modify_the_name));
                nameView.setText(R.string.name2);
                action = "MENU_NAME";
                valueText.setText(userInfo.getName());
            } else if ("MENU_NICKNAME".equals(action)) {
                ViewUtil.setHead(this, getString(R.string.modify_the_nick_name));
                nameView.setText(R.string.nick_name2);
                action = "MENU_NICKNAME";
                valueText.setText(userInfo.getNickName());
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

    public void update() {
        String value = valueText.getText().toString();
        // Only an exactly empty string is rejected. A value of spaces, such as "  ", passes and is
        // sent as typed.
        if ("".equals(value)) {
            SimpleHUD.showInfoMessage(this, getString(R.string.account_cannot_be_empty));
        } else {
            SimpleHUD.showLoadingMessage(this, "", false);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // The value is in milliseconds, so a request gives up after 15 seconds.
            httpClient.setTimeout(15000);
            RequestParams params = new MyRequestParams();
            // The user id is always sent, and one of info.name or info.nickName is added beside it
            // according to action.
            params.put("info.id", CommonUtil.getUserId());

            if ("MENU_NAME".equals(action)) {
                params.put("info.name", value);
            } else if ("MENU_NICKNAME".equals(action)) {
                params.put("info.nickName", value);
            }


            // The server can answer with HTTP success and still refuse the change, so onSuccess
            // checks the body before treating the edit as saved.
            httpClient.post(API.getInstance().URL_USER_UPDATE_INFO, params, new JsonHttpResponseHandler() {
                @Override
                @SuppressLint("ShowToast")
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (!CommonUtil.checkStatus(response)) {
                        // The numeric status from the body is turned into a readable message by
                        // ErrorCode.
                        SimpleHUD.showInfoMessage(UpdateUserInfoActivity.this, ErrorCode.getErrorName(response.optInt("status"), UpdateUserInfoActivity.this));
                    } else {
                        if ("MENU_NAME".equals(action)) {
                            // The field is read again when the reply arrives rather than reusing
                            // value, so the cache gets whatever the field holds at that moment.
                            MyApplication.getApplication().getUserInfo().setName(valueText.getText().toString());
                        } else if ("MENU_NICKNAME".equals(action)) {
                            MyApplication.getApplication().getUserInfo().setNickName(valueText.getText().toString());
                        }

                        Toast.makeText(UpdateUserInfoActivity.this, R.string.change_info_successfully, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The same intent goes out as a broadcast for any screen listening for
                        // BROADCAST_REFRESH_USER, and back to the caller as the result under the
                        // MyAccountActivity.UPDATEUSERSOULT code.
                        intent.setAction("BROADCAST_REFRESH_USER");
                        sendBroadcast(intent);
                        setResult(MyAccountActivity.UPDATEUSERSOULT, intent);

                        finish();
                        super.onSuccess(statusCode, headers, response);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // All three failure overloads, covering JSON object, JSON array and plain text
                    // error bodies, show the same failure message.
                    SimpleHUD.showErrorMessage(UpdateUserInfoActivity.this, getString(R.string.change_info_failed));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    SimpleHUD.showErrorMessage(UpdateUserInfoActivity.this, getString(R.string.change_info_failed));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    SimpleHUD.showErrorMessage(UpdateUserInfoActivity.this, getString(R.string.change_info_failed));
                }
            });

        }
    }
}
