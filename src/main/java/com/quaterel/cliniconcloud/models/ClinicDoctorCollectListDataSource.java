/*
 * Loads a customer's saved doctors of one type for a list view. Each map merges the doctor's own
 * fields with details of the doctor's clinic taken from the nested clinicDetai object. The
 * constructor fixes the location parameters once. Both refresh and loadMore call loading, which
 * fetches the full list again on the calling thread and returns it or rethrows the error recorded
 * by the callbacks. hasMore is always false, so there is only one page.
 */
package com.quaterel.cliniconcloud.models;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyLatLng;
import com.quaterel.cliniconcloud.custom.ServerException;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClinicDoctorCollectListDataSource implements IDataSource<List<Map<String, Object>>> {

	/**
	 * Set by the response callbacks and checked after the blocking request; it is reset at the
	 * start of each load.
	 */
	private Exception exception = null;
	private RequestParams params;
	private String customerId;
	private String typeId;
	private Context ctx;
	
	public ClinicDoctorCollectListDataSource(Context context, String customerId, String typeId) {
		this.ctx = context;
		this.customerId = customerId;
		this.typeId = typeId;
		// Location is read only once; when it is unknown, 0 and 0 are sent as latitude and
		// longitude.
		MyLatLng latLng = MyApplication.getApplication().getMyPoi().getLatLng();
		params = new RequestParams();
		if (latLng != null){
			params.put("latitude", latLng.getLatitude());
			params.put("longitude", latLng.getLongitude());
		} else {
			params.put("latitude", 0);
			params.put("longitude", 0);
		}
	}

	@Override
	public List<Map<String, Object>> refresh() throws Exception {
		return loading();
	}

	@Override
	public List<Map<String, Object>> loadMore() throws Exception {
		return loading();
	}

	@Override
	public boolean hasMore() {
		return false;
	}
	
	private List<Map<String, Object>> loading() throws Exception {
		exception = null;
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The URL template is filled with customerId first, then typeId.
		String url = String.format(API.getInstance().URL_DOCTOR_COLLECT_LIST, customerId, typeId);
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(15000);
		// SyncHttpClient calls these callbacks before get returns, so list and exception are
		// complete when they are checked below.
		httpClient.get(ctx, url, params, new AsyncHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				byte[] responseBody) {
    			try {
        			String result = new String(responseBody);
        			Log.e("医生收藏列表 ","result: " + result);
        			JSONObject response = new JSONObject(result);
        	         
        			if (CommonUtil.checkStatus(response)) {
        				JSONArray array = response.optJSONArray("data");
        				for (int i = 0; i < array.length(); i++) {
        					HashMap<String, Object> map = new HashMap<String, Object>();
        					JSONObject obj = array.optJSONObject(i);
        					map.put("image", obj.optString("photoUrl"));
        					map.put("star", obj.optString("commentStar"));
        					map.put("name", obj.optString("userName"));
        					map.put("job", obj.optString("title"));
        					map.put("info", obj.optString("bio"));
        					map.put("id", obj.optInt("id"));
        					// Each entry is expected to carry clinicDetai; when it is absent, the
        					// next lookup throws and the catch below turns the whole load into a
        					// failure.
        					JSONObject clinicDetai = obj.optJSONObject("clinicDetai");
        					map.put("clinicId", clinicDetai.optInt("id"));
        					map.put("clinicName", clinicDetai.optString("institutionsName"));
        					// The fee is stored as the string form of its integer value, so a
        					// missing fee becomes "0".
        					map.put("clinicFee", ""+clinicDetai.optInt("appointmentFee"));
        					map.put("clinicAddr", clinicDetai.optString("practiceAddress"));
        					// Coordinates pass through optDouble, so 31.2 becomes "31.2" and a
        					// missing value becomes "NaN".
        					map.put("latitude", ""+clinicDetai.optDouble("latitude"));
        					map.put("longitude", ""+clinicDetai.optDouble("longitude"));
        					map.put("serviceEmName", clinicDetai.optString("serviceEmName"));
        					map.put("serviceEmNickName", clinicDetai.optString("serviceEmNickName"));
        					map.put("serviceEmHeadUrl", clinicDetai.optString("serviceEmHeadUrl"));
        					map.put("institutionsDomain", clinicDetai.optString("institutionsDomain"));
        					map.put("clinicCommentStar", clinicDetai.optString("commentStar"));
        					list.add(map);
        				}
        			} else {
        				// The numeric status is mapped to a message through ErrorCode and recorded
        				// as a ServerException.
        				exception = new ServerException(ErrorCode.getErrorName(response.optInt("status"), ctx));
        			}
    			} catch (Exception e) {
    				// Parse errors are wrapped and recorded so that loading rethrows them after
    				// get returns.
    				e.printStackTrace();
    				exception = new Exception(e);
    			}
			}
    		@Override
    		public void onFailure(int statusCode, Header[] headers,
    				byte[] responseBody, Throwable error) {
    			exception = new Exception(error);
			}
    		
		});
		if(exception!=null){
			throw exception;
		}
		return list;
	}
}
