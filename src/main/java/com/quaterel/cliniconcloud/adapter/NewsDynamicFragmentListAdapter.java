/*
 * Shows news maps, one per row, with the inflate-once, reuse-by-tag ViewHolder pattern. Each bind
 * reads the "imgUrl", "title" and "info" values of the map at that position from the
 * DataListAdapter list.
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
 * Binds news (offers and events) to item_list_news_dynamic rows: cover, title and description.
 * Taps are handled by the fragments.
 */
public class NewsDynamicFragmentListAdapter extends DataListAdapter<Map<String, Object>> {
	public NewsDynamicFragmentListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated. A recycled row brings its holder
		// in the tag, and every field is overwritten below, so no old values remain visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_news_dynamic, parent, false);
			holder = new ViewHolder();
			holder.coverView = (ImageView) convertView.findViewById(R.id.news_list_cover);
			holder.titleView = (TextView) convertView.findViewById(R.id.news_list_title);
			holder.infoView = (TextView) convertView.findViewById(R.id.news_list_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		CommonUtil.displayImage(CommonUtil.getMapStringValue(map, "imgUrl"), holder.coverView);
		holder.titleView.setText(CommonUtil.getMapStringValue(map, "title"));
		holder.infoView.setText(CommonUtil.getMapStringValue(map, "info"));
		return convertView;
	}

	static class ViewHolder {
		ImageView coverView;
		TextView titleView, infoView;
	}
}
