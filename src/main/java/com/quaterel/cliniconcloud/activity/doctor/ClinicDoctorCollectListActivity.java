/*
 * Shows the signed-in user's saved (collected) doctors in a pull-to-refresh list. Tapping a row
 * opens the doctor's detail screen, and a long press removes the doctor from the saved list after
 * the user confirms. initView connects an MVC helper to a data source built from the user id and
 * the intent's typeId. It also keeps a reference to the adapter. A tap copies the row's map into
 * string extras for ClinicDoctorInfoActivity. A long press leads to cancelCollect, which posts to
 * the cancel endpoint; when the reply carries a data object, the row is removed from the adapter
 * and the list reloads.
 */
package com.quaterel.cliniconcloud.activity.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bigkoo.alertview.OnItemClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.ClinicDoctorCollectListAdapter;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.models.ClinicDoctorCollectListDataSource;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import info.qualetro.simplehud.SimpleHUD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClinicDoctorCollectListActivity extends BaseSwipeBackActivity {
	private static final String TAG = ClinicDoctorCollectListActivity.class.getName();
	/**
	 * Runs loading for the pull-to-refresh frame, and its adapter's data is the same row list that
	 * both click handlers index by position.
	 */
	private MVCHelper<List<Map<String, Object>>> listViewHelper;
	/**
	 * Rebuilt on every tap, so values from an earlier tap are never carried into a later intent.
	 */
	private Map<String, String> dataMap = null;
	/**
	 * Kept as a field so cancelCollect can remove a deleted row straight from the adapter before
	 * reloading.
	 */
	private ClinicDoctorCollectListAdapter doctorListAdapter;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_doctor_list);
		ViewUtil.setHead(this, getString(R.string.doctor_collect));
		ViewUtil.setBackBtn(this);
		// Concatenating with an empty string turns the id returned by getId into the String the
		// data source takes.
		String customrId = "" + MyApplication.getApplication().getUserInfo().getId();
		String typeId = getIntent().getStringExtra("typeId");
		// Static setting, so it must be set before the helper below is created for its loading
		// views to use this factory.
		MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.clinic_doctor_pull_refresh_list);
		listViewHelper = new MVCUltraHelper<>(mPtrFrameLayout);
		listViewHelper.setDataSource(new ClinicDoctorCollectListDataSource(
				this, customrId, typeId));
		doctorListAdapter = new ClinicDoctorCollectListAdapter(this);
		listViewHelper
				.setAdapter(doctorListAdapter);
		// Starts the first load; without it the list stays empty until the user pulls to refresh.
		listViewHelper.refresh();
		ListView listView = (ListView) mPtrFrameLayout
				.findViewById(R.id.clinic_doctor_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				LogUtil.e(TAG, "医生收藏列表 onItemClick ...... ");
				try {
					// The position indexes the adapter's current data, which is the list the user
					// is looking at.
					List<Map<String, Object>> list = listViewHelper.getAdapter().getData();
					Object idObj = list.get(position).get("id");
					// Rows without an id are ignored, so the tap does nothing.
					if (idObj != null) {
						dataMap = new HashMap<>();
						Intent intent = new Intent(ClinicDoctorCollectListActivity.this,
								ClinicDoctorInfoActivity.class);
						intent.setAction("ACTION_TO_DOCTOR_INFO");
						dataMap.put("doctorId", idObj.toString());
						// If any of these keys is missing, calling toString on null throws a
						// NullPointerException. The catch below then prints it, and no screen
						// opens.
						dataMap.put("doctorImgUrl", list.get(position).get(
								"image").toString());
						dataMap.put("doctorName", list.get(position).get("name")
								.toString());
						dataMap.put("doctorJob", list.get(position).get("job")
								.toString());
						dataMap.put("doctorStar", list.get(position).get("star")
								.toString());
						dataMap.put("doctorInfo", list.get(position).get("info")
								.toString());
						dataMap.put("clinicId", list.get(position).get("clinicId")
								.toString());
						dataMap.put("clinicName", list.get(position).get("clinicName")
								.toString());
						dataMap.put("clinicFee", list.get(position).get("clinicFee")
								.toString());
						dataMap.put("clinicAddr", list.get(position).get("clinicAddr")
								.toString());
						dataMap.put("latitude", list.get(position).get("latitude")
								.toString());
						dataMap.put("longitude", list.get(position).get("longitude")
								.toString());
						dataMap.put("serviceEmName", list.get(position).get("serviceEmName")
								.toString());
						dataMap.put("serviceEmNickName", list.get(position).get("serviceEmNickName")
								.toString());
						dataMap.put("serviceEmHeadUrl", list.get(position).get("serviceEmHeadUrl")
								.toString());
						dataMap.put("institutionsDomain", list.get(position).get("institutionsDomain")
								.toString());
						// The row's clinicCommentStar value is passed on under the name
						// commentStar.
						dataMap.put("commentStar", list.get(position).get("clinicCommentStar")
								.toString());
						// Packs every entry of dataMap into the intent, so the detail screen
						// receives doctor, clinic and location fields under these key names.
						CommonUtil.setData(intent, dataMap);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				List<Map<String, Object>> list = listViewHelper.getAdapter().getData();
				// Final so that the dialog callback, which runs after this handler returns, can
				// still reach the pressed row.
				final Map<String,Object> map = list.get(position);
				AlertUtil.ConfirmAlertDialogIOS(ClinicDoctorCollectListActivity.this, getString(R.string.hint), "您确定要删除收藏?", new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// Here position is the dialog button index, which hides the list position;
						// only index 0 triggers the cancel.
						if(position == 0) {
							cancelCollect(map);
						}
					}
				},true);
				// Returning true uses up the long press, so onItemClick does not also fire and
				// open the detail screen.
				return true;
			}
		});
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check lets destroy run even when the helper was never created.
		if (listViewHelper != null) {
			listViewHelper.destory();
		}
	}

	private void cancelCollect(Map<String, Object> map) {
		RequestParams params = new RequestParams();
		// The row's id goes to the server as the relation, and type DOCTOR tells it which kind of
		// saved item to remove.
		params.put("relation", map.get("id").toString());
		params.put("type", "DOCTOR");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// URL_COLLECT_CANCEL is a format string that takes the current user's id, for example a
		// pattern with %s filled with that id.
		String url = String.format(API.getInstance().URL_COLLECT_CANCEL,MyApplication.getApplication().getUserInfo().getId());
		// Gives up after 15 seconds (15 * 1000 ms), which then comes back through onFailure.
		httpClient.setTimeout(15 * 1000);
		// The loading HUD is dismissed first thing in both onSuccess and onFailure.
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading),
				false);
		httpClient.post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				SimpleHUD.dismiss();
				try {
					// Decodes the body with the platform default charset before parsing it as
					// JSON.
					String result = new String(
							responseBody);
					JSONObject response = new JSONObject(result);
					// If the server's status check fails, its msg text is shown and the list is
					// left unchanged.
					if (!CommonUtil
							.checkStatus(response)) {
						SimpleHUD
								.showInfoMessage(
										ClinicDoctorCollectListActivity.this,
										response.getString("msg"));
					} else {
						JSONObject data = response
								.optJSONObject("data");
						// The row is removed only when the reply has a data object; a good status
						// without data leaves the row in place.
						if (data != null) {
							// Removing the row locally makes it vanish at once, and the refresh
							// that follows reloads the list from the server.
							doctorListAdapter.remove(map);
							listViewHelper.refresh();
						}
					}
				} catch (JSONException e) {
					// A body that is not valid JSON is only logged; the HUD is already dismissed
					// and the user sees no message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				SimpleHUD.dismiss();
				// Covers network errors, timeouts and non-success HTTP statuses, and shows the
				// error's message to the user.
				SimpleHUD.showErrorMessage(
						ClinicDoctorCollectListActivity.this, error.getMessage());
				LogUtil.e("取消收藏",
						"onFailure: " + error.getMessage());
			}
		});
	}
}
