/*
 * Shows the user's saved clinics and doctors as two tabs, each a CollectTypeListFragment told
 * which list to show through a "type" argument of CLINIC or DOCTOR. initData adds both fragments
 * up front with only the clinic one visible. That is why currentTabIndex starts at 0. A tab click
 * sets index and the tab text colours, then changeTab hides the current fragment and shows the
 * chosen one.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseSwipeBackFragmentActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseSwipeBackFragmentActivity{
    private final static String TAG = MyCollectActivity.class.getName();
    private TextView tv_clinic,tv_doctor;
    private List<Fragment> fragments;
    private CollectTypeListFragment clinicFragment,doctorFragment;
    /**
     * currentTabIndex is the fragment now shown and index is the one just picked; both index into
     * fragments, 0 for clinic and 1 for doctor.
     */
    private int currentTabIndex;
    private int index;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_clinic:
                    index = 0;
                    tv_clinic.setTextColor(ContextCompat.getColor(MyCollectActivity.this,R.color.btn_collect_check));
                    tv_doctor.setTextColor(ContextCompat.getColor(MyCollectActivity.this,R.color.gray_normal));
                    break;
                case R.id.tv_doctor:
                    index = 1;
                    tv_doctor.setTextColor(ContextCompat.getColor(MyCollectActivity.this, R.color.btn_collect_check));
                    tv_clinic.setTextColor(ContextCompat.getColor(MyCollectActivity.this, R.color.gray_normal));
                    break;
                default:
                    break;
            }
            // Runs for any click; an unmatched id leaves index unchanged, so changeTab makes no
            // transaction.
            changeTab();
        }
    };
    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_collect);
        ViewUtil.setHead(this, getString(R.string.my_collect));
        ViewUtil.setBackBtn(this);
        tv_clinic = (TextView) findViewById(R.id.tv_clinic);
        tv_doctor = (TextView) findViewById(R.id.tv_doctor);
    }

    @Override
    protected void initListener() {
        tv_clinic.setOnClickListener(clickListener);
        tv_doctor.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        clinicFragment = new CollectTypeListFragment();
        Bundle clinicBundle = new Bundle();
        clinicBundle.putString("type","CLINIC");
        clinicFragment.setArguments(clinicBundle);

        doctorFragment = new CollectTypeListFragment();
        Bundle doctorBundle = new Bundle();
        doctorBundle.putString("type","DOCTOR");
        doctorFragment.setArguments(doctorBundle);
        fragments.add(clinicFragment);
        fragments.add(doctorFragment);
        // Both fragments go in one transaction, and tabs then switch by hide and show rather than
        // replace, so each list keeps its state.
        getSupportFragmentManager().beginTransaction().add(R.id.collect_container, clinicFragment)
                .add(R.id.collect_container, doctorFragment).hide(doctorFragment)
                .show(clinicFragment).commit();
    }
    private void changeTab() {
        // Tapping the selected tab skips the transaction. With current 0 and index 1, the clinic
        // fragment is hidden, the doctor one shown, and currentTabIndex becomes 1.
        if (currentTabIndex != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments.get(currentTabIndex));
            // The add is guarded because adding a fragment already in the manager throws
            // IllegalStateException.
            if (!fragments.get(index).isAdded()) {
                transaction.add(R.id.coupon_container, fragments.get(index));
            }
            transaction.show(fragments.get(index)).commit();
        }
        currentTabIndex = index;
    }
}
