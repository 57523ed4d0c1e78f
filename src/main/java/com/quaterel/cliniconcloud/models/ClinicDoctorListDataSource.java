/*
 * Pages through the doctors of one clinic for a list view. The clinic id is read once from the
 * activity's intent at construction and kept in the shared params. loading adds the requested page
 * to those params before a blocking POST. The callbacks fill a fresh list or record an exception,
 * and the page counter moves forward only when no exception was recorded. hasMore compares that
 * counter with maxPage, which each successful load sets to 1.
 */
package com.quaterel.cliniconcloud.models;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorListActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.custom.ServerException;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClinicDoctorListDataSource implements IDataSource<List<Map<String, Object>>> {
	
	private int page = 1;
	/**
	 * Starts at 10, but each successful response sets it to 1, so after any load hasMore is false:
	 * refresh leaves page at 1, and 1 < 1 is false.
	 */
	private int maxPage = 10;
	
	Exception exception = null;
	
	RequestParams params = new MyRequestParams();
	
	ClinicDoctorListActivity mActivity;
	
	public ClinicDoctorListDataSource(ClinicDoctorListActivity mActivity) {
		this.mActivity = mActivity;
		Map<String, String> dataMap = CommonUtil.getIntentData(mActivity.getIntent());
		// The clinicId value from the intent data is sent as the id parameter of every page
		// request.
		params.put("id", dataMap.get("clinicId"));
	}

	@Override
	public List<Map<String, Object>> refresh() throws Exception {
		return loading(1);
	}

	@Override
	public List<Map<String, Object>> loadMore() throws Exception {
		return loading(page + 1);
	}
	
	private List<Map<String, Object>> loading(int page) throws Exception {
		exception = null;
		// Replaces the page value left by the previous call, because params is shared across
		// loads.
		params.put("page", page);
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(15000);
		// The call blocks until a callback has run, so exception is final by the time it is
		// checked below.
		httpClient.post(API.getInstance().URL_CLINIC_DOCTOR_LIST, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (!CommonUtil.checkStatus(response)) {
						exception = new ServerException(ErrorCode.getErrorName(response.optInt("status"), mActivity));
				} else {
					JSONArray array = response.optJSONArray("data");
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = array.optJSONObject(i);
						map.put("image", obj.optString("photoUrl"));
						map.put("star", obj.optString("commentStar"));
						map.put("name", obj.optString("userName"));
						map.put("job", obj.optString("title"));
						map.put("info", obj.optString("bio"));
						map.put("id", obj.optInt("id"));
						list.add(map);
					}
					maxPage = 1;
					super.onSuccess(statusCode, headers, response);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				exception = new Exception(throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				exception = new Exception(throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				exception = new Exception(throwable);
			}
		});
		if (exception != null) {
			throw exception;
		}
		// Reached only when no callback recorded an error, so a failed loadMore can be retried for
		// the same page number.
		this.page = page;
		return list;
	}

	@Override
	public boolean hasMore() {
		return page < maxPage;
	}
}
