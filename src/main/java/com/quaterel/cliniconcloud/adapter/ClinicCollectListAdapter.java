/*
 * Backs a ListView of saved clinics. getView binds each row map from the server onto a recycled
 * row layout: name, distance, address, years, appointment count, star rating, up to four photos,
 * and vip and favour badges. notifyDataChanged replaces or appends pages of rows, and remove drops
 * a single row. The message icon on each row checks for a logged-in user and for the row's service
 * account before opening a chat with that clinic's details.
 */
package com.quaterel.cliniconcloud.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.shizhefei.mvc.IDataAdapter;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ShowToast")
public class ClinicCollectListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {
    /**
     * Rows in display order; getCount, getItem and getView index into it, and getData returns this
     * same list object, not a copy.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private Activity mActivity;

    public ClinicCollectListAdapter(Activity context) {
        mActivity = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int position, View v, ViewGroup vg) {
        ViewHolder holder;
        // A null view means there is nothing to recycle. A row is inflated against the parent
        // without attaching, its child views are looked up once, and they are kept in a ViewHolder
        // tag so recycled rows skip the lookups.
        if (v == null) {
            v = LayoutInflater.from(vg.getContext()).inflate(R.layout.clinic_collect_list_item, vg, false);

            holder = new ViewHolder();

            holder.nameView = (TextView) v.findViewById(R.id.item_clinic_search_name);
            holder.rangeView = (TextView) v.findViewById(R.id.item_clinic_search_range);
            holder.addressView = (TextView) v.findViewById(R.id.item_clinic_search_address);
            holder.lifeView = (TextView) v.findViewById(R.id.item_clinic_search_life);
            holder.moneyView = (TextView) v.findViewById(R.id.item_clinic_search_money);
            holder.startLayout = (ViewGroup) v.findViewById(R.id.item_clinic_search_startLayout);
            holder.imgLayout = (ViewGroup) v.findViewById(R.id.item_clinic_search_img_layout);
            holder.iv_vip = (ImageView) v.findViewById(R.id.iv_vip);
            holder.messageView = (ImageView) v.findViewById(R.id.item_clinic_search_message);
            holder.youhuiView = (ImageView) v.findViewById(R.id.item_clinic_search_yh);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        final Map<String, Object> map = list.get(position);

        double star = CommonUtil.getMapDoubleValue(map, "commentStar");
        CommonUtil.initStar(holder.startLayout, star);

        System.out.println("position:"+position+" star: "+star);

        // Every row map must carry a urlList, because its size decides which of the four photo
        // slots are shown.
        List<String> urlList = (List<String>) map.get("urlList");
        ImageView img;
        // The image layout must hold at least four SelectableRoundedImageView children. With two
        // URLs, slots 0 and 1 show images and slots 2 and 3 go INVISIBLE, which keeps their space
        // so rows line up; URLs past the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            img = (SelectableRoundedImageView) holder.imgLayout.getChildAt(i);
            if (i < urlList.size()) {
                CommonUtil.displayImage(urlList.get(i), img);
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.INVISIBLE);
            }
        }

        holder.nameView.setText(CommonUtil.getMapStringValue(map, "institutionsName"));
        double distance = CommonUtil.getMapDoubleValue(map, "distance");
        // The distance is rounded half-up to two places, so 1.234 shows as 1.23km.
        holder.rangeView.setText(new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP) + "km");
        holder.addressView.setText(CommonUtil.getMapStringValue(map, "practiceAddress"));
        holder.lifeView.setText(CommonUtil.getMapIntValue(map, "years") + mActivity.getString(R.string.year2));
        // The empty-string prefix turns the count into text; passing the int alone would call the
        // setText overload that looks up a string resource id.
        holder.moneyView.setText("" + CommonUtil.getMapIntValue(map, "appointmentNum"));

        if(CommonUtil.getMapBooleanValue(map, "vip"))
            holder.iv_vip.setVisibility(View.VISIBLE);
        else
            holder.iv_vip.setVisibility(View.GONE);


        // A favour value of 0 hides the badge, and any other value shows it.
        if (CommonUtil.getMapIntValue(map, "favour") == 0) {
            holder.youhuiView.setVisibility(View.GONE);
        } else {
            holder.youhuiView.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind, so a recycled row always acts on the map of the
        // row it now shows, captured as the final map above.
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored user info, a toast is shown and the login screen opens instead of
                // the chat.
                if (MyApplication.getApplication().getUserInfo() == null) {
                    Toast.makeText(mActivity, R.string.users_are_not_login, Toast.LENGTH_SHORT).show();
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    String serviceEmName = CommonUtil.getMapStringValue(map, "serviceEmName");
                    if(serviceEmName==null||"".equals(serviceEmName))
                    {
                        Toast.makeText(mActivity, R.string.no_customer, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Details passed to the chat screen. The star value goes in as its decimal
                        // string, so 4.5 becomes "4.5".
                        Map<String,String> dataMap=new HashMap<String,String>();
                        dataMap.put("nickName",CommonUtil.getMapStringValue(map, "serviceEmNickName"));
                        dataMap.put("headUrl",CommonUtil.getMapStringValue(map, "serviceEmHeadUrl"));
                        dataMap.put("clinicName", CommonUtil.getMapStringValue(map, "institutionsName"));
                        dataMap.put("commentStar", ""+CommonUtil.getMapDoubleValue(map, "commentStar"));

                        CommonUtil.openIMActivity(mActivity, serviceEmName ,dataMap);
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
        // When isRefresh is true the new page replaces all rows; when it is false the page is
        // appended after the current ones. Either way the list view is told to redraw.
        if (isRefresh) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes the first row equal to the given map, then redraws.
     */
    public void remove(Map<String, Object> map) {
        list.remove(map);
        notifyDataSetChanged();
    }

    @Override
    public List<Map<String, Object>> getData() {
        return list;
    }

    class ViewHolder {
        TextView nameView, rangeView, addressView, lifeView, moneyView;
        ViewGroup startLayout;
        ViewGroup imgLayout;

        ImageView iv_vip;
        ImageView messageView;
        ImageView youhuiView;
    }
}
