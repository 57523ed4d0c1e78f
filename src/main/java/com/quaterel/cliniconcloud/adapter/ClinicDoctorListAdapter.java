/*
 * Shows a clinic's doctors using the list and mActivity inherited from DataListAdapter. getView
 * inflates a row only when none is recycled, and keeps its five views in a ViewHolder tag so a
 * reused row skips the lookups. Each row is filled from the map keys star, image, name, job and
 * info.
 */
package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.util.Map;

/**
 * Binds a clinic's doctors to item_list_clinic_doctor_list rows: photo, stars, name, job and bio.
 */
public class ClinicDoctorListAdapter extends DataListAdapter<Map<String, Object>> {
	public ClinicDoctorListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false applies its layout params without attaching the row, which
			// the ListView does itself.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_clinic_doctor_list, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.clinic_online_booking_list_name);
			holder.imageView = (SelectableRoundedImageView) convertView.findViewById(R.id.clinic_online_booking_list_image);
			holder.starLayout = (ViewGroup) convertView.findViewById(R.id.clinic_online_booking_list_starLayout);
			holder.jobView = (TextView) convertView.findViewById(R.id.clinic_online_booking_list_job);
			holder.infoView = (TextView) convertView.findViewById(R.id.clinic_online_booking_list_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// list comes from DataListAdapter, so getView shows whatever rows were last put there.
		Map<String, Object> map = list.get(position);
		// The rating is read as a double and drawn into the star layout by CommonUtil.initStar.
		CommonUtil.initStar(holder.starLayout, CommonUtil.getMapDoubleValue(map, "star"));
		// The photo is loaded from the "image" url into the rounded view by
		// CommonUtil.displayImage.
		CommonUtil.displayImage(CommonUtil.getMapStringValue(map, "image"), holder.imageView);
		holder.nameView.setText(CommonUtil.getMapStringValue(map, "name"));
		holder.jobView.setText(CommonUtil.getMapStringValue(map, "job"));
		holder.infoView.setText(CommonUtil.getMapStringValue(map, "info"));
		return convertView;
	}

	static class ViewHolder {
		TextView nameView, jobView, infoView;
		SelectableRoundedImageView imageView;
		ViewGroup starLayout;
	}
}
