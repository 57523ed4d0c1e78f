/*
 * Loads the current user's system messages of one type page by page. The type chosen in the
 * constructor, the page number and the customer id go into a shared parameter set. loading posts
 * that set synchronously, maps each data.pageList entry to a flat map and records data.totalPage
 * as maxPage. After each successful page the server's "queryDate" is stored in the same parameters
 * and sent with the next loadMore; refresh removes it first, so a new first page is requested
 * without it. hasMore compares the last loaded page with maxPage.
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

public class MessageFragmentListDataSource  implements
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
     * Set by the callbacks during the synchronous post and thrown by loading afterwards.
     */
    Exception exception = null;

    /**
     * Shared between calls because the "queryDate" written by one successful load must still be
     * present for the next loadMore.
     */
    RequestParams params = new MyRequestParams();


    private Activity mActivity;


    /**
     * Sent unchanged as the "type" parameter on every request.
     */
    int type = 1;
    public MessageFragmentListDataSource(Activity activity,int type){
        this.type = type;
        mActivity = activity;
    }


    /**
     * 刷新的时候调用loading
     */
    @Override
    public List<Map<String, Object>> refresh() throws Exception {
        // Dropping the stored date means the first page is fetched fresh; without this, a refresh
        // would carry the date from the previous paging run.
        params.remove("queryDate");
        return loading(1);
    }

    /**
     * 加载更多的时候调用loading
     */
    @Override
    public List<Map<String, Object>> loadMore() throws Exception {
        // page only advances after success, so a failed loadMore retries the same page next time.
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

        // Reset so an earlier failure is not rethrown.
        exception = null;

        params.put("page", page);
        params.put("customerId", CommonUtil.getUserId());
        params.put("type", type);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(15000);
        client.post(API.getInstance().URL_SYSTEM_MESSAGE_LIST, params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // A failed status check yields a ServerException with the message
                        // ErrorCode looks up from "status"; queryDate and maxPage keep their
                        // previous values.
                        if (!CommonUtil.checkStatus(response)) {
                            exception = new ServerException(ErrorCode.getErrorName(
                                    response.optInt("status"), mActivity));
                        } else {

                            JSONArray array = response.optJSONObject("data").optJSONArray(
                                    "pageList");
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = array.optJSONObject(i);

                                map.put("id", obj.optString("id"));
                                map.put("title", obj.optString("title"));
                                // The server's "createTime" is exposed under "time", and "icon"
                                // under "imgUrl".
                                map.put("time", obj.optString("createTime"));
                                map.put("typeName", obj.optString("typeName"));
                                map.put("imgUrl", obj.optString("icon"));
                                map.put("url", obj.optString("url"));
                                map.put("viewStatus", obj.optString("viewStatus"));

                                list.add(map);
                            }

                            // Saved only on success; optString stores an empty string if the
                            // response has no queryDate.
                            params.put("queryDate", response.optJSONObject("data").optString("queryDate"));
                            // A missing totalPage reads as 0, which makes hasMore false.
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
        // Example: if loading(2) succeeds, page becomes 2; if it had thrown, page would still be
        // 1.
        this.page = page;
        return list;
    }

    /**
     * Example: page 2 with totalPage 4 gives true; page 4 gives false.
     */
    @Override
    public boolean hasMore() {
        // 根据page是否小于maxPage来返回是否还有更多数据
        return page < maxPage;
    }
}
