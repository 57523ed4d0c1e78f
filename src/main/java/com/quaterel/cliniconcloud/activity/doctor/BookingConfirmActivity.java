/*
 * Shows a booking summary read from the launching intent's extras: the user, doctor, clinic,
 * reason, insurance, and the scheduled date, weekday and time. The views found in initView are
 * used by initListener and initData, so initView has to run first. Tapping confirm logs an
 * analytics event, plays an exit animation on the root view, and opens HomeActivity 450 ms later.
 * The back key's down event is kept from default handling.
 */
package com.quaterel.cliniconcloud.activity.doctor;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BookingConfirmActivity extends BaseActivity{

    TextView localView;

    TextView okBtn;

    /**
     * Filled by initData; the keys read are userName, userPhone, doctorName, clinicName,
     * clinicAddr, reason, insurance, scheduleDate and scheduleTime.
     */
    Map<String,String> dataMap = null;

    /**
     * Root view that runs the exit animation before the move to the home screen.
     */
    View  mainView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_doctor_booking_reconfirm);

        mainView = findViewById(R.id.clinic_main);

        localView = (TextView) findViewById(R.id.booking_reconfirm_localtime);

        okBtn = (TextView) findViewById(R.id.booking_reconfirm_submit);
    }

    @Override
    protected void initListener() {
        // The activity is the listener, and onClick dispatches on the view id.
        okBtn.setOnClickListener(this);
    }
    @Override
    protected void initData() {
        dataMap = CommonUtil.getIntentData(getIntent());
        TextView nameView =  (TextView) findViewById(R.id.booking_reconfirm_name);
        TextView phoneView =  (TextView) findViewById(R.id.booking_reconfirm_phone);
        TextView docNameView =  (TextView) findViewById(R.id.booking_reconfirm_doctor_name);
        TextView clinicNameView =  (TextView) findViewById(R.id.booking_reconfirm_clinic_name);
        TextView addressView =  (TextView) findViewById(R.id.booking_reconfirm_clinic_addr);

        TextView dateView =  (TextView) findViewById(R.id.booking_reconfirm_date_date);
        TextView weekView =  (TextView) findViewById(R.id.booking_reconfirm_date_week);
        TextView timeView =  (TextView) findViewById(R.id.booking_reconfirm_date_time);
        
        TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
        TextView tv_insurance = (TextView) findViewById(R.id.tv_insurance);

        nameView.setText("Hi，"+CommonUtil.getMapStringValue(dataMap,"userName"));
        // The phone value is wrapped in parentheses, so 12345 is shown as (12345).
        phoneView.setText("("+CommonUtil.getMapStringValue(dataMap,"userPhone")+")");
        docNameView.setText(CommonUtil.getMapStringValue(dataMap,"doctorName"));
        clinicNameView.setText(CommonUtil.getMapStringValue(dataMap,"clinicName"));
        addressView.setText(CommonUtil.getMapStringValue(dataMap,"clinicAddr"));
        
        tv_reason.setText(CommonUtil.getMapStringValue(dataMap, "reason"));
        tv_insurance.setText(CommonUtil.getMapStringValue(dataMap, "insurance"));

        dateView.setText(DateUtil.getFormatToDate1(CommonUtil.getMapStringValue(dataMap, "scheduleDate")));
        // Unlike the other fields, this passes the raw map value and parses it with the pattern
        // yyyy-MM-dd to get the weekday.
        weekView.setText(DateUtil.getWeekOfDate(dataMap.get("scheduleDate"), "yyyy-MM-dd"));
        timeView.setText(CommonUtil.getMapStringValue(dataMap,"scheduleTime"));

        // setFlags replaces all paint flags with underline only, which is why anti-aliasing is
        // turned back on in the next line.
        localView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        localView.getPaint().setAntiAlias(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.booking_reconfirm_submit:
            	// Logs the analytics event before the exit animation starts.
            	MobclickAgent.onEvent(this,"t21");

                Animation ta = AnimationUtils.loadAnimation(this, R.anim.anim_booking_confirm_out);
               mainView.startAnimation(ta);
                // The 450 ms delay lets the exit animation play before HomeActivity starts; this
                // activity is not finished here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //跳转到首页
                        startActivity(new Intent(BookingConfirmActivity.this,HomeActivity.class));
                    }
                },450);
                break;
        }
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key down event returns before reaching super, so the default back handling that
		// starts on key down never runs and the user leaves through the confirm button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
