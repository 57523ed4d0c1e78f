/*
 * Builds the settings ("more") screen: a push-notification switch plus rows that open news,
 * coupons, favourites, feedback and about screens, and a phone-dial prompt. initView inflates the
 * layout and stores the views in fields. initListener then wires every row to the one shared click
 * listener, hides the coupon row when the application reports international mode, and sets the
 * switch from the saved "jpushSwtich" flag. Flipping the switch changes JPush delivery and writes
 * the flag back, so the stored value and the switch stay in step across visits.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bigkoo.alertview.OnItemClickListener;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.activity.home.NewDynamicActivity;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;
import com.zcw.togglebutton.ToggleButton;

public class SystemSetingActivity extends BaseSwipeBackActivity {

    private ToggleButton toggleBtn;
    private RelativeLayout about_us_layout, news_layout, coupon_layout, collect_layout, user_feedback_layout, contact_us_layout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_system_seting);
        ViewUtil.setHead(this, getString(R.string.more));
        ViewUtil.setBackBtn(this);
        toggleBtn = (ToggleButton) findViewById(R.id.seting_toggle_button);

        about_us_layout = (RelativeLayout) findViewById(R.id.about_us_layout);
        news_layout = (RelativeLayout) findViewById(R.id.news_layout);
        coupon_layout = (RelativeLayout) findViewById(R.id.coupon_layout);
        collect_layout = (RelativeLayout) findViewById(R.id.collect_layout);
        user_feedback_layout = (RelativeLayout) findViewById(R.id.user_feedback_layout);
        contact_us_layout = (RelativeLayout) findViewById(R.id.contact_us_layout);

    }

    /**
     * Uses the fields that initView assigns, so it must run after initView; run first, it would
     * call methods on null views.
     */
    @Override
    protected void initListener() {

        about_us_layout.setOnClickListener(clickListener);
        news_layout.setOnClickListener(clickListener);
        coupon_layout.setOnClickListener(clickListener);
        collect_layout.setOnClickListener(clickListener);
        user_feedback_layout.setOnClickListener(clickListener);
        contact_us_layout.setOnClickListener(clickListener);

        if (MyApplication.getApplication().isInternational()) {
            coupon_layout.setVisibility(View.GONE);
        } else {
            coupon_layout.setVisibility(View.VISIBLE);
        }

        // With nothing saved yet, the default true shows the switch as on.
        boolean jpushOn = MyApplication.getmAppConfig().getBoolean("jpushSwtich", true);
        if (jpushOn) {
            toggleBtn.setToggleOn();
        } else {
            toggleBtn.setToggleOff();
        }

        // The listener is attached only after the starting position is set, so this callback
        // cannot fire for that initial sync and neither calls JPush nor rewrites the flag.
        toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) { // on 处于开关位置;off 处于关闭位置
                if (on) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
                // The flag is saved right after the JPush call, so the next visit shows the
                // position the user last chose.
                MyApplication.getmAppConfig().saveBoolean("jpushSwtich", on);
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Field initializers run when the activity object is constructed, before any lifecycle method,
     * so this listener already exists when initListener hands it to the rows. One instance serves
     * all six rows and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i;
            switch (v.getId()) {
                case R.id.news_layout:
                    i = new Intent(SystemSetingActivity.this, NewDynamicActivity.class);
                    startActivity(i);
                    break;
                case R.id.coupon_layout:
                    i = new Intent(SystemSetingActivity.this, CouponActivity.class);
                    startActivity(i);
                    break;
                case R.id.collect_layout:
                    // With no logged-in user (getUserInfo returns null), the favourites row opens
                    // LoginActivity instead of MyCollectActivity.
                    i = new Intent(SystemSetingActivity.this, MyApplication.getApplication().getUserInfo() == null ? LoginActivity.class : MyCollectActivity.class);
                    startActivity(i);
                    break;
                case R.id.user_feedback_layout:
                    i = new Intent(SystemSetingActivity.this, SystemFeedbackActivity.class);
                    startActivity(i);
                    break;
                case R.id.contact_us_layout:
                    // The number is read from the on-screen text at click time, so whatever the
                    // layout shows is what the dialog offers and what gets dialed.
                    TextView seting_phone = (TextView) findViewById(R.id.seting_phone);
                    final String number = seting_phone.getText().toString();
                    AlertUtil.ConfirmAlertDialogIOS(SystemSetingActivity.this, "拨打电话", "确定拨打 " + number, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only item 0 of the confirmation acts; any other position closes the
                            // dialog without dialing.
                            if (position == 0) {
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves placing the call to the user.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + number);
                                intent.setData(data);
                                startActivity(intent);
                            }
                        }
                    }, true);

                    break;
                case R.id.about_us_layout:
                    i = new Intent(SystemSetingActivity.this, SystemAboutActivity.class);
                    startActivity(i);
                    break;
            }
        }
    };

    /**
     * Maps a menu index to a screen: 1 opens About, 2 opens Feedback, and any other index does
     * nothing. The View argument is not read.
     */
    public void onClickMenu(View v, int index) {
        Intent i;
        switch (index) {
            case 1:
                i = new Intent(SystemSetingActivity.this, SystemAboutActivity.class);
                startActivity(i);
                break;
            case 2:
                i = new Intent(SystemSetingActivity.this, SystemFeedbackActivity.class);
                startActivity(i);
                break;
        }
    }
}
