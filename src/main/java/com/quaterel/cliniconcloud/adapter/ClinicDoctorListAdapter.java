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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binds a clinic's doctors to item_list_clinic_doctor_list rows: photo, stars, name, job and bio.
 */
public class ClinicDoctorListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {
	private List<Map<String, Object>> list = new ArrayList<>();

	Activity mActivity;

	public ClinicDoctorListAdapter(Activity context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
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
		Map<String, Object> map = list.get(position);
		CommonUtil.initStar(holder.starLayout, CommonUtil.getMapDoubleValue(map, "star"));
		CommonUtil.displayImage(CommonUtil.getMapStringValue(map, "image"), holder.imageView);
		holder.nameView.setText(CommonUtil.getMapStringValue(map, "name"));
		holder.jobView.setText(CommonUtil.getMapStringValue(map, "job"));
		holder.infoView.setText(CommonUtil.getMapStringValue(map, "info"));
		return convertView;
	}

	@Override
	public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
		// A refresh replaces the rows, otherwise the page is appended.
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

	static class ViewHolder {
		TextView nameView, jobView, infoView;
		SelectableRoundedImageView imageView;
		ViewGroup starLayout;
	}
}
