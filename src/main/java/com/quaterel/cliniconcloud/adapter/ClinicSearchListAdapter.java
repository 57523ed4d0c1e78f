/*
 * Backs a ListView of clinic search results. getView binds each server row map onto a recycled row
 * layout: name, distance, address, years, appointment count, star rating, up to four photos, and
 * vip and favour badges. notifyDataChanged replaces or appends pages of rows. Each bound row gets
 * two click handlers: the address opens a navigation screen at the clinic's coordinates, and the
 * message icon checks login and the row's service account before opening a chat with that clinic's
 * details.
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
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationGoogleMapActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ShowToast")
public class ClinicSearchListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {
    /**
     * Rows in display order, read by getCount and getView; getData hands back this list itself.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    /**
     * Context for string resources, toasts and the activities started from row clicks.
     */
    Activity mActivity;

    public ClinicSearchListAdapter(Activity context) {
        mActivity = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // With no view to recycle, the row layout is inflated against the parent without
        // attaching. Its child views are looked up once and cached in a ViewHolder tag, and
        // recycled rows reuse that tag.
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_clinic_search, parent, false);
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


        // Every row map must carry a urlList, because its size decides which photo slots are
        // shown.
        List<String> urlList = (List<String>) map.get("urlList");
        ImageView img;
        // The image layout must hold at least four SelectableRoundedImageView children. For
        // example, with three URLs, slots 0 to 2 show images and slot 3 goes INVISIBLE, keeping
        // its space; URLs past the fourth are ignored.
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

        // Distances above 100 collapse to a fixed label. A distance of exactly 100 still goes
        // through rounding and shows as 100.00km, and 1.234 shows as 1.23km.
        if(distance > 100){
            holder.rangeView.setText(">100km");
        }else{
            holder.rangeView.setText(new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP) + "km");
        }

        holder.addressView.setText(CommonUtil.getMapStringValue(map, "practiceAddress"));
        holder.lifeView.setText(CommonUtil.getMapIntValue(map, "years") + mActivity.getString(R.string.year2));
        // The empty-string prefix makes the count text; an int argument would select the setText
        // overload that treats it as a resource id.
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

        // Both listeners are set on every bind so that a recycled row acts on the map of the row
        // it currently shows.
        holder.addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // The application's international flag chooses the Google Maps navigation screen;
                // otherwise the other navigation screen is used. Both receive the address as the
                // title and the row's latitude and longitude as doubles.
                if (MyApplication.getApplication().isInternational()) {
                    intent = new Intent(mActivity, ClinicNavigationGoogleMapActivity.class);
                } else {
                    intent = new Intent(mActivity, ClinicNavigationActivity.class);
                }
                intent.putExtra("title", CommonUtil.getMapStringValue(map, "practiceAddress"));
                intent.putExtra("latitude", CommonUtil.getMapDoubleValue(map, "latitude"));
                intent.putExtra("longitude", CommonUtil.getMapDoubleValue(map, "longitude"));
                mActivity.startActivity(intent);
            }
        });
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored user info, a toast is shown and the login screen opens in place
                // of the chat.
                if (MyApplication.getApplication().getUserInfo() == null) {
                    Toast.makeText(mActivity, R.string.users_are_not_login, Toast.LENGTH_SHORT).show();
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    String serviceEmName = CommonUtil.getMapStringValue(map, "serviceEmName");
                    // An empty or null service account name means there is no one to message, so
                    // only a toast is shown.
                    if(serviceEmName==null||"".equals(serviceEmName))
                    {
                        Toast.makeText(mActivity, R.string.no_customer, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Details for the chat screen. The star rating is sent as its decimal
                        // string, so 4.5 becomes "4.5".
                        Map<String,String> dataMap=new HashMap<>();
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
        // When isRefresh is true the page replaces every row; when it is false the page is
        // appended for paging. Both paths then redraw the list.
        if (isRefresh) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public List<Map<String, Object>> getData() {
        return list;
    }

    class ViewHolder {
        TextView nameView,
                rangeView,
                addressView,
                lifeView,
                moneyView;
        ViewGroup startLayout;
        ViewGroup imgLayout;

        ImageView iv_vip;
        ImageView messageView;
        ImageView youhuiView;
    }
}
