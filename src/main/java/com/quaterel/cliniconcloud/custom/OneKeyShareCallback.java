/*
 * Turns share-platform callbacks into messages on the Handler passed to the constructor, so the
 * owner of that Handler learns each outcome. Completion sends what 1000, cancellation sends 2000,
 * and an error sends 3000 with the throwable's message as obj. Separately, addIntegra sends a GET
 * to the points endpoint for the current user with a fixed type. On a passing status it writes the
 * returned total into the application's shared UserInfo and refreshes the user. None of the share
 * callbacks call addIntegra, so whoever holds this object decides when points are awarded.
 */
package com.quaterel.cliniconcloud.custom;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class OneKeyShareCallback implements PlatformActionListener {

    /**
     * Receives every share result; it must not be null, because each callback uses it without a
     * check.
     */
    private Handler handler;

    public OneKeyShareCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        LogUtil.e("OneKeyShareCallback", "分享取消 onCancel ...");
        handler.sendEmptyMessage(2000);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        LogUtil.e("OneKeyShareCallback", "分享完成 onComplete ...");
        handler.sendEmptyMessage(1000);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        LogUtil.e("OneKeyShareCallback", "分享失败 onError ... " + t.getMessage());
        // obtainMessage returns a message already targeted at this handler; obj carries the error
        // text, which may be null when the throwable has no message.
        Message msg = handler.obtainMessage();
        msg.obj = t.getMessage();
        msg.what = 3000;
        handler.sendMessage(msg);
    }

    /**
     * 分享后增加积分，并刷新用户积分
     */
    public void addIntegra() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Fifteen seconds, given in milliseconds.
        client.setTimeout(15 * 1000);
        RequestParams params = new MyRequestParams();
        params.put("customerId", CommonUtil.getUserId());
        params.put("type", "SHARE_TO_FRIEND_CIRCLE");

        client.get(API.getInstance().URL_ADD_INTEGRA, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (CommonUtil.checkStatus(response)) {
                    // Without a data object the response counts as successful but no points total
                    // changes.
                    if (response.optJSONObject("data") != null) {
                        String total = response.optJSONObject("data").optString("total");
                        MyApplication application = MyApplication.getApplication();
                        UserInfo userInfo = application.getUserInfo();
                        // The in-memory UserInfo is updated before refreshUser is called with the
                        // application.
                        userInfo.setIntegral(total);
                        CommonUtil.refreshUser(MyApplication.getApplication());
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            }
        });
    }

}
