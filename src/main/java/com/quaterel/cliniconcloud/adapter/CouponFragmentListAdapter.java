/*
 * Backs a ListView of coupons for one status, which is fixed at construction. getView binds each
 * row map's clinic logo, clinic name, validity end time and amount, then styles the right-hand
 * panel and the usage mark according to that status. Pages of rows arrive through
 * notifyDataChanged, which replaces or appends them.
 */
package com.quaterel.cliniconcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.mvc.IDataAdapter;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CouponFragmentListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String,Object>>>{
	private List<Map<String,Object>> list = new ArrayList<>();
	private Context ctx;
	/**
	 * Compared by exact string in getView to choose the row styling; it is set once per adapter.
	 */
	private String status;
	/**
	 * Six backgrounds for the right panel of received and used coupons. random.nextInt(6) returns
	 * 0 to 5, which matches these indexes.
	 */
	private static final int[] right_layout_bgs = {
			R.drawable.diyong_r1,
			R.drawable.diyong_r2,
			R.drawable.diyong_r3,
			R.drawable.diyong_r4,
			R.drawable.diyong_r5,
			R.drawable.diyong_r6
	};
	private Random random;

	public CouponFragmentListAdapter(Context ctx, String status){
		this.ctx = ctx;
		this.status = status;
		random = new Random();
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
	    	// The row is inflated with no parent, so the layout params of its root are not applied
	    	// from one. Child views are found once and cached in the tag.
	    	convertView = LayoutInflater.from(ctx).inflate(R.layout.coupon_item, null);
	    	holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_clinic = (TextView) convertView.findViewById(R.id.tv_clinic);
			holder.tv_use_time = (TextView) convertView.findViewById(R.id.tv_use_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.iv_use = (ImageView) convertView.findViewById(R.id.iv_use);
			holder.rl_right_layout = (RelativeLayout) convertView.findViewById(R.id.rl_right_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String,Object> map = list.get(position);
		
		// Each row must have clinicLogo, clinicName, validityEndTime and money, because each value
		// is turned to text with toString. validityEndTime must also parse as a long before
		// DateUtil formats it into the use_time pattern.
		CommonUtil.displayImage(map.get("clinicLogo").toString(), holder.iv_icon);
		holder.tv_clinic.setText(map.get("clinicName").toString());
		String timeString = String.format(ctx.getString(R.string.use_time), DateUtil.getTime2Date(Long.parseLong(map.get("validityEndTime").toString())));
		holder.tv_use_time.setText(timeString);
		holder.tv_money.setText("￥"+map.get("money").toString());
		
		// Received coupons get a random background and an INVISIBLE mark that still keeps its
		// space. Used coupons get a random background and the yishiyong mark. Any other status
		// gets the fixed diyong_r7 background and the yishixiao mark. The random pick runs on
		// every bind, so a row's background can change when it scrolls back into view.
		if(status.equals("STATUS_RECEIVE")){
			int bg = random.nextInt(6);
			holder.rl_right_layout.setBackgroundResource(right_layout_bgs[bg]);
			holder.iv_use.setVisibility(View.INVISIBLE);
		}else if(status.equals("STATUS_USED")){
			int bg = random.nextInt(6);
			holder.rl_right_layout.setBackgroundResource(right_layout_bgs[bg]);
			holder.iv_use.setVisibility(View.VISIBLE);
			holder.iv_use.setImageResource(R.drawable.yishiyong);
		}else{
			holder.iv_use.setVisibility(View.VISIBLE);
			holder.iv_use.setImageResource(R.drawable.yishixiao);
			holder.rl_right_layout.setBackgroundResource(R.drawable.diyong_r7);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView iv_icon;
		TextView tv_clinic;
		TextView tv_use_time;
		TextView tv_money;
		ImageView iv_use;
		RelativeLayout rl_right_layout;
	}


	@Override
	public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
		// When isRefresh is true the page replaces all rows; otherwise it is appended. The list
		// then redraws.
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

}
