/*
 * Shows one treatment record map per row of a paging list and reuses each row's views through a
 * ViewHolder kept in the row's tag. The maps come from the DataListAdapter row list, so a refresh
 * or a further page has already replaced or extended the list before getView reads it by position.
 * Each bind fills the image and texts from the map's string values. It also attaches an address
 * listener that starts a navigation activity, picked by the application's international flag, and
 * passes it the record's info text and coordinates.
 */
package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationGoogleMapActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;

import java.util.Map;

/**
 * Binds treatment records to item_list_medical_record_list rows: doctor, date, week, time and
 * address. A tap on the address opens navigation; a tap on the row is left to the activity.
 */
public class MedicalRecordListAdapter extends DataListAdapter<Map<String, Object>> {
	public MedicalRecordListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse. The new row is inflated against
		// parent without being attached (false), because the list attaches it. Its views are
		// looked up once and stored in the tag, so later binds of that row skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_medical_record_list, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.medical_record_list_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.medical_record_list_name);
			holder.jobView = (TextView) convertView.findViewById(R.id.medical_record_list_job);
			holder.dateView = (TextView) convertView.findViewById(R.id.medical_record_list_date);
			holder.weekView = (TextView) convertView.findViewById(R.id.medical_record_list_week);
			holder.timeView = (TextView) convertView.findViewById(R.id.medical_record_list_time);
			holder.addressView = (TextView) convertView.findViewById(R.id.medical_record_list_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = list.get(position);
		CommonUtil.displayHeadImage(CommonUtil.getMapStringValue(map, "image"), holder.imageView);
		holder.nameView.setText(CommonUtil.getMapStringValue(map, "name"));
		holder.jobView.setText(CommonUtil.getMapStringValue(map, "job"));
		// time is "yyyy-MM-dd HH:mm:ss", shown as in the record's details.
		String time = CommonUtil.getMapStringValue(map, "time");
		holder.dateView.setText(DateUtil.getFormatDate6(time));
		holder.weekView.setText(DateUtil.getWeekOfDate(time, "yyyy-MM-dd"));
		holder.timeView.setText(DateUtil.getFormatDate7(time));
		holder.addressView.setText(CommonUtil.getMapStringValue(map, "info"));
		// Rebound on every bind so the tap uses this row's map.
		holder.addressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent;
				// International users get the Google Maps navigation screen and all others get
				// ClinicNavigationActivity. Both receive the same three extras: "title",
				// "latitude" and "longitude".
				if (MyApplication.getApplication().isInternational()) {
					intent = new Intent(mActivity, ClinicNavigationGoogleMapActivity.class);
				} else {
					intent = new Intent(mActivity, ClinicNavigationActivity.class);
				}
				intent.putExtra("title", CommonUtil.getMapStringValue(map, "info"));
				intent.putExtra("latitude", CommonUtil.getMapDoubleValue(map, "latitude"));
				intent.putExtra("longitude", CommonUtil.getMapDoubleValue(map, "longitude"));
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the views of one inflated row. It is stored as the row's tag, so a recycled
	 * convertView is rebound without new lookups.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView nameView, jobView, dateView, weekView, timeView, addressView;
	}
}
