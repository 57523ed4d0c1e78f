/*
 * Holds two week pages, index 0 and index 7. Each page receives the same default date, IClick and
 * indicator callback. Each is also given this adapter, so both share tempView, the single
 * highlighted day cell across the two pages. FragmentPagerAdapter asks getItem for a page only
 * when the FragmentManager has none for that position, so instantiateItem rewires a page the
 * system restored. getSelectId reports the first page whose isSelect flag is set.
 */
package com.quaterel.cliniconcloud.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Pages in position order; instantiateItem replaces an entry with the restored page it finds.
     */
    List<PagerFragment> list = new ArrayList<PagerFragment>();
    /**
     * Last highlighted day cell on either page; null until the first selection.
     */
    View tempView;

    public PagerFragmentAdapter(FragmentManager fm, IClick click, String defDate, ClinicDoctorInfoActivity.PagerIndicatorCallBack indicatorCallBack) {
        super(fm);
        PagerFragment pager_one = new PagerFragment();
        Bundle bundle_one = new Bundle();
        bundle_one.putInt("index", 0);
        bundle_one.putString("defDate", defDate);
        pager_one.setArguments(bundle_one);
        pager_one.setAdapter(this);
        pager_one.setClick(click);
        pager_one.setIndicatorCallBack(indicatorCallBack);
        list.add(pager_one);

        PagerFragment pager_two = new PagerFragment();
        Bundle bundle_two = new Bundle();
        bundle_two.putInt("index", 7);
        bundle_two.putString("defDate", defDate);
        pager_two.setArguments(bundle_two);
        pager_two.setAdapter(this);
        pager_two.setClick(click);
        pager_two.setIndicatorCallBack(indicatorCallBack);
        list.add(pager_two);
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagerFragment page = (PagerFragment) super.instantiateItem(container, position);
        // After a configuration change the pager is given the page the system restored instead of
        // the one made here: it takes that page's adapter, listener, callback and place.
        PagerFragment made = list.get(position);
        if (page != made) {
            page.setAdapter(this);
            page.setClick(made.click);
            page.setIndicatorCallBack(made.indicatorCallBack);
            // Later lookups such as getSelectId then read the page actually on screen.
            list.set(position, page);
            // Building the cells re-runs the default-day click, which moves tempView to this
            // page's matching cell.
            page.initView();
        }
        return page;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public View getTempView() {
        return tempView;
    }

    public void setTempView(View tempView) {
        this.tempView = tempView;
    }

    public int getSelectId() {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                return i;
            }
        }
        // Falls back to the first page when neither page selected a day, for example when the
        // default date is already past.
        return 0;
    }

}
