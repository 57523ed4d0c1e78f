/*
 * Lets the user choose how long before an appointment to be reminded, then asks CoreService to set
 * an alarm. initData parses the text after '#' in the url extra into key/value pairs and turns
 * registerTime from seconds into milliseconds. A past appointment, or one under an hour away, gets
 * a one-button dialog that closes the activity. Otherwise a sheet lists only the lead times still
 * in the future. The chosen time, the url with alarmTime added, the registerId and the tip go to
 * CoreService as ACTION_SET_ALARM, and the activity then finishes.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.Toast;

import com.bigkoo.alertview.OnItemClickListener;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.receiver.CoreService;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"HandlerLeak", "ShowToast"})
public class AlertActivity extends BaseActivity {

    private static final String TAG = "APPLOAD";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_alert);
    }

    // There are no listeners to set up, because all interaction happens in the dialogs raised by
    // initData.
    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            final String url = getIntent().getStringExtra("url");
            String[] datas = url.split("#");
            if (datas.length > 1) {
                // Only the text between the first and second '#' is parsed. For example,
                // 'a#registerTime=100&tip=x' gives {registerTime=100, tip=x}.
                final Map<String, Object> map = getDataMap(url.split("#")[1]);
                // Multiplying by 1000 puts the value on the same millisecond scale as
                // System.currentTimeMillis().
                final Long registerTime = CommonUtil.getMapLongValue(map, "registerTime") * 1000;// 挂号时间
                // The list holds alarm times in the same order as the labels in items, so one
                // sheet position indexes both.
                final List<Long> list = new ArrayList<>();

                String[] items = null;

                if (System.currentTimeMillis() >= registerTime) {
                    AlertUtil.HintAlertDialogIOS(this, getString(R.string.hint), getString(R.string.appointment_time_has_passed), new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            finish();
                        }
                    }, false);
                    return;
                }
                // Reaching the checks below means more than an hour remains.
                if (System.currentTimeMillis() >= registerTime - 60 * 60 * 1000) {// 小于1小时
                    AlertUtil.HintAlertDialogIOS(this, getString(R.string.hint), getString(R.string.appointments_are_coming_please_do_not_hesitate_to_see_a_doctor), new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            finish();
                        }
                    }, false);

                    return;
                }

                // Each check that passes replaces items with a longer array and appends one more
                // time. For an appointment 5 hours away, the 1h, 2h and 3h checks pass and the 24h
                // check fails, which gives three labels and list [T-1h, T-2h, T-3h].
                if (System.currentTimeMillis() < registerTime - 60 * 60 * 1000) {
                    items = new String[]{getString(R.string.one_hour_early_warning)};
                    list.add(registerTime - 60 * 60 * 1000);
                }

                if (System.currentTimeMillis() < registerTime - 60 * 60 * 1000 * 2) {
                    items = new String[]{getString(R.string.one_hour_early_warning), getString(R.string.two_hour_early_warning)};
                    list.add(registerTime - 60 * 60 * 1000 * 2);
                }

                if (System.currentTimeMillis() < registerTime - 60 * 60 * 1000 * 3) {
                    items = new String[]{getString(R.string.one_hour_early_warning), getString(R.string.two_hour_early_warning), getString(R.string.three_hour_early_warning)};
                    list.add(registerTime - 60 * 60 * 1000 * 3);
                }

                // 24 * 60 * 60 * 1000 is 86,400,000, which still fits in an int, and the
                // subtraction is done in long.
                if (System.currentTimeMillis() < registerTime - 24 * 60 * 60 * 1000) {
                    items = new String[]{getString(R.string.one_hour_early_warning), getString(R.string.two_hour_early_warning), getString(R.string.three_hour_early_warning), getString(R.string.one_day_early_warning)};
                    list.add(registerTime - 24 * 60 * 60 * 1000);
                }

                AlertUtil.SheetAlertDialogIOS(this, getString(R.string.please_select_a_reminder_time), items, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // A position of -1 skips scheduling, and the activity closes either way.
                        if (position != -1) {
                            final long alarmTime = list.get(position);//提醒时间

                            System.out.println("--------------:" + url + "\n 预约时间：" + String.valueOf(registerTime) + " = " + DateUtil.getFormatDate2(registerTime) + "\n 预约提醒时间:" + alarmTime + " = " + DateUtil.getFormatDate2(alarmTime));

                            Intent intent = new Intent(MyApplication.getApplication(), CoreService.class);
                            intent.setAction(CoreService.ACTION_SET_ALARM);
                            intent.putExtra("alarmTime", alarmTime);//预约提醒时间
                            // alarmTime is added as one more query pair, so the url handed to the
                            // service carries the chosen time.
                            intent.putExtra("url", url + "&alarmTime=" + alarmTime);
                            intent.putExtra("registerId", CommonUtil.getMapStringValue(map, "registerId"));
                            intent.putExtra("tip", CommonUtil.getMapStringValue(map, "tip"));
                            startService(intent);
                            Toast.makeText(AlertActivity.this, R.string.add_remind_success, Toast.LENGTH_SHORT).show();
                        }

                        finish();
                    }
                }, false);
            }

        }

    }

    // Splits the text on '&' and then on '='. A later duplicate key overwrites the earlier one,
    // and text after a second '=' is dropped. A pair with no '=' throws, which stops parsing and
    // keeps the pairs read so far. Null or empty input gives an empty map.
    public Map<String, Object> getDataMap(String date) {
        Map<String, Object> map = new HashMap<>();
        if (date == null || "".equals(date)) return map;
        try {
            String[] datas = date.split("&");
            for (String data : datas) {
                String[] strs = data.split("=");
                map.put(strs[0], strs[1]);
            }
        } catch (Exception e) {
        }

        return map;
    }

}
