/*
 * Loads a customer's saved clinics of one type for a list view, turning each clinic's JSON into a
 * map of display values. The constructor fixes the query parameters from the current location
 * once. Both refresh and loadMore call loading, which fetches the whole list again on the calling
 * thread. loading then either returns that list or rethrows the error recorded by the response
 * callbacks. hasMore is always false, so the data is treated as a single page.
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
import com.quaterel.cliniconcloud.utils.DateUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClinicCollectListDataSource implements IDataSource<List<Map<String, Object>>> {

	/**
	 * Written by the response callbacks and read after the blocking request returns; it is cleared
	 * at the start of each load so that an earlier error is not rethrown.
	 */
	private Exception exception = null;
	private RequestParams params;
	private String customerId;
	private String typeId;
	private Context ctx;
	
	public ClinicCollectListDataSource(Context context, String customerId, String typeId) {
		this.ctx = context;
		this.customerId = customerId;
		this.typeId = typeId;
		// Coordinates are captured only at construction, so a later location change does not reach
		// this source; when no location is known, 0 and 0 are sent.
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
		String url = String.format(API.getInstance().URL_CLINIC_COLLECT_LIST, customerId, typeId);
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(15000);
		// The request runs synchronously, so the callbacks below have finished filling list or
		// exception before get returns.
		httpClient.get(ctx, url, params, new AsyncHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				byte[] responseBody) {
    			try {
        			String result = new String(responseBody);
        			Log.e("诊所收藏列表 ","result: " + result);
        			JSONObject response = new JSONObject(result);
        	         
        			// On a failed status check, the numeric status is turned into a message by
        			// ErrorCode and recorded as a ServerException.
        			if (CommonUtil.checkStatus(response)) {
        				JSONArray array = response.optJSONArray("data");
        				for (int i = 0; i < array.length(); i++) {
        					HashMap<String, Object> map = new HashMap<String, Object>();
        					JSONObject obj = array.optJSONObject(i);
        					map.put("institutionsName", obj.optString("institutionsName"));
        					map.put("commentStar", obj.optString("commentStar"));			
        					map.put("distance", obj.optString("distance"));			
        					map.put("practiceAddress", obj.optString("practiceAddress"));			
        					map.put("appointmentFee", obj.optString("appointmentFee"));			
        					map.put("appointmentNum", obj.optInt("appointmentNum"));			
        					// The years entry holds establishTime as formatted by
        					// DateUtil.getFormatDate8.
        					map.put("years", DateUtil.getFormatDate8(obj.optString("establishTime")));			
        					map.put("id", obj.optInt("id"));			
        					map.put("vip", obj.optBoolean("vip"));			
        					map.put("latitude", obj.optString("latitude"));			
        					map.put("longitude", obj.optString("longitude"));			
        					map.put("serviceEmName", obj.optString("serviceEmName"));			
        					map.put("serviceEmNickName", obj.optString("serviceEmNickName"));			
        					map.put("serviceEmHeadUrl", obj.optString("serviceEmHeadUrl"));	
        					map.put("favour", obj.optString("favour"));	
        					// A missing introduceImageUrl array gives an empty urlList rather than
        					// null.
        					JSONArray imgList = obj.optJSONArray("introduceImageUrl");
        					List<String> urlList = new ArrayList<String>();
        					for (int j = 0; imgList != null && j < imgList.length(); j++) {
        						urlList.add(imgList.optString(j));
        					}
        					map.put("urlList", urlList);
        					list.add(map);
        				}
        			} else {
        				exception = new ServerException(ErrorCode.getErrorName(response.optInt("status"), ctx));
        			}
    			} catch (Exception e) {
    				// Any parse failure, including a missing data array or entry, is recorded as
    				// the load's exception and rethrown by loading instead of escaping the
    				// callback.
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
