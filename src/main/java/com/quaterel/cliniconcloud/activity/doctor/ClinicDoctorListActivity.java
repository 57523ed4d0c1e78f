/*
 * Lists a clinic's doctors for online booking in a pull-to-refresh list and opens
 * ClinicDoctorInfoActivity for the tapped doctor. Loading goes through an MVC helper with
 * ClinicDoctorListDataSource and ClinicDoctorListAdapter. initData reads a string map from the
 * launching intent into dataMap. The tap handler adds the doctor's fields to that same map before
 * sending it on, so keys given by the caller travel along with the doctor. The nested ViewHolder
 * and MyAdapter bind one row layout to the list field.
 */
package com.quaterel.cliniconcloud.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.ClinicDoctorListAdapter;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.models.ClinicDoctorListDataSource;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClinicDoctorListActivity extends BaseSwipeBackActivity {
	private MVCHelper<List<Map<String, Object>>> listViewHelper;
	/**
	 * Backs MyAdapter only; the click handler declares its own local list taken from the helper's
	 * adapter, which hides this field.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Filled from the launching intent in initData and shared by every tap, so keys set on one tap
	 * stay until a later tap overwrites them.
	 */
	Map<String, String> dataMap = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_doctor_list);
		ViewUtil.setHead(this, getString(R.string.online_booking));
		ViewUtil.setBackBtn(this);

		MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.clinic_doctor_pull_refresh_list);
		listViewHelper = new MVCUltraHelper<>(mPtrFrameLayout);
		// The data source gets only the activity; it receives no customer or type id as the
		// saved-doctors screen does.
		listViewHelper.setDataSource(new ClinicDoctorListDataSource(
				ClinicDoctorListActivity.this));
		listViewHelper
				.setAdapter(new ClinicDoctorListAdapter(ClinicDoctorListActivity.this));
		// Starts the first load so the list fills without a pull gesture.
		listViewHelper.refresh();
		ListView listView = (ListView) mPtrFrameLayout
				.findViewById(R.id.clinic_doctor_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long rowId) {
				try {
					List<Map<String, Object>> list = listViewHelper.getAdapter().getData();

					Object id =  list.get(
									position).get("id");
					// A row with no id is skipped, and the tap opens nothing.
					if (id != null) {
						Intent intent = new Intent(
								ClinicDoctorListActivity.this,
								ClinicDoctorInfoActivity.class);
						intent.setAction("ACTION_TO_DOCTOR_INFO");
						// put replaces any entry with the same key that came from the launching
						// intent, so the doctor's values win.
						dataMap.put("doctorId", id.toString());
						// A missing field makes toString throw on null. The empty catch below
						// drops the exception, so the tap silently does nothing, and the keys put
						// before the failure stay in dataMap.
						dataMap.put("doctorImgUrl", list.get(
								position).get("image").toString());
						dataMap.put("doctorName", list.get(
								position).get("name").toString());
						dataMap.put("doctorJob", list.get(
								position).get("job").toString());
						dataMap.put("doctorStar", list.get(
								position).get("star").toString());
						dataMap.put("doctorInfo", list.get(
								position).get("info").toString());
						CommonUtil.setData(intent, dataMap);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initData() {
		// Reads the string map that the launching screen packed into the intent; the tap handler
		// later writes into this map.
		dataMap = CommonUtil.getIntentData(getIntent());
	}

	/**
	 * Caches a row's child views on its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		TextView nameView, jobView, infoView;
		SelectableRoundedImageView imageView;
		ViewGroup starLayout;
	}

	/**
	 * Adapter over the list field. The position serves as both the item and its id, and each row
	 * shows the image, name, job, info and a star rating.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map, so callers must look the row up in
			// list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means nothing can be recycled: the row is inflated and its holder
			// is built. Otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_list_clinic_doctor_list, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.clinic_online_booking_list_name);
				holder.imageView = (SelectableRoundedImageView) convertView
						.findViewById(R.id.clinic_online_booking_list_image);
				holder.starLayout = (ViewGroup) convertView
						.findViewById(R.id.clinic_online_booking_list_starLayout);
				holder.jobView = (TextView) convertView
						.findViewById(R.id.clinic_online_booking_list_job);
				holder.infoView = (TextView) convertView
						.findViewById(R.id.clinic_online_booking_list_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);
			// The star value is read as a double and drawn into the star container by
			// CommonUtil.initStar.
			double star = CommonUtil.getMapDoubleValue(map, "star");
			CommonUtil.initStar(holder.starLayout, star);
			CommonUtil.displayImage(
					CommonUtil.getMapStringValue(map, "image"),
					holder.imageView);
			holder.nameView.setText(CommonUtil.getMapStringValue(map, "name"));
			holder.jobView.setText(CommonUtil.getMapStringValue(map, "job"));
			holder.infoView.setText(CommonUtil.getMapStringValue(map, "info"));
			return convertView;
		}
	}
}
