/*
 * Shows the app name with its version and writes the launcher icon as a PNG to a fixed path once
 * initData has returned. The share button opens a ShareSDK panel that carries the logged-in user's
 * invite code, the download link and that PNG as its image. OneKeyShareCallback reports back
 * through handler. A success shows a note and calls addIntegra, which asks the server to award
 * points for the share and stores the returned total on the user. Nothing is shared when no user
 * is logged in.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.custom.OneKeyShareCallback;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class SystemAboutActivity extends BaseSwipeBackActivity {
    EditText commentView;
    /**
     * Values of Message.what that handler acts on; any other value is ignored.
     */
    private static final int SHARE_SUCCESS = 1000;
    private static final int SHARE_CANCEL = 2000;
    private static final int SHARE_ERROR = 3000;
    /**
     * initData writes this file and the share panel reads it as its image, so both rely on this
     * same path.
     */
    String path = "/sdcard/ic_launcher.png";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_system_about);
        ViewUtil.setHead(this, getString(R.string.about_us));
        ViewUtil.setBackBtn(this);
    }

    @Override
    protected void initListener() {
        // The activity itself is the listener, so onClick serves this button.
        findViewById(R.id.about_app_share).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        TextView tv = (TextView) findViewById(R.id.about_app_name);
        // With a version of "2.1.0" the text reads the app name followed by " v2.1.0".
        tv.setText(getString(R.string.app_name) + " v" + CommonUtil.getVersion(this));
        // Posting defers decoding and writing the icon until after initData returns; the runnable
        // still runs on the thread that created this Handler.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeResource(SystemAboutActivity.this.getResources(), R.drawable.ic_launcher);
                saveBitmap(path, bitmap);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A null user means no one is logged in, and the click then does nothing.
        UserInfo user = MyApplication.getApplication().getUserInfo();
        if (user != null) {
            String title = getString(R.string.app_name);
            String content = getString(R.string.a_good_dentist_can_you_find_the_right_APP_My_invitation_code) + user.getInviteCode();
            String url = API.getInstance().URL_DOWNLOAD_AND_SHARE;
            // The SDK is initialised before OnekeyShare is built and shown.
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setTitle(title);
            oks.setTitleUrl(url);
            oks.setText(content);
            oks.setUrl(url);
            oks.setComment(content);
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(url);
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.setImagePath(path);
            // Share results come back as messages to handler rather than as direct calls.
            oks.setCallback(new OneKeyShareCallback(handler));
            oks.show(this);
        }
    }

    /**
     * Writes mBitmap as PNG to filePath. A failure to create the file is ignored. If the file
     * cannot be opened, nothing is written. close is attempted even when flush fails. Android
     * ignores the quality value of 100 for PNG.
     */
    public void saveBitmap(String filePath, Bitmap mBitmap) {
        File f = new File(filePath);
        try {
            // createNewFile returns false when the file already exists; the FileOutputStream below
            // truncates it either way.
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // the file could not be opened, nothing to write to
        if (fOut == null) {
            return;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, and handleMessage can show alerts there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String errdesc = "";
            switch (msg.what) {
                case SHARE_SUCCESS:
                    AlertUtil.showInfoMessage(SystemAboutActivity.this, getString(R.string.share_success));
                    // Points are requested only after a successful share.
                    addIntegra(); //分享加积分
                    break;
                case SHARE_CANCEL:
                    AlertUtil.showInfoMessage(SystemAboutActivity.this, getString(R.string.cancel_share));
                    break;
                case SHARE_ERROR:
                    // For errors the callback is expected to put a String in obj; a non-null obj
                    // of any other type fails this cast.
                    errdesc = (String) msg.obj;
                    AlertUtil.showErrorMessage(SystemAboutActivity.this, errdesc);
                    break;
            }
        }
    };

    /**
     * Sends customerId and the type SHARE_TO_FRIEND_CIRCLE by GET. Only a successful reply is
     * handled, so a failure leaves the stored points unchanged and shows no message.
     */
    public void addIntegra() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(15 * 1000);
        RequestParams params = new MyRequestParams();
        params.put("customerId", CommonUtil.getUserId());
        params.put("type", "SHARE_TO_FRIEND_CIRCLE");
        httpClient.get(API.getInstance().URL_ADD_INTEGRA, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonobject) {
                if (CommonUtil.checkStatus(jsonobject)) {
                    if (jsonobject.optJSONObject("data") != null) {
                        String total = jsonobject.optJSONObject("data").optString("total");
                        UserInfo user = MyApplication.getApplication().getUserInfo();
                        // The returned total replaces the user's points in memory, then
                        // refreshUser is called with the application.
                        user.setIntegral(total);
                        CommonUtil.refreshUser(MyApplication.getApplication());
                    }
                    super.onSuccess(statusCode, headers, jsonobject);
                }
            }
        });
    }

}
