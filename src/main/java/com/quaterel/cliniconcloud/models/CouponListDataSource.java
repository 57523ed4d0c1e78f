/*
 * Fetches a customer's coupons, filtered by a status value, one page at a time for a paged list
 * through IDataSource. customerId and status are formatted into the endpoint path, and only the
 * page number is sent as a parameter. Each call runs a blocking GET whose handler turns pageList
 * entries into maps, stores totalPage for hasMore and records any failure in the exception field.
 * loading throws that failure after the call returns and advances page only on success.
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

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListDataSource implements IDataSource<List<Map<String, Object>>> {
    private Activity mActivity;

    /**
     * Last page loaded without error; loadMore asks for page + 1.
     */
    private int page = 1;
    /**
     * Replaced by totalPage after each successful load. Until then, hasMore compares against 10.
     */
    private int maxPage = 10;
    /**
     * Package-visible, unlike the other fields. It is reset at the start of each load and thrown
     * once client.get has returned.
     */
    Exception exception = null;

    private String customerId;
    private String status;

    public CouponListDataSource(Activity activity, String customerId, String status) {
        this.customerId = customerId;
        this.status = status;
        mActivity = activity;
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
        final List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(15000);

        String url = String.format(API.getInstance().URL_GET_COUPON_LIST, customerId, status);
        // A new params object is made for each call, so only page is sent and no page size.
        RequestParams params = new MyRequestParams();
        params.put("page", page);

        // The synchronous client finishes the callback before returning, which is why datas and
        // exception can be read right after this call.
        client.get(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (CommonUtil.checkStatus(response)) {
                    JSONArray jsonArray = response.optJSONObject("data").optJSONArray("pageList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        Map<String, Object> item = new HashMap<String, Object>();
                        // id and status are kept as strings. The two validity times and clinicId
                        // are longs, so a missing one becomes 0.
                        item.put("id", jsonObject.optString("id"));
                        item.put("clinicName", jsonObject.optString("clinicName"));
                        item.put("clinicLogo", jsonObject.optString("clinicLogo"));
                        item.put("money", jsonObject.optInt("money"));
                        item.put("validityStartTime", jsonObject.optLong("validityStartTime"));
                        item.put("validityEndTime", jsonObject.optLong("validityEndTime"));
                        item.put("clinicId", jsonObject.optLong("clinicId"));
                        item.put("status", jsonObject.optString("status"));
                        datas.add(item);

                    }
                    // If totalPage is absent, optInt gives 0, and hasMore stays false until a
                    // later response sets it.
                    maxPage = response.optJSONObject("data").optInt("totalPage");
                    super.onSuccess(statusCode, headers, response);
                } else {
                    // A response that fails CommonUtil.checkStatus yields no items, and its status
                    // code is turned into a ServerException message.
                    exception = new ServerException(ErrorCode.getErrorName(response.optInt("status"), mActivity));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                exception = new Exception(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                exception = new Exception(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Transport and HTTP errors all end up as a plain Exception wrapping the cause,
                // whatever type of body came back.
                exception = new Exception(throwable);
            }
        });
        if (exception != null) {
            throw exception;
        }
        // Example: page 1 is loaded with totalPage 4. loadMore then loads 2, 3 and 4, after which
        // hasMore is 4 < 4, which is false.
        this.page = page;
        return datas;
    }

    @Override
    public boolean hasMore() {
        return page < maxPage;
    }
}
