/*
 * Shows message maps in a paging list, using the same inflate-once, reuse-by-tag ViewHolder
 * pattern as the other list adapters. Rows are read by position from the DataListAdapter list.
 * Each bind sets the icon, title, type and time from the map's string values and toggles the
 * unread mark from viewStatus.
 */
package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.util.Map;

/**
 * Binds messages to item_list_message rows: icon, title, type, time and an unread mark. Taps are
 * handled by the fragments.
 */
public class MessageFragmentListAdapter extends DataListAdapter<Map<String, Object>> {
	public MessageFragmentListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated against parent without being attached; the list attaches the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_message, parent, false);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.message_list_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.message_list_title);
			holder.typeView = (TextView) convertView.findViewById(R.id.message_list_type);
			holder.timeView = (TextView) convertView.findViewById(R.id.message_list_time);
			holder.unreadView = (TextView) convertView.findViewById(R.id.message_list_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		CommonUtil.displayImage(CommonUtil.getMapStringValue(map, "imgUrl"), holder.iconView);
		holder.titleView.setText(CommonUtil.getMapStringValue(map, "title"));
		holder.typeView.setText(CommonUtil.getMapStringValue(map, "typeName"));
		holder.timeView.setText(CommonUtil.getMapStringValue(map, "time"));
		// viewStatus "0" is an unread message; any other value counts as read.
		if ("0".equals(CommonUtil.getMapStringValue(map, "viewStatus"))) {
			// Both branches set visibility because a recycled row may still carry the mark of the
			// message it showed before.
			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iconView;
		TextView titleView, typeView, timeView, unreadView;
	}
}
