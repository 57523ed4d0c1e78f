/*
 * Shows the signed-in customer's coupons in three tabs (unused, used, expired) and lets the user
 * redeem a coupon by typing its code. Each tab is a CouponFragment that gets its status as an
 * argument. initData relies on the views bound in initView: it writes zero counts into the radio
 * button labels, then asks the server for the real counts. Checking a radio button sets index, and
 * changeTab then swaps which fragment is visible in the shared container. A successful redemption
 * fetches the counts again, reloads the unused tab's list and clears the code field.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackFragmentActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description：我的优惠券
 */
public class CouponActivity extends BaseSwipeBackFragmentActivity {

    private EditText et_coupon_num;
    private TextView tv_coupon_convertibility;
    private RadioButton rb_already_use, rb_not_use, rb_already_overdue;
    /**
     * Tab asked for by the radio button checked most recently: 0 unused, 1 used, 2 expired. These
     * numbers are also the fragments' positions in fragments.
     */
    private int index;
    /**
     * Tab whose fragment is on screen now. It starts at 0 because initData shows the unused
     * fragment first.
     */
    private int currentTabIndex;
    /**
     * Order matters: the position of each fragment here must match the index value that
     * changeListener assigns for its tab.
     */
    private List<Fragment> fragments;//讲Fragment添加进这里管理
    /**
     * Kept in its own field as well as in the list, so that a successful redemption can refresh
     * the unused list directly.
     */
    private CouponFragment notUseFragment;
    private CouponFragment alreadyUseFragment;
    private CouponFragment alreadyOberdueFragment;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_coupon);
        ViewUtil.setHead(this, getString(R.string.coupon));
        ViewUtil.setBackBtn(this);
        et_coupon_num = (EditText) findViewById(R.id.et_coupon_num);
        tv_coupon_convertibility = (TextView) findViewById(R.id.tv_coupon_convertibility);
        rb_already_use = (RadioButton) findViewById(R.id.rb_already_use);
        rb_not_use = (RadioButton) findViewById(R.id.rb_not_use);
        rb_already_overdue = (RadioButton) findViewById(R.id.rb_already_overdue);
    }

    @Override
    protected void initListener() {
        tv_coupon_convertibility.setOnClickListener(clickListener);

        rb_not_use.setOnCheckedChangeListener(changeListener);
        rb_already_use.setOnCheckedChangeListener(changeListener);
        rb_already_overdue.setOnCheckedChangeListener(changeListener);
    }

    @Override
    protected void initData() {
        // 显示数量
        showUserCouponTabCountText(0, 0, 0);

        // 获取数量
        getUserCouponCount();

        // Each fragment receives its status through its arguments. CouponFragment reads that
        // status when its view is created and uses it to choose which list to load.
        fragments = new ArrayList<>();
        notUseFragment = new CouponFragment();
        Bundle notUseBundle = new Bundle();
        notUseBundle.putString("status", "STATUS_RECEIVE");
        notUseFragment.setArguments(notUseBundle);

        alreadyUseFragment = new CouponFragment();
        Bundle alreadyUseBundle = new Bundle();
        alreadyUseBundle.putString("status", "STATUS_USED");
        alreadyUseFragment.setArguments(alreadyUseBundle);

        alreadyOberdueFragment = new CouponFragment();
        Bundle alreadyOberdueBundle = new Bundle();
        alreadyOberdueBundle.putString("status", "STATUS_CANCELED");
        alreadyOberdueFragment.setArguments(alreadyOberdueBundle);

        fragments.add(notUseFragment);//0
        fragments.add(alreadyUseFragment);//1
        fragments.add(alreadyOberdueFragment);//2
        // Only the unused and used fragments are attached here. The expired fragment is attached
        // by changeTab the first time its tab is chosen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.coupon_container, notUseFragment)
                .add(R.id.coupon_container, alreadyUseFragment)
                .hide(alreadyUseFragment)
                .show(notUseFragment)
                .commit();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_coupon_convertibility:// 兑换优惠券
                    // The code is trimmed, so a code made only of spaces counts as empty and is
                    // rejected without sending any request.
                    String code = et_coupon_num.getText().toString().trim();
                    Long customerId = MyApplication.getmAppConfig().getLong("userId", -1);

                    if (TextUtils.isEmpty(code)) {
                        SimpleHUD.showErrorMessage(CouponActivity.this, getString(R.string.input_code));
                    } else {
                        // The id is sent on as text, so for example 42 becomes "42".
                        getCouponByCode(customerId + "", code);
                    }
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Events with isChecked false are ignored, so a tab switch happens once, for the
            // button that became checked.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_not_use:// 未使用
                        index = 0;
                        break;
                    case R.id.rb_already_use:// 已使用
                        index = 1;
                        break;
                    case R.id.rb_already_overdue:// 已过期
                        index = 2;
                        break;
                }
                changeTab();
            }
        }
    };

    //改变Tab时调用的方法
    private void changeTab() {
        // Choosing the tab that is already shown does nothing. Example of going from 0 to 2: the
        // unused fragment is hidden, the expired fragment is added because this is its first
        // visit, and then it is shown. Any later switch only hides one fragment and shows another.
        if (currentTabIndex != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments.get(currentTabIndex));
            if (!fragments.get(index).isAdded()) {
                transaction.add(R.id.coupon_container, fragments.get(index));
            }
            transaction.show(fragments.get(index)).commit();
        }
        currentTabIndex = index;
    }


    // 显示数量
    private void showUserCouponTabCountText(Integer unUse, Integer used, Integer canceled) {
        // Each string resource is a format with one placeholder for the count, so a count of 3
        // fills in "3".
        rb_not_use.setText(String.format(getString(R.string.not_use), unUse.toString()));
        rb_already_use.setText(String.format(getString(R.string.already_use), used.toString()));
        rb_already_overdue.setText(String.format(getString(R.string.already_overdue), canceled.toString()));
    }


    // 获取数量
    private void getUserCouponCount() {
        Long customerId = MyApplication.getmAppConfig().getLong("userId", -1);
        AsyncHttpClient client = new AsyncHttpClient();
        // Requests to the server give up after 15 seconds.
        client.setTimeout(15000);

        // The endpoint template is filled in with the customer id as text.
        String url = String.format(API.getInstance().URL_GET_USER_COUPON_COUNT, customerId + "");
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // When a reply arrives but fails the status check, the error text mapped from its
                // numeric status is shown, and the tab labels keep their current counts.
                if (!CommonUtil.checkStatus(response)) {
                    int status = response.optInt("status");
                    SimpleHUD.showInfoMessage(CouponActivity.this, ErrorCode.getErrorName(status, CouponActivity.this));
                } else {
                    // optInt gives 0 when a key is missing, so an absent count is shown as 0. A
                    // reply with no data object leaves the labels unchanged.
                    if (response.optJSONObject("data") != null) {
                        Integer notUseCount = response.optJSONObject("data").optInt("unUsed");
                        Integer usedCount = response.optJSONObject("data").optInt("used");
                        Integer canceledCount = response.optJSONObject("data").optInt("canceled");
                        showUserCouponTabCountText(notUseCount, usedCount, canceledCount);
                    }

                    super.onSuccess(statusCode, headers, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // All three failure callbacks reset the three labels to zero counts, whichever
                // form the error body takes.
                showUserCouponTabCountText(0, 0, 0);

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                showUserCouponTabCountText(0, 0, 0);
            }

            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                showUserCouponTabCountText(0, 0, 0);

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    // 兑换优惠券
    private void getCouponByCode(String customerId, String code) {
        String url = String.format(API.getInstance().URL_COUPON_CODE, customerId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(15000);
        RequestParams params = new RequestParams();
        // The code and the customer id are sent as POST parameters, and the id is also formatted
        // into the URL.
        params.put("code", code);
        params.put("customerId", customerId);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // When the status check fails, the server's msg text is shown unchanged. The typed
                // code is kept so the user can correct it.
                if (!CommonUtil.checkStatus(response)) {
                    String msg = response.optString("msg");
                    SimpleHUD.showInfoMessage(CouponActivity.this, msg);
                } else {
                    // 刷新新的数量
                    getUserCouponCount();
                    // Only the unused tab's list is reloaded here. The other tabs reload when they
                    // are shown again, through CouponFragment.onHiddenChanged.
                    notUseFragment.refreshUI();
                    et_coupon_num.setText("");
                    super.onSuccess(statusCode, headers, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Transport-level failures show one generic message, unlike a failed status, which
                // shows the server's own msg text.
                SimpleHUD.showErrorMessage(CouponActivity.this, getString(R.string.get_coupon_failed));
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                SimpleHUD.showErrorMessage(CouponActivity.this, getString(R.string.get_coupon_failed));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                SimpleHUD.showErrorMessage(CouponActivity.this, getString(R.string.get_coupon_failed));

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

}
