/*
 * Shows a clinic's offers in a ListView. getCount and getItem read straight from the list, and
 * getView inflates a row only when none is recycled. The three TextViews are kept in a ViewHolder
 * stored as the row's tag, so a reused row skips findViewById. Each row is filled from the map
 * keys title, beginDate, endDate and money.
 */
package com.quaterel.cliniconcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * Binds a clinic's offers to item_list_clinic_discount rows: title, validity dates and amount.
 * The list is the caller's own, so the caller adds rows and then calls notifyDataSetChanged.
 */
public class ClinicDiscountAdaper extends BaseAdapter {
	private Context ctx;
	/**
	 * The same list object the caller passed in, so later changes to it show up after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;

	public ClinicDiscountAdaper(Context ctx, List<Map<String, Object>> list) {
		this.ctx = ctx;
		this.list = list;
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
		// The position is used as the id, so an id follows the row's place and not the offer.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// row, which the ListView does itself.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_list_clinic_discount, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.clinic_discount_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.clinic_discount_date);
			holder.moneyView = (TextView) convertView.findViewById(R.id.clinic_discount_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.titleView.setText(CommonUtil.getMapStringValue(map, "title"));
		// Dates are "yyyy-MM-dd", any time part is cut off.
		holder.dateView.setText(ctx.getString(R.string.clinic_discount_date,
				DateUtil.getFormatDate5(CommonUtil.getMapStringValue(map, "beginDate")),
				DateUtil.getFormatDate5(CommonUtil.getMapStringValue(map, "endDate"))));
		// The amount is shown as it is stored, with the yuan sign in front: "50" becomes "￥50".
		holder.moneyView.setText("￥" + CommonUtil.getMapStringValue(map, "money"));
		return convertView;
	}

	static class ViewHolder {
		TextView titleView, dateView, moneyView;
	}
}
