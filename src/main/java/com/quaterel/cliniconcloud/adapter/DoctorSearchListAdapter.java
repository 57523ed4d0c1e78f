/*
 * Backs a ListView of doctor search results. getView binds each row map's doctor name, head image,
 * star rating, job, appointment count, distance, clinic name and clinic address onto a recycled
 * row. Rows arrive through notifyDataChanged as whole replacements or appended pages, and remove
 * drops a single row.
 */
package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.shizhefei.mvc.IDataAdapter;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorSearchListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {
    /**
     * Rows in display order; getData returns this list itself, not a copy.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    Activity mActivity;

    public DoctorSearchListAdapter(Activity context) {
        mActivity = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With nothing to recycle, the row is inflated against the parent without attaching, and
        // its child views are looked up once into a ViewHolder tag that recycled rows reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_search_list_item, parent, false);
            holder = new ViewHolder();
            
            holder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            holder.sriv_head = (SelectableRoundedImageView) convertView.findViewById(R.id.sriv_head);
            holder.starLayout = (ViewGroup) convertView.findViewById(R.id.clinic_online_booking_list_starLayout);
            holder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
            holder.tv_clinic_name = (TextView) convertView.findViewById(R.id.tv_clinic_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_appointment_num = (TextView) convertView.findViewById(R.id.tv_appointment_num);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = list.get(position);

        // The rating is read from the star key and drawn into the row's star layout.
        double star = CommonUtil.getMapDoubleValue(map, "star");
        CommonUtil.initStar(holder.starLayout, star);
        
        CommonUtil.displayHeadImage(CommonUtil.getMapStringValue(map, "image"), holder.sriv_head);
        
        holder.tv_doctor_name.setText(CommonUtil.getMapStringValue(map, "name"));
        holder.tv_job.setText(CommonUtil.getMapStringValue(map, "job"));
        // The appointment count is read as a string, so setText receives text and not a resource
        // id.
        holder.tv_appointment_num.setText(CommonUtil.getMapStringValue(map, "appointmentNum"));
        double distance = CommonUtil.getMapDoubleValue(map, "distance");
        // Distances above 100 show a fixed label. Others are rounded half-up to two places, so
        // 1.234 shows as 1.23km and exactly 100 shows as 100.00km.
        if(distance > 100){
        	holder.tv_distance.setText("> 100km");
        }else{
        	holder.tv_distance.setText(new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP) + "km");
        }
        holder.tv_clinic_name.setText(CommonUtil.getMapStringValue(map, "clinicName"));
        holder.tv_address.setText(CommonUtil.getMapStringValue(map, "clinicAddr"));

        return convertView;
    }

    @Override
    public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
        // When isRefresh is true the page replaces every row; when it is false the page is
        // appended after the current rows. The list then redraws.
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

    /**
     * Removes the first row equal to the given map and redraws the list.
     */
    public void remove(Map<String, Object> map) {
        list.remove(map);
        notifyDataSetChanged();
    }
    
    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder{
    	TextView tv_doctor_name;
    	SelectableRoundedImageView sriv_head;
    	ViewGroup starLayout;
    	TextView tv_job;
    	TextView tv_clinic_name;
    	TextView tv_address;
    	TextView tv_appointment_num;
    	TextView tv_distance;
    }
}
