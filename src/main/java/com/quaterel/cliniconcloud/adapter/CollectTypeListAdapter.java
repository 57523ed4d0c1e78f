/*
 * Shows the favourite groups using the list and mActivity inherited from DataListAdapter. getView
 * inflates a row only when none is recycled and keeps its two TextViews in a ViewHolder tag. Each
 * row is filled from the map keys name and num.
 */
package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.util.Map;

/**
 * Binds the favourite groups to item_list_collect_type rows: group name and count. getItem gives
 * the row map, whose "id" the fragment reads on a tap.
 */
public class CollectTypeListAdapter extends DataListAdapter<Map<String, Object>> {
	public CollectTypeListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false applies its layout params without attaching the row, which
			// the ListView does itself.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_collect_type, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.collect_type_name);
			holder.numView = (TextView) convertView.findViewById(R.id.collect_type_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.nameView.setText(CommonUtil.getMapStringValue(map, "name"));
		// The count is read as an int and put into the collect_type_num format string, so a num of
		// 3 is shown through that string with 3 filled in.
		holder.numView.setText(mActivity.getString(R.string.collect_type_num, CommonUtil.getMapIntValue(map, "num")));
		return convertView;
	}

	static class ViewHolder {
		TextView nameView, numView;
	}
}
