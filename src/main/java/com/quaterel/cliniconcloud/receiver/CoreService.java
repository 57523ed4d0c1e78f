/*
 * Schedules, restores, shows and cancels reminder alarms for the logged-in user, and logs the chat
 * client in again when asked. ACTION_SET_ALARM saves the given url in the "alarmData" preferences
 * under a userId_registerId key and sets an AlarmManager PendingIntent. That PendingIntent later
 * restarts this service with ACTION_SHOW_ALARM, which plays the notification tone and shows the
 * tip in a system-level dialog. ACTION_CLOSE_ALARM cancels the alarm and deletes its entry, and
 * onCreate reschedules saved entries that are still in the future. A screen receiver registered in
 * onCreate calls onReStart.
 */
package com.quaterel.cliniconcloud.receiver;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 核心服务，用于管理闹钟提醒
 */

public class CoreService extends Service {

    public static String ACTION_SET_ALARM = "ACTION_SET_ALARM";				//设置闹钟
    public static String ACTION_SHOW_ALARM = "ACTION_SHOW_ALARM";			//显示闹钟
    public static String ACTION_CLOSE_ALARM = "ACTION_CLOSE_ALARM";			//关闭闹钟
    /**
     * Registered in onCreate and unregistered in onDestroy; screen on/off broadcasts reach only
     * receivers registered in code like this.
     */
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    protected AudioManager audioManager;
    protected Vibrator vibrator;

    /**
     * Cached by viberateAndPlayTone on first use, so later alarms reuse one Ringtone and can check
     * whether it is still playing.
     */
    Ringtone ringtone = null;
    /**
     * Each key is userId_registerId and each value is the url given with ACTION_SET_ALARM;
     * onCreate reads the alarm time and tip back out of that value.
     */
    SharedPreferences preference;
    /**
     * Handed to bound clients so they can call setAlarm, cancelAlarm or onReStart directly on this
     * running instance.
     */
    public class MyBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(screenBroadcastReceiver == null){
            screenBroadcastReceiver = new ScreenBroadcastReceiver(this);
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenBroadcastReceiver, screenFilter);
        }

        //可以调节声音的引用服务
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);

        preference = getSharedPreferences("alarmData", Context.MODE_PRIVATE);
        //初始化闹钟数据
        boolean isLogin = MyApplication.getmAppConfig().getBoolean("isLogin",false);
        Map<String, ?> allContent = preference.getAll();
        // Alarms are restored only while logged in. Expired entries of any user are dropped, and
        // future ones are rescheduled only for keys that start with the current userId and "_".
        if(isLogin && allContent != null && allContent.size() > 0){
            // Defaults to 0 when no userId is stored, and then only keys starting with "0_" are
            // rescheduled.
            Long userId = MyApplication.getmAppConfig().getLong("userId",0);
            //清除过期无效闹钟
            List<String> removelist = new ArrayList<String>();
            for(Map.Entry<String, ?> entry : allContent.entrySet()){
                // Parses the text between the first and second "#" of the stored url as name=value
                // pairs, e.g. "page#alarmTime=5000&tip=Pills" gives alarmTime "5000" and tip
                // "Pills".
                Map<String, Object> map = getDataMap(entry.getValue().toString().split("#")[1]);
                Long alarmTime = CommonUtil.getMapLongValue(map, "alarmTime");

                if (alarmTime < System.currentTimeMillis()) {
                    removelist.add(entry.getKey());
                } else {
                    if(entry.getKey().startsWith(userId + "_")){
                        setAlarm(entry.getKey(), CommonUtil.getMapLongValue(map, "alarmTime"), CommonUtil.getMapStringValue(map, "tip"));
                    }
                }
            }
            for (String removeKey : removelist) {
                if(preference.contains(removeKey)){
                    preference.edit().remove(removeKey).commit();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null && intent.getAction() != null){
            if(ACTION_SET_ALARM.equals(intent.getAction())){
                long alarmTime = intent.getLongExtra("alarmTime", 0);
                String tip = intent.getStringExtra("tip");
                String url = intent.getStringExtra("url");
                // Joining the user id and registerId keeps different users' alarms apart and gives
                // setAlarm a key it can turn into a numeric request code.
                String key = CommonUtil.getUserId() + "_" + intent.getStringExtra("registerId");
                // Saved before scheduling, so onCreate can restore this alarm after the service is
                // recreated.
                preference.edit().putString(key, url).commit();
                setAlarm(key, alarmTime, tip);
            }else if(ACTION_SHOW_ALARM.equals(intent.getAction())){

                // Reached when AlarmManager fires the PendingIntent built in setAlarm, which
                // carries the tip extra read below.
                viberateAndPlayTone();

                String tip = intent.getStringExtra("tip");
                AlertDialog.Builder builder = new AlertDialog.Builder(CoreService.this,AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getString(R.string.hint))
                        .setMessage(tip).setCancelable(false);
                // The button has no handler body; pressing it just dismisses the dialog, and
                // setCancelable(false) makes that the only way to close it.
                builder.setPositiveButton(getString(R.string.confirm2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                // A service has no activity window, so the dialog is shown as a system alert
                // window, which needs the overlay permission.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            }else if(ACTION_CLOSE_ALARM.equals(intent.getAction())){
                // Must be the full userId_registerId key that was used when the alarm was set.
                String key = intent.getStringExtra("key");
                cancelAlarm(key);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {


        unregisterReceiver(screenBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * The logout and login are posted to a Handler on the calling thread's Looper, so this must be
     * called from a thread that has one, such as the main thread.
     */
    public void onReStart(UserInfo userInfo){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //登陆云端即时通讯
                EMChatManager.getInstance().logout();
                loginIM(userInfo.getEmName(), userInfo.getEmPass());
            }
        });
    }

    /**
     * On success the credentials are kept in the application object and the chat nickname is set
     * from MyApplication.currentUserNick; failures are only printed and are not retried.
     */
    public void loginIM(final String username, final String password) {
        EMChatManager.getInstance().login(username, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                MyApplication.getApplication().setUserName(username);
                MyApplication.getApplication().setPassword(password);

                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                System.out.println("XAIScreenBroadcastReceiver:  IM登陆失败");
            }
        });
    }

    /**
     * 设置闹钟
     * @param alarmTime
     * @param tip
     */
    public void setAlarm(String key, long alarmTime, String tip){
        // The alarm restarts this service with ACTION_SHOW_ALARM, carrying the tip for the dialog.
        Intent intent = new Intent(this, CoreService.class);
        intent.setAction(ACTION_SHOW_ALARM);
        intent.putExtra("tip",tip);
        // The request code comes from the key, e.g. "12_345" becomes "120345" and then 120345. The
        // key must contain only digits and "_" and fit in an int, or this throws. Setting an alarm
        // again for the same key replaces the previous one, and FLAG_UPDATE_CURRENT gives it the
        // new tip.
        int requestCode = Integer.valueOf(key.replace("_", "0"));
        PendingIntent sender = PendingIntent.getService(this,requestCode, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a time that has already
        // passed fires at once.
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
    }
    /**
     * 关闭闹钟
     * @param key
     */
    public void cancelAlarm(String key){
        // Built with the same component, action and request code as in setAlarm. PendingIntent
        // matching ignores extras, so this finds the scheduled alarm even without the tip.
        Intent i = new Intent(this, CoreService.class);
        i.setAction(ACTION_SHOW_ALARM);

        int requestCode = Integer.valueOf(key.replace("_", "0"));
        PendingIntent sender = PendingIntent.getService(this, requestCode,
                i, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
        // The stored entry is dropped as well, so onCreate will not reschedule it.
        if(preference != null && preference.contains(key)){
            preference.edit().remove(key).commit();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public void viberateAndPlayTone() {
        try {

            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;

            }
            if (ringtone == null) {
                Uri notificationUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // getRingtone can return null when no default notification sound is available, and
                // the method then returns without playing.
                ringtone = RingtoneManager.getRingtone(CoreService.this,
                        notificationUri);
                if (ringtone == null) {
                    return;
                }
            }
            // A tone that is already playing is not restarted when alarms arrive close together.
            if (!ringtone.isPlaying()) {
                String vendor = Build.MANUFACTURER;
                ringtone.play();
                // on samsung devices, stop the ringtone after 3s if it
                // is still playing
                if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                    Thread ctlThread = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (ringtone.isPlaying()) {
                                    ringtone.stop();
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    ctlThread.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转换map
     * @return
     */
    public Map<String, Object> getDataMap(String data){
        Map<String, Object> map = new HashMap<String, Object>();
        // Null or empty input gives an empty map.
        if(data == null || "".equals(data)){
            return map;
        }
        try{
            // Splits on "&" and then on "=", e.g. "a=1&b=2" gives {a:"1", b:"2"}. A repeated name
            // keeps its last value, and any text after a second "=" in a pair is dropped. A pair
            // with no "=" throws; the catch then ends parsing and returns the pairs read so far.
            String[] datas = data.split("&");
            for(String s : datas){
                String[] strs = s.split("=");
                map.put(strs[0], strs[1]);
            }
        }catch(Exception e){
        }
        return map;
    }
}
