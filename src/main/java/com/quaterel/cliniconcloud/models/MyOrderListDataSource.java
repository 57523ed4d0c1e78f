/*
 * Loads the current customer's appointment orders page by page for the order list. loading posts
 * currentPage, a page size of 100 and the customer id synchronously. The response handler turns
 * each data.pageList entry, together with its nested clinic, doctor and customer objects, into one
 * flat map of display-ready values, and stores data.totalPage in maxPage. page moves forward only
 * on success, so hasMore and loadMore stay in step with what has actually been loaded. Any
 * callback failure is held in the exception field and thrown once the post returns.
 */
package com.quaterel.cliniconcloud.models;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.custom.ServerException;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderListDataSource implements
		IDataSource<List<Map<String, Object>>> {
	/**
	 * 当前已加载的页数
	 */
	private int page = 1;

	/**
	 * 最大页数
	 */
	private int maxPage = 10;
	/**
	 * Written by the handler's callbacks while post runs, and read right after it returns.
	 */
	Exception exception = null;

	/**
	 * Reused across loads; each key is overwritten before a request.
	 */
	RequestParams params = new MyRequestParams();

	Activity mActivity;

	public MyOrderListDataSource(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 刷新的时候调用loading
	 */
	@Override
	public List<Map<String, Object>> refresh() throws Exception {
		return loading(1);
	}

	/**
	 * 加载更多的时候调用loading
	 */
	@Override
	public List<Map<String, Object>> loadMore() throws Exception {
		// Requests the page after the last successful one; a failed call leaves page as it was, so
		// that page is retried.
		return loading(page + 1);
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
	private List<Map<String, Object>> loading(int page) throws Exception {
		// Cleared so a failure from an earlier call is not thrown for this one.
		exception = null;
		params.put("currentPage", page);
		// Up to 100 orders are requested per page.
		params.put("pageSize", 100);
		params.put("customerId", CommonUtil.getUserId());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SyncHttpClient client = new SyncHttpClient();
		client.setTimeout(15000);
		client.post(API.getInstance().URL_USER_ORDER_LIST_NEW, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						// On a failed status check, a ServerException carries the message
						// ErrorCode gives for "status", and the returned list stays empty.
						if (!CommonUtil.checkStatus(response)) {
							exception = new ServerException(ErrorCode.getErrorName(
									response.optInt("status"), mActivity));
						} else {
							LogUtil.e("Myorder","response = "+response.toString());

							JSONArray array = response.optJSONObject("data").optJSONArray("pageList");
							for (int i = 0; i < array.length(); i++) {

								HashMap<String, Object> map = new HashMap<String, Object>();
								// Each order nests its clinic under "institutions", its doctor
								// under "doctor" and the booking customer under "customerApiVo";
								// each field below is read from whichever object holds it.
								JSONObject clinicObj = array.optJSONObject(i).optJSONObject("institutions");
								JSONObject doctorObj = array.optJSONObject(i).optJSONObject("doctor");
								JSONObject userObj = array.optJSONObject(i).optJSONObject("customerApiVo");

								map.put("confirmResult",array.optJSONObject(i).optString("confirmResult"));
								map.put("insurance",array.optJSONObject(i).optString("insurance"));
								map.put("reason",array.optJSONObject(i).optString("reason"));

								map.put("registId",array.optJSONObject(i).optString("id"));
								map.put("headImgUrl",doctorObj.optString("photoUrl"));
								map.put("doctorName",doctorObj.optString("userName"));
								// The title is wrapped in parentheses for display, e.g. "Dentist"
								// becomes "(Dentist)".
								map.put("doctorTpye","("+doctorObj.optString("title")+")");
								map.put("state",array.optJSONObject(i).optString("registerStatus"));
								// The raw appointment time is kept as "orderDateDef" and is also
								// passed through DateUtil to produce separate date, weekday and
								// time strings.
								String orderDate = array.optJSONObject(i).optString("registerAppointmentTime");
								map.put("orderDateDef",orderDate);
								map.put("orderDate", DateUtil.getFormatDate6(orderDate));
								// The weekday is computed by parsing the value with the
								// "yyyy-MM-dd" pattern.
								map.put("orderWeek",DateUtil.getWeekOfDate(orderDate,"yyyy-MM-dd"));
								map.put("orderTime",DateUtil.getFormatDate7(orderDate));
								map.put("address",clinicObj.optString("practiceAddress"));
								map.put("latitude",clinicObj.optString("latitude"));
								map.put("longitude",clinicObj.optString("longitude"));
								// The clinic's establishment time is formatted through DateUtil
								// and stored as "doctorYear".
								map.put("doctorYear",DateUtil.getFormatDate8(clinicObj.optString("establishTime")));
								map.put("price",clinicObj.optString("appointmentFee"));
								map.put("qrcode",array.optJSONObject(i).optString("registerNumber"));
								map.put("doctorId",doctorObj.optString("id"));
								map.put("doctorStar",doctorObj.optString("commentStar"));


								// These keys repeat values stored above under other names:
								// "doctorImgUrl" matches "headImgUrl", "clinicFee" matches "price"
								// and "clinicAddr" matches "address".
								map.put("doctorImgUrl",doctorObj.optString("photoUrl"));
								map.put("doctorName",doctorObj.optString("userName"));
								map.put("doctorJob",doctorObj.optString("title"));
								map.put("doctorInfo",doctorObj.optString("bio"));

								map.put("clinicFee",clinicObj.optString("appointmentFee"));

								map.put("userPhone",userObj.optString("phone"));
								map.put("userName",userObj.optString("name"));

								map.put("clinicName",clinicObj.optString("institutionsName"));
								map.put("clinicAddr",clinicObj.optString("practiceAddress"));

								map.put("institutionsName",clinicObj.optString("institutionsName"));
								map.put("clinicId",clinicObj.optString("id"));

								// The service contact fields and star rating here come from the
								// clinic object, not the doctor; the doctor's own rating is
								// "doctorStar".
								map.put("serviceEmName",clinicObj.optString("serviceEmName"));
								map.put("serviceEmNickName",clinicObj.optString("serviceEmNickName"));
								map.put("serviceEmHeadUrl",clinicObj.optString("serviceEmHeadUrl"));
								map.put("commentStar",clinicObj.optString("commentStar"));



								list.add(map);
							}

							// optInt gives 0 when totalPage is missing, which makes hasMore false.
							maxPage = response.optJSONObject("data").optInt(
									"totalPage");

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
		// Example: if loading(2) returns normally, page becomes 2; had it thrown, page would stay
		// at 1.
		this.page = page;
		return list;
	}

	/**
	 * Example: with page 1 and totalPage 1 there is nothing more; with totalPage 3 the list asks
	 * for page 2.
	 */
	@Override
	public boolean hasMore() {
		// 根据page是否小于maxPage来返回是否还有更多数据
		return page < maxPage;
	}
}
