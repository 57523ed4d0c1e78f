/*
 * Binds a list of clinic records, each a map keyed by strings, into search result rows built from
 * one layout. getView reuses a recycled row through the ViewHolder kept in its tag, then fills a
 * star rating, up to four thumbnails, the text fields and a message-button listener from the
 * record at that position. The message button reads the login held by MyApplication and sends a
 * user who isn't logged in to LoginActivity.
 */
package com.quaterel.cliniconcloud.adapter;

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
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:我的诊所查询适配器
 */

public class MyClinicSearchAdaper extends BaseAdapter {

    /**
     * Held by reference as passed in, not copied; getCount and getView read it on every call, so
     * it must not be null.
     */
    List<HashMap<String, Object>> items = null;

    /**
     * Context for the toasts and for starting the login screen.
     */
    Activity activity;

    public MyClinicSearchAdaper(Activity activity, List<HashMap<String, Object>> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // findViewById runs only when a row is first inflated; a recycled row brings its holder
        // back in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_list_clinic_search, parent, false);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.item_clinic_search_name);
            holder.rangeView = (TextView) convertView.findViewById(R.id.item_clinic_search_range);
            holder.addressView = (TextView) convertView.findViewById(R.id.item_clinic_search_address);
            holder.lifeView = (TextView) convertView.findViewById(R.id.item_clinic_search_life);
            holder.moneyView = (TextView) convertView.findViewById(R.id.item_clinic_search_money);

            holder.startLayout = (ViewGroup) convertView.findViewById(R.id.item_clinic_search_startLayout);
            holder.imgLayout = (ViewGroup) convertView.findViewById(R.id.item_clinic_search_img_layout);
            holder.messageView = (ImageView) convertView.findViewById(R.id.item_clinic_search_message);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> map = items.get(position);
        double star = CommonUtil.getMapDoubleValue(map, "commentStar");

        CommonUtil.initStar(holder.startLayout, star);

        System.out.println("position:"+position+" star: "+star);

        // The record must carry a non-null urlList, and imgLayout must hold at least four
        // SelectableRoundedImageView children. With two URLs, children 0 and 1 show images and 2
        // and 3 turn INVISIBLE, keeping their space. Visibility is set on every pass because a
        // recycled row may still show images from a record with more URLs.
        List<String> urlList = (List<String>) map.get("urlList");
        for (int i = 0; i < 4; i++) {
            SelectableRoundedImageView img = (SelectableRoundedImageView) holder.imgLayout.getChildAt(i);
            if (i < urlList.size()) {
                CommonUtil.displayImage(urlList.get(i), img);
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.INVISIBLE);
            }
        }

        holder.nameView.setText(CommonUtil.getMapStringValue(map, "institutionsName"));
        // Distance and years get unit suffixes appended; appointmentFee is shown as stored.
        holder.rangeView.setText(CommonUtil.getMapStringValue(map, "distance") + "km");
        holder.addressView.setText(CommonUtil.getMapStringValue(map, "practiceAddress"));
        holder.lifeView.setText(CommonUtil.getMapIntValue(map, "years") + "年");
        holder.moneyView.setText(CommonUtil.getMapStringValue(map, "appointmentFee"));

        // A new listener is set on each bind, so a recycled row acts on the record captured in map
        // and not on that of its earlier position.
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No user info in MyApplication counts as not logged in: a toast, then
                // LoginActivity.
                if (MyApplication.getApplication().getUserInfo() == null) {
                    Toast.makeText(activity, R.string.users_are_not_login, Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    String name = CommonUtil.getMapStringValue(map, "serviceEmName");

                    if (name == null || "".equals(name)) {
                        Toast.makeText(activity, R.string.customer_id_exception, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return convertView;
    }

}
