package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.shizhefei.mvc.IDataAdapter;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binds news (offers and events) to item_list_news_dynamic rows: cover, title and description.
 * Taps are handled by the fragments.
 */
public class NewsDynamicFragmentListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {
	private List<Map<String, Object>> list = new ArrayList<>();

	Activity mActivity;

	public NewsDynamicFragmentListAdapter(Activity context) {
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
		ImageView coverView;
		TextView titleView, infoView;
	}
}
