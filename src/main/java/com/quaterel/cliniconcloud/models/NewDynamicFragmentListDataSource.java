/*
 * Loads a paged list of news items of one kind, "FAVOR" or "EVENT", for a news fragment. The
 * constructor picks the kind. loading sends pageNum, a page size of 5 and that kind as a GET
 * request on a synchronous client, maps each data.pageList entry to a map, and saves
 * data.totalPage and data.queryDate. The saved queryDate stays in the shared parameters and goes
 * out with the next loadMore; refresh removes it before asking for page 1. hasMore compares the
 * last successfully loaded page with maxPage.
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

public class NewDynamicFragmentListDataSource implements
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
     * Filled by the callbacks during the synchronous get and thrown afterwards.
     */
    Exception exception = null;

    /**
     * Kept across calls so the "queryDate" from one page reaches the next loadMore.
     */
    RequestParams params = new MyRequestParams();


    private Activity mActivity;


    String type = "";
    public NewDynamicFragmentListDataSource(Activity activity,int type){
        // Only 1 selects "FAVOR"; any other value, e.g. 0 or 2, selects "EVENT".
        if(type == 1){
            this.type = "FAVOR";
        } else {
            this.type = "EVENT";
        }
        mActivity = activity;
    }


    /**
     * 刷新的时候调用loading
     */
    @Override
    public List<Map<String, Object>> refresh() throws Exception {

        // Removing the saved date makes the refresh fetch page 1 without the previous run's date.
        params.remove("queryDate");
        return loading(1);

    }

    /**
     * 加载更多的时候调用loading
     */
    @Override
    public List<Map<String, Object>> loadMore() throws Exception {
        // page advances only after success, so a failed loadMore asks for the same page again.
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

        params.put("pageNum", page);
        params.put("pageSize", 5);
        params.put("type", type);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(15000);
        // Sent as GET, so the parameters travel in the query string.
        client.get(API.getInstance().URL_NEWS_PAGELIST, params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // A failed status check gives a ServerException with the message ErrorCode
                        // maps from "status"; queryDate and maxPage keep their old values.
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
                                // The server's "desc" is exposed as "info" and "cover" as
                                // "imgUrl".
                                map.put("info", obj.optString("desc"));
                                map.put("imgUrl", obj.optString("cover"));
                                map.put("url", obj.optString("url"));

                               list.add(map);
                            }

                            // optString stores an empty string if the response lacks queryDate.
                            params.put("queryDate", response.optJSONObject("data").optString("queryDate"));
                            // A missing totalPage reads as 0, which ends paging.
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
        // Example: if loading(2) succeeds, page becomes 2; a thrown exception leaves it at 1.
        this.page = page;
        return list;
    }

    /**
     * Example: page 2 with totalPage 2 returns false; page 1 returns true.
     */
    @Override
    public boolean hasMore() {
        // 根据page是否小于maxPage来返回是否还有更多数据
        return page < maxPage;
    }
}
