/*
 * Loads the signed-in customer's treatment records page by page for the record list screen.
 * refresh asks for page 1 and loadMore for the page after the last one loaded. Both go through
 * loading, which posts synchronously, turns each entry of data.pageList into a flat map and reads
 * data.totalPage into maxPage. The field page only moves once a request succeeds, and hasMore
 * compares it with maxPage, so the list framework keeps calling loadMore until the last reported
 * page is reached.
 */
package com.quaterel.cliniconcloud.models;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.activity.menu.MedicalRecordListActivity;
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

public class MedicalRecordListDataSource implements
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
     * Written by the response callbacks and read after the synchronous post returns.
     */
    Exception exception = null;

    /**
     * Reused across calls; loading overwrites each of its keys before every request.
     */
    RequestParams params = new MyRequestParams();

    MedicalRecordListActivity mActivity;

    public MedicalRecordListDataSource(MedicalRecordListActivity activity) {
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
        // Because page only advances after a successful load, a failed loadMore leaves it
        // unchanged and the next attempt asks for the same page again.
        return loading(page + 1);
    }

    /**
     * 真正的请求数据方法<br>
     *
     * @param page 当前页数
     * @return 返回请求下来的数据
     * @throws Exception 发生了任何异常都直接throw出来
     */
    private List<Map<String, Object>> loading(int page) throws Exception {

        // Reset so a failure from a previous call is not thrown again.
        exception = null;
        // The user id is read on every load rather than cached in the constructor.
        params.put("customerId",CommonUtil.getUserId());
        params.put("treatmentStatus",2);
        // The same page number is sent under both "pageNum" and "page".
        params.put("pageNum", page);
        params.put("page", page);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(15000);
        client.post(API.getInstance().URL_TREATEMENT_RECORD_LIST, params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // A failed status check produces a ServerException carrying the message
                        // ErrorCode maps from "status"; the list stays empty and maxPage is not
                        // touched.
                        if (!CommonUtil.checkStatus(response)) {
                            exception = new ServerException(ErrorCode.getErrorName(
                                    response.optInt("status"), mActivity));
                        } else {

                            JSONArray array = response.optJSONObject("data").optJSONArray(
                                    "pageList");
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = array.optJSONObject(i);
                                // The doctor's photo, name and title come from the nested "doctor"
                                // object, while time, address and coordinates come from the record
                                // itself.
                                JSONObject doctorObj = obj.optJSONObject("doctor");


                                map.put("id", obj.optString("id"));
                                map.put("image", doctorObj.optString("photoUrl"));
                                map.put("name", doctorObj.optString("userName"));
                                map.put("job", doctorObj.optString("title"));
                                map.put("time", obj.optString("treatTime"));
                                map.put("info", obj.optString("address"));
                                map.put("latitude",obj.optString("latitude"));
                                map.put("longitude",obj.optString("longitude"));


                                list.add(map);
                            }

                            // optInt gives 0 when totalPage is missing, which makes hasMore false
                            // after any load.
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
        // Only recorded after success: if loading(3) throws, page stays at 2.
        this.page = page;
        return list;
    }

    /**
     * Before any load this is 1 < 10, so it reports more. Example: after page 3 loads with
     * totalPage 3, 3 < 3 is false and paging stops; with totalPage 5 it continues.
     */
    @Override
    public boolean hasMore() {
        // 根据page是否小于maxPage来返回是否还有更多数据
        return page < maxPage;
    }
}
