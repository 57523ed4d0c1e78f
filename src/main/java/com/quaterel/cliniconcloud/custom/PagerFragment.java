/*
 * One page of a two-page strip of week days: index 0 shows the Monday-to-Sunday week containing
 * today, and index 7 shows the following week. onCreate inflates the page layout once, keeps it,
 * and computes the seven dates. onCreateView detaches that kept view from any old parent and
 * returns it. initView labels each cell with its day of month and greys out past days. Every other
 * day gets a click handler that restores the previously highlighted cell (shared through the
 * adapter's tempView), highlights the clicked one and reports the date to the IClick. The cell
 * matching defDate is clicked programmatically, so a day starts selected.
 */
package com.quaterel.cliniconcloud.custom;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorInfoActivity;
import com.quaterel.cliniconcloud.utils.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PagerFragment extends Fragment {

    private View mMainView;
    ViewGroup viewGroup;
    List<String> dateList = new ArrayList<>();
    int index = 0;
    boolean isFirstClick = true;
    String defDate;
    private PagerFragmentAdapter adapter;
    ClinicDoctorInfoActivity.PagerIndicatorCallBack indicatorCallBack;
    boolean isSelect = false;

    /**
     * 日期点击用接口
     */
    IClick click;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        index = bundle.getInt("index", 0);
        defDate = bundle.getString("defDate");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated here rather than in onCreateView, so the same view and its wired cells survive
        // when the pager destroys and recreates this page's view; attachToRoot false leaves adding
        // it to the pager.
        mMainView = inflater.inflate(R.layout.viewpager_clinic_doctor_info, (ViewGroup) getActivity().findViewById(R.id.pager), false);
        viewGroup = (ViewGroup) mMainView.findViewById(R.id.dayLayout);
        initDate();
        // A page that the system restores after a configuration change has no adapter or
        // listener yet; the screen's new adapter hands it them and builds its day cells.
        if (click != null) {
            initView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view still attached to a former container cannot be returned for a new one, so the old
        // container is cleared first.
        ViewGroup p = (ViewGroup) mMainView.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        return mMainView;
    }

    /**
     * 初始化布局
     */
    public void initView() {
        // Assumes dayLayout has at most seven children, matching dateList, each a ViewGroup with
        // an ImageView at 0 and a TextView at 1.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final ViewGroup view = (ViewGroup) viewGroup.getChildAt(i);
            final String date = dateList.get(i);
            TextView tv = (TextView) view.getChildAt(1);
            // The third dash-separated field of yyyy-MM-dd, so the label keeps any leading zero.
            tv.setText(date.split("-")[2]);
            // The full date is kept in the tag so a later click can tell whether the previously
            // selected cell is today.
            tv.setTag(date);
            // Past days get only the grey colour and no listener, so they can never be selected;
            // today is excluded explicitly so it stays clickable.
            if (DateUtil.getFormatToDate(date,"yyyy-MM-dd")<System.currentTimeMillis()&&!isToDay(date)){
                tv.setTextColor(Color.rgb(192,192,192));
            }else {
                view.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint({"ResourceAsColor", "NewApi"})
                    @Override
                    public void onClick(View v) {
                        // tempView lives on the adapter shared by both pages, so choosing a day
                        // un-highlights the previous choice even when it sits on the other page;
                        // today goes back to its own marker instead of the plain one.
                        if (adapter.getTempView() != null) {
                            ImageView iv = (ImageView) ((ViewGroup) adapter.getTempView()).getChildAt(0);
                            TextView tv = (TextView) ((ViewGroup) adapter.getTempView()).getChildAt(1);
                            tv.setTextColor(Color.rgb(53, 53, 53));
                            if (isToDay(tv.getTag().toString())) {
                                iv.setImageResource(R.drawable.ic_doctor_select_date_def);
                            } else {
                                iv.setImageResource(R.drawable.ic_doctor_select_date_normal);
                            }
                        }

                        ImageView iv = (ImageView) ((ViewGroup) v).getChildAt(0);
                        TextView tv = (TextView) ((ViewGroup) v).getChildAt(1);
                        iv.setImageResource(R.drawable.ic_doctor_select_date_press);
                        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        adapter.setTempView(v);
                        // click and adapter must be set before initView, because the performClick
                        // below calls them during it.
                        click.onclick(date,defDate);
                    }
                });

                if (isToDay(date)) {
                    ((ImageView) view.getChildAt(0)).setImageResource(R.drawable.ic_doctor_select_date_def);
                }

                // Filled once with today when no default date was given, so today is then the day
                // that starts selected.
                if (TextUtils.isEmpty(defDate)) {
                    defDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                }

                // Selects the default day while the cells are built; isSelect then lets the
                // adapter's getSelectId find this page.
                if (DateUtil.checkMyDate(defDate, date)) {
                    view.performClick();
                    // Only the second page (index 7) fires the indicator callback, telling the
                    // screen that the default day lies in the later week.
                    if (index != 0 && indicatorCallBack != null) {
                        indicatorCallBack.callBack();
                    }
                    isSelect = true;
                }
            }
        }

    }

    /**
     * 初始化日期
     */
    @SuppressLint("SimpleDateFormat")
    public void initDate() {
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int week = cal.get(Calendar.DAY_OF_WEEK);
        week = week - 1;//现在week周日为0，周一为1，周六为6
        System.out.println("week: " + week);
        // Example: on a Wednesday week is 3, so count is -2 and the first date is two days back, a
        // Monday; on a Sunday week is 0, 1 - 0 = 1 is positive, so count becomes -6, again the
        // Monday before.
        int count = 1 - week;
        if (count > 0) {
            count = -6;
        }

        // i runs from index to index + 6, so page 7 gets the same offsets as page 0 shifted seven
        // days later.
        for (int i = index; i < (index + 7); i++) {
            // Reset to today on each pass because set changes cal; a DATE past the month's length
            // rolls into the next month, since Calendar is lenient by default.
            cal.setTime(date); //设置起时时间
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + count + i);
            dateList.add(df.format(cal.getTime()));
        }

    }

    /**
     * Compares today's yyyy-MM-dd text with the argument; null or any other format gives false.
     */
    @SuppressLint("SimpleDateFormat")
    public boolean isToDay(String dateStr) {
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if (df.format(date).equals(dateStr)) {
            return true;
        }
        return false;
    }


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setIndicatorCallBack(ClinicDoctorInfoActivity.PagerIndicatorCallBack indicatorCallBack) {
        this.indicatorCallBack = indicatorCallBack;
    }

    public void setAdapter(PagerFragmentAdapter adapter) {
        this.adapter = adapter;
    }

    public void setClick(IClick click) {
        this.click = click;
    }


}
