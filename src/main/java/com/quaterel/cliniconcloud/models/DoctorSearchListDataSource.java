/*
 * Supplies pages of doctor search results to a list through IDataSource, calling the same search
 * endpoint as the clinic list. The constructor builds the persistent params from the search POI or
 * the intent city, the current position and the intent filters. Each load adds the page plus the
 * activity's distance, type and order, then runs a blocking GET. The handler flattens each doctor
 * and its nested clinic object into one map and keeps totalPage for hasMore. It also stores any
 * error, which loading throws before it moves page forward.
 */
package com.quaterel.cliniconcloud.models;

import android.os.Bundle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.activity.doctor.DoctorSearchListActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyLatLng;
import com.quaterel.cliniconcloud.custom.MyPoi;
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

public class DoctorSearchListDataSource implements IDataSource<List<Map<String, Object>>> {
    private DoctorSearchListActivity mActivity;

    /**
     * Last page loaded without error; refresh and loadMore count from it.
     */
    private int page = 1;
    /**
     * Server total from the last successful response. It is 10 until the first one arrives.
     */
    private int maxPage = 10;

    /**
     * Set inside the callbacks and thrown after the request. It is cleared at the start of each
     * load.
     */
    private Exception exception = null;
    /**
     * Shared by every load, so the constructor's filters persist, while page, distenceScale, type
     * and order are put again on each call.
     */
    private RequestParams params = new MyRequestParams();

    public DoctorSearchListDataSource(DoctorSearchListActivity activity) {
        mActivity = activity;

        // The extras can be null, and each read guards against that, while myPoi itself is used
        // unchecked.
        Bundle bundle = mActivity.getIntent().getExtras();
        MyPoi myPoi = MyApplication.getApplication().getMyPoi();
        MyLatLng latLng = myPoi.getLatLng();
        MyPoi searchPoi = MyApplication.getApplication().getSearchPoi();
        // A selected search POI supplies the coordinates, label and city. Without one, only
        // searchCity from the extras, or "", is sent.
        if (searchPoi != null) {
            params.put("latitude", searchPoi.getLatLng().getLatitude());
            params.put("longitude", searchPoi.getLatLng().getLongitude());
            params.put("locationText", searchPoi.getTitle());
            params.put("city", searchPoi.getCity());
        } else {
            params.put("city", bundle != null ? bundle.getString("searchCity", "") : "");
        }

        // Current-position fields are sent only when a current location exists, and the intent
        // filters only when the extras exist.
        if (latLng != null) {
            params.put("currentlatitude", latLng.getLatitude());
            params.put("currentLongitude", latLng.getLongitude());
            params.put("currentLocationText", myPoi.getTitle());
            params.put("currentCity", myPoi.getCity());
        }
        params.put("pageSize", 10);
        if (bundle != null) {
            // An absent insType reads as 0 from getInt.
            params.put("insType", bundle.getInt("insType"));
            params.put("search", bundle.getString("search", ""));
            params.put("resultType", bundle.getString("resultType", ""));
        }
    }

    @Override
    public List<Map<String, Object>> refresh() throws Exception {
        // Reloads from page 1; the page field changes only if that request succeeds.
        return loading(1);
    }

    @Override
    public List<Map<String, Object>> loadMore() throws Exception {
        // After a failed loadMore, page stays where it was, so a retry asks for the same page.
        return loading(page + 1);
    }

    private List<Map<String, Object>> loading(int page) throws Exception {
        exception = null;
        params.put("page", page);

        // Here an empty distenceScale becomes "0", and an empty searchType becomes "1".
        if (!"".equals(mActivity.distenceScale)) {
            params.put("distenceScale", mActivity.distenceScale);
        } else {
            params.put("distenceScale", "0");
        }

        if (!"".equals(mActivity.searchType)) {
            params.put("type", mActivity.searchType);
        } else {
            params.put("type", "1");
        }

        // An empty searchOrder removes the order an earlier call put.
        if (!"".equals(mActivity.searchOrder)) {
            params.put("order", mActivity.searchOrder);
        } else {
            params.remove("order");
        }

        final List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(15000);
        // Runs on the calling thread. The 15000 ms timeout bounds the wait, and the callbacks
        // finish before get returns.
        client.get(API.getInstance().URL_SEARCH, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (CommonUtil.checkStatus(response)) {
                    System.out.println(response.toString());
                    JSONArray jsonArray = response.optJSONObject("data").optJSONArray("pageList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);

                        // Doctor fields are renamed for the list: photoUrl to image, commentStar
                        // to star, userName to name, title to job and bio to info.
                        item.put("image", jsonObject.optString("photoUrl"));
                        item.put("star", jsonObject.optString("commentStar"));
                        item.put("name", jsonObject.optString("userName"));
                        item.put("job", jsonObject.optString("title"));
                        item.put("info", jsonObject.optString("bio"));
                        item.put("id", jsonObject.optInt("id"));
                        item.put("appointmentNum", jsonObject.optInt("appointmentNum"));
                        item.put("distance", jsonObject.optString("distance"));

                        // Clinic data comes from the nested clinicDetai object. Its commentStar is
                        // stored as clinicCommentStar so it does not overwrite the doctor's star.
                        JSONObject clinicJson = jsonObject.optJSONObject("clinicDetai");
                        item.put("clinicId", clinicJson.optInt("id"));
                        item.put("clinicName", clinicJson.optString("institutionsName"));
                        // Numbers are turned into strings here: an appointmentFee of 50 becomes
                        // "50", and a missing latitude reads as NaN from optDouble, giving "NaN".
                        item.put("clinicFee", clinicJson.optInt("appointmentFee") + "");
                        item.put("clinicAddr", clinicJson.optString("practiceAddress"));
                        item.put("latitude", clinicJson.optDouble("latitude") + "");
                        item.put("longitude", clinicJson.optDouble("longitude") + "");


                        item.put("serviceEmName", clinicJson.optString("serviceEmName"));
                        item.put("serviceEmNickName", clinicJson.optString("serviceEmNickName"));
                        item.put("serviceEmHeadUrl", clinicJson.optString("serviceEmHeadUrl"));
                        item.put("institutionsDomain", clinicJson.optString("institutionsDomain"));
                        item.put("clinicCommentStar", clinicJson.optString("commentStar"));
                        datas.add(item);
                    }
                    // A missing totalPage reads as 0 and makes hasMore false.
                    maxPage = response.optJSONObject("data").optInt("totalPage");
                    super.onSuccess(statusCode, headers, response);
                } else {
                    // A rejected status produces no items and a ServerException whose text comes
                    // from ErrorCode.
                    exception = new ServerException(ErrorCode.getErrorName(response.optInt("status"), mActivity));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each failure overload wraps the cause the same way, whatever body came back.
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
        // Example: a loadMore from page 1 with totalPage 2 stores page 2, so hasMore becomes 2 <
        // 2, which is false.
        this.page = page;
        return datas;
    }

    @Override
    public boolean hasMore() {
        // Before any load, this is 1 < 10, which is true.
        return page < maxPage;
    }
}
