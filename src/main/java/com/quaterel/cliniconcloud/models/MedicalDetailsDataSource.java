/*
 * Fetches one treatment record's detail from the server and flattens it into a single map for the
 * details screen. The constructor fixes the request's "id" from the launching intent, and refresh
 * runs loading. loading posts synchronously and lets the response handler either fill a shared map
 * or record an exception; it then throws that exception or returns the map. There is no paging:
 * hasMore reports false and loadMore returns null, so only refresh yields data.
 */
package com.quaterel.cliniconcloud.models;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.activity.menu.MedicalDetailsActivity;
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

public class MedicalDetailsDataSource implements IDataSource<Map<String, Object>> {

	/**
	 * Set by the response handler callbacks and checked once the synchronous post returns; this is
	 * how a failure inside a callback reaches the caller of refresh.
	 */
	Exception exception = null;

	RequestParams params = new MyRequestParams();

	MedicalDetailsActivity mActivity;

	public MedicalDetailsDataSource(MedicalDetailsActivity medicalDetailsActivity) {
		this.mActivity = medicalDetailsActivity;
		// The id is read once here, so every refresh asks for the same record.
		params.put("id", mActivity.getIntent().getStringExtra("id"));
	}
	/**
	 * 刷新的时候调用loading
	 */
	@Override
	public Map<String, Object> refresh() throws Exception {
		// The page number is not used by loading; the request carries only the id.
		return loading(1);
	}

	/**
	 * 真正的请求数据方法<br>
	 * 
	 * @param page
	 *            当前页数
	 * @return 返回请求下来的数据
	 * @throws Exception
	 *             发生了任何异常都直接throw出来
	 */
	private Map<String, Object> loading(int page) throws Exception {
		// Cleared first so an error from an earlier refresh is not rethrown after a later
		// successful one.
		exception = null;

		// Final so the anonymous handler can fill it; it stays empty if the server reports an
		// error or the request fails.
		final Map<String, Object> dataMap = new HashMap<String, Object>();
		// A synchronous client runs the request and its callbacks on the calling thread, so by the
		// time post returns, dataMap or exception is already set.
		SyncHttpClient client = new SyncHttpClient();
		client.setTimeout(15000);
		client.post(API.getInstance().URL_TREATEMENT_RECORD_DETAIL , params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						// A response whose status check fails becomes a ServerException whose
						// message is looked up from the numeric "status" via ErrorCode, and no
						// data is copied.
						if (!CommonUtil.checkStatus(response)) {
							exception = new ServerException(ErrorCode.getErrorName(
									response.optInt("status"), mActivity));
						} else {
							JSONObject obj = response.optJSONObject("data");
							JSONObject doctorObj = obj.optJSONObject("doctor");
							JSONArray attachmentsArray = obj.optJSONArray("attachments");
							dataMap.put("treatmentId", obj.optString("id"));
							dataMap.put("doctorId", doctorObj.optString("id"));
							dataMap.put("clinicName", obj.optString("institutionName"));
							dataMap.put("doctorUrl", doctorObj.optString("photoUrl"));
							dataMap.put("doctorName", doctorObj.optString("userName"));
							dataMap.put("doctorTitle", doctorObj.optString("title"));
							dataMap.put("cusConfirmStatus", obj.optInt("cusConfirmStatus"));

							// optDouble yields NaN when the fee is missing or not numeric, so
							// readers of "treatmentFee" may receive NaN.
							dataMap.put("treatmentFee", obj.optDouble("treatmentFee"));


							dataMap.put("currencySymbol", obj.optString("currencySymbol"));
							dataMap.put("address", obj.optString("address"));
							dataMap.put("symptom", obj.optString("symptom"));
							dataMap.put("therapeuticRegimen", obj.optString("therapeuticRegimen"));
							dataMap.put("serviceEmName", obj.optString("serviceEmName"));
							dataMap.put("serviceEmNickName", obj.optString("serviceEmNickName"));
							dataMap.put("serviceEmHeadUrl", obj.optString("serviceEmHeadUrl"));
							dataMap.put("commentStar", obj.optString("commentStar"));

							dataMap.put("latitude", obj.optString("latitude"));
							dataMap.put("longitude", obj.optString("longitude"));

							dataMap.put("treatTime", obj.optString("treatTime"));

							// The "attachments" key is only added when the array is present, so
							// readers must allow for it being absent.
							if(attachmentsArray != null){

								List<Map<String, Object>> attachments = new ArrayList<>();
								// Each attachment becomes a map with "name" and "url"; missing
								// fields come through as empty strings from optString.
								for(int i = 0;i < attachmentsArray.length() ;i ++){
									Map<String, Object> attachmentsObj = new HashMap<>();
									JSONObject tmp = attachmentsArray.optJSONObject(i);
									attachmentsObj.put("name",tmp.optString("name"));
									attachmentsObj.put("url",tmp.optString("url"));
									attachments.add(attachmentsObj);
								}
								dataMap.put("attachments",attachments);
							}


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
		// Rethrows the callback's failure on the caller's thread.
		if(exception != null){
			throw exception;
		}

		return dataMap;
	}

	@Override
	public boolean hasMore() {
		// A detail view is a single object, so the list framework never asks for more.
		return false;
	}

	@Override
	public Map<String, Object> loadMore() throws Exception {
		return null;
	}
}
