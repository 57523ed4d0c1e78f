/*
 * Logs the chat client in again when the screen turns back on after more than three minutes off
 * (1000*60*3 = 180000 ms), but only while the app is logged in, user info exists and a network is
 * available.
 */
package com.quaterel.cliniconcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.NetUtils;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    /**
     * Time of the last screen-off; because it starts at 0, the first screen-on after registration
     * passes the gap check.
     */
    long exitTime=0;
    CoreService mService;

    public ScreenBroadcastReceiver(CoreService mService) {
        this.mService = mService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断是否有登陆过我们的app
        boolean isLogin = MyApplication.getmAppConfig().getBoolean("isLogin",false);
        if(!isLogin){
            return;
        }

        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            if((System.currentTimeMillis()-exitTime) > 1000*60*3){
                UserInfo userInfo = MyApplication.getApplication().getUserInfo();
                if(userInfo != null && NetUtils.hasNetwork(context)){
                    mService.onReStart(userInfo);
                }
            }
        }else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
            exitTime = System.currentTimeMillis();
        }
    }
}
