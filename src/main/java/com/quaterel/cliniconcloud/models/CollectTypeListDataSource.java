/*
 * Loads a single list of id, name and num entries for one customer in one blocking request, and
 * implements IDataSource without paging: refresh does the work, loadMore returns null and hasMore
 * is always false. The customer ID is formatted into the endpoint, and type is sent as a query
 * parameter. The raw response body is parsed here. Any server, parse or transport error is stored
 * in the exception field and rethrown once the request returns.
 */
package com.quaterel.cliniconcloud.models;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.custom.ServerException;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectTypeListDataSource implements IDataSource<List<Map<String, Object>>> {
    private Activity mActivity;

    private String customerId;
    private String type;
    /**
     * Written by the callbacks and checked after client.get returns; it is cleared at the start of
     * each load.
     */
    private Exception exception = null;

    public CollectTypeListDataSource(String customerId, String type, Activity activity) {
        this.customerId = customerId;
        this.type = type;
        mActivity = activity;
    }

    @Override
    public List<Map<String, Object>> refresh() throws Exception {
        return loading();
    }

    @Override
    public List<Map<String, Object>> loadMore() throws Exception {
        // There is no paging: the whole list comes from refresh, and hasMore returns false, so
        // there is never a further page.
        return null;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    private List<Map<String, Object>> loading() throws Exception {
        exception = null;
        final List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

        RequestParams params = new RequestParams();
        params.put("type", type);

        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(15000);

        // customerId fills the placeholder in the endpoint pattern, while type goes in the query
        // string.
        String url = String.format(API.getInstance().URL_COLLECT_STATISTICS_TYPE_LIST, customerId);

        // The synchronous client finishes this handler before get returns, so the check below sees
        // its result. Because the byte handler parses the body itself, a malformed body is caught
        // here as a JSONException.
        client.get(mActivity, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObject = null;
                try {
                    // Decoded with the platform default charset.
                    String jstr = new String(responseBody);
                    jsonObject = new JSONObject(jstr);
                    if (CommonUtil.checkStatus(jsonObject)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> item = new HashMap<String, Object>();
                            JSONObject itemJson = jsonArray.optJSONObject(i);

                            // A missing id or num becomes 0, and a missing name becomes "".
                            item.put("id", itemJson.optLong("id"));
                            item.put("name", itemJson.optString("name"));
                            item.put("num", itemJson.optInt("num"));

                            datas.add(item);
                        }
                    } else {
                        exception = new ServerException(ErrorCode.getErrorName(jsonObject.optInt("status"), mActivity));
                    }
                } catch (JSONException e) {
                    exception = new Exception(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                exception = new Exception(error);
            }
        });
        if (exception != null) {
            throw exception;
        }
        // A successful response with no entries gives an empty list, not null.
        return datas;
    }
}
