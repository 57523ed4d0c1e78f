/*
 * Supplies pages of clinic search results to a list by implementing IDataSource: refresh loads
 * page 1, and loadMore loads the page after the last one that succeeded. The constructor fills the
 * shared params once with the search location, the current position and the intent filters. Each
 * load then adds the page number and the activity's current distance, type and order before a
 * blocking GET to the search endpoint. The response handler fills a local list and records any
 * error in the exception field, which loading rethrows after the call returns. The page and
 * maxPage fields are written only by loading and drive hasMore.
 */
package com.quaterel.cliniconcloud.models;

import android.os.Bundle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.activity.clinic.ClinicSearchListActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyLatLng;
import com.quaterel.cliniconcloud.custom.MyPoi;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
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

public class ClinicSearchListDataSource implements IDataSource<List<Map<String, Object>>> {
    private ClinicSearchListActivity mActivity;

    /**
     * Last page loaded without error. It starts at 1, so a loadMore before any refresh asks for
     * page 2.
     */
    private int page = 1;
    /**
     * Holds the totalPage from the last successful response. The 10 only holds until the first
     * response arrives, so hasMore is true before any load.
     */
    private int maxPage = 10;

    /**
     * Written by the response callbacks and read once client.get has returned. It is cleared at
     * the start of each load so that an earlier failure is not thrown again.
     */
    private Exception exception = null;
    /**
     * Kept across calls: the filters set in the constructor go with every page, while loading
     * rewrites page, distenceScale, type and order each time.
     */
    private RequestParams params = new MyRequestParams();

    public ClinicSearchListDataSource(ClinicSearchListActivity activity) {
        mActivity = activity;

        // The extras can be null when the activity was started without them, and every read below
        // checks for that.
        Bundle bundle = mActivity.getIntent().getExtras();
        MyPoi myPoi = MyApplication.getApplication().getMyPoi();
        // myPoi is used without a null check, so the application must hold a current POI; only its
        // LatLng may be missing.
        MyLatLng latLng = myPoi.getLatLng();

        MyPoi searchPoi = MyApplication.getApplication().getSearchPoi();
        // A chosen search location takes precedence: with one, the coordinates, label and city
        // come from that POI and searchCity is not read.
        if (searchPoi != null) {
            params.put("latitude", searchPoi.getLatLng().getLatitude());
            params.put("longitude", searchPoi.getLatLng().getLongitude());
            params.put("locationText", searchPoi.getTitle());
            params.put("city", searchPoi.getCity());
        } else {
            params.put("city", bundle != null ? bundle.getString("searchCity", "") : "");
        }

        // Current-position fields are added only when a current location exists, and the intent
        // filters only when the extras exist.
        if (latLng != null) {
            params.put("currentlatitude", latLng.getLatitude());
            params.put("currentLongitude", latLng.getLongitude());
            params.put("currentLocationText", myPoi.getTitle());
            params.put("currentCity", myPoi.getCity());
        }
        params.put("pageSize", 10);
        if (bundle != null) {
            // getInt gives 0 when insType is absent from the extras.
            params.put("insType", bundle.getInt("insType"));
            params.put("search", bundle.getString("search", ""));
            params.put("resultType", bundle.getString("resultType", ""));
        }
    }

    @Override
    public List<Map<String, Object>> refresh() throws Exception {
        // Always restarts at page 1, but the page field is reset only once that load succeeds.
        return loading(1);
    }

    @Override
    public List<Map<String, Object>> loadMore() throws Exception {
        // Asks for the page after the last successful one. If that load fails, page is unchanged
        // and the next call retries the same page.
        return loading(page + 1);
    }

    /**
     * The parameter shadows the page field, which is written only at the end, after no error was
     * recorded.
     */
    private List<Map<String, Object>> loading(int page) throws Exception {
        exception = null;
        params.put("page", page);

        // An empty distenceScale on the activity falls back to "20", and an empty searchType falls
        // back to "1".
        if (!"".equals(mActivity.distenceScale)) {
            params.put("distenceScale", mActivity.distenceScale);
        } else {
            params.put("distenceScale", "20");
        }

        if (!"".equals(mActivity.searchType)) {
            params.put("type", mActivity.searchType);
        } else {
            params.put("type", "1");
        }

        // Order has no default. An empty searchOrder removes the value an earlier call put.
        if (!"".equals(mActivity.searchOrder)) {
            params.put("order", mActivity.searchOrder);
        } else {
            params.remove("order");
        }

        final List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        // SyncHttpClient runs the handler on this thread and returns only after a callback has
        // finished. That is why datas, maxPage and exception are already set when the check below
        // runs. The timeout is 15000 ms.
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(15000);
        client.get(API.getInstance().URL_SEARCH, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a response that CommonUtil.checkStatus accepts is parsed. Otherwise its
                // status field becomes a ServerException with text from ErrorCode, and no items
                // are returned.
                if (CommonUtil.checkStatus(response)) {
                    System.out.println(response.toString());
                    JSONArray jsonArray = response.optJSONObject("data").optJSONArray("pageList");
                    // Each pageList entry becomes one map keyed for the list's views. Through the
                    // opt getters, missing string fields come back as "" and missing numbers or
                    // flags as 0 or false.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);

                        item.put("institutionsName", jsonObject.optString("institutionsName"));
                        item.put("commentStar", jsonObject.optString("commentStar"));
                        item.put("distance", jsonObject.optString("distance"));
                        item.put("practiceAddress", jsonObject.optString("practiceAddress"));
                        item.put("appointmentFee", jsonObject.optString("appointmentFee"));
                        item.put("appointmentNum", jsonObject.optInt("appointmentNum"));
                        // years holds establishTime after formatting by DateUtil.getFormatDate8.
                        item.put("years", DateUtil.getFormatDate8(jsonObject.optString("establishTime")));
                        item.put("id", jsonObject.optInt("id"));
                        item.put("vip", jsonObject.optBoolean("vip"));
                        item.put("latitude", jsonObject.optString("latitude"));
                        item.put("longitude", jsonObject.optString("longitude"));

                        item.put("serviceEmName", jsonObject.optString("serviceEmName"));
                        item.put("serviceEmNickName", jsonObject.optString("serviceEmNickName"));
                        item.put("serviceEmHeadUrl", jsonObject.optString("serviceEmHeadUrl"));
                        item.put("favour", jsonObject.optString("favour"));
                        item.put("favourDesc", jsonObject.optString("favourDesc"));

                        JSONArray imageUrls = jsonObject.optJSONArray("introduceImageUrl");
                        List<String> urlList = new ArrayList<String>();
                        // A missing introduceImageUrl array gives an empty urlList rather than
                        // null.
                        for (int j = 0; imageUrls != null && j < imageUrls.length(); j++) {
                            urlList.add(imageUrls.optString(j));
                        }
                        item.put("urlList", urlList);

                        datas.add(item);
                    }
                    // totalPage drives hasMore. If it is missing, optInt returns 0, so hasMore
                    // turns false after this page.
                    maxPage = response.optJSONObject("data").optInt("totalPage");
                    super.onSuccess(statusCode, headers, response);
                } else {
                    exception = new ServerException(ErrorCode.getErrorName(response.optInt("status"), mActivity));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The three onFailure overloads cover a failure body that is text, a JSON object
                // or a JSON array. Each wraps the cause so that loading throws it.
                exception = new Exception(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                exception = new Exception(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                exception = new Exception(throwable);
            }
        });
        if (exception != null) {
            throw exception;
        }
        // Example: a loadMore after page 2 with totalPage 3 sets page to 3, and hasMore then
        // returns 3 < 3, which is false.
        this.page = page;
        return datas;
    }

    @Override
    public boolean hasMore() {
        // Compares the last loaded page with the server total. After a failed load, both keep
        // their earlier values.
        return page < maxPage;
    }
}
