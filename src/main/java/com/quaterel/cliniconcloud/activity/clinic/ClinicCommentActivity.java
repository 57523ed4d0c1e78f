/*
 * Lists one clinic's reviews page by page in a pull-to-refresh list. initView wires MyDataSource
 * and MyAdapter into an MVCUltraHelper. initData then puts the "id" extra into the shared request
 * params, takes the request URL from the intent's action, and starts the first refresh, so it
 * relies on initView having run first. MyDataSource posts synchronously with those shared params
 * plus page and pageSize, and copies four fields of each "pageList" entry into maps. It also
 * writes the returned "queryDate" back into the params and records "totalPage" for hasMore.
 * MyAdapter replaces its rows on refresh and appends them on load-more.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.IDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.custom.ServerException;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 诊所评价查询
 *
 */
public class ClinicCommentActivity extends BaseSwipeBackActivity {
    /**
     * Drives refresh and load-more between MyDataSource and MyAdapter.
     */
    private MVCHelper<List<Map<String, Object>>> listViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_clinic_comment_list);
        ViewUtil.setHead(this, getString(R.string.comment_details));
        ViewUtil.setBackBtn(this);
        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
        PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.clinic_comment_pull_refresh_layout);
        listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout);
        listViewHelper.setDataSource(new MyDataSource(this));
        listViewHelper.setAdapter(new MyAdapter(this));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        Bundle bd = getIntent().getExtras();
        if (null != bd) {
            // "id" is set once here and sent again with every page request, because MyDataSource
            // posts the same params object.
            params.put("id", bd.getInt("id"));
        }
        // The endpoint travels as the intent's action rather than as an extra.
        url = getIntent().getAction();
        listViewHelper.refresh();

    }


    List<Map<String, Object>> list = new ArrayList<>();
    MyAdapter mAdapter;
    int totalPage = 0;
    int currentPage = 1;
    /**
     * Shared by initData and MyDataSource. Each load overwrites "page", "pageSize" and "queryDate"
     * in it, so these values carry over into later requests.
     */
    RequestParams params = new MyRequestParams();
    String url = "";

    /**
     * Owns the rows the helper hands it. Its own list field shadows the activity's list of the
     * same name.
     */
    public class MyAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {

        private List<Map<String, Object>> list = new ArrayList<>();
        Activity mActivity = null;

        public MyAdapter(Activity context) {
            mActivity = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Inflates a row and looks up its views only when no recycled view is given. A
            // recycled row gets its holder back from the tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_clinic_info_comment, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.clinic_info_list_name);
                holder.starLayout = (ViewGroup) view.findViewById(R.id.clinic_info_list_starLayout);
                holder.timeView = (TextView) view.findViewById(R.id.clinic_info_list_time);
                holder.commentView = (TextView) view.findViewById(R.id.clinic_info_list_comment);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Map<String, Object> map = list.get(position);
            // The score is read as a double and drawn as stars by initStar.
            double star = CommonUtil.getMapDoubleValue(map, "evaluationScore");
            CommonUtil.initStar(holder.starLayout, star);
            holder.nameView.setText(CommonUtil.getMapStringValue(map, "customerName"));
            holder.timeView.setText(CommonUtil.getMapStringValue(map, "createTime"));
            holder.commentView.setText(CommonUtil.getMapStringValue(map, "evaluationContent"));
            return view;
        }

        @Override
        public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
            // A refresh replaces the rows and a load-more appends to them. For example, after
            // pages 1 and 2 there are 20 rows, and a refresh returning 10 leaves 10.
            if (isRefresh)
                list.clear();
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public List<Map<String, Object>> getData() {
            return list;
        }
    }


    static class ViewHolder {
        TextView nameView;
        ViewGroup starLayout;
        TextView timeView;        // 时间
        TextView commentView;        // 评论内容
    }


    /**
     * page is the last page loaded without error. maxPage starts at 10 and is replaced by the
     * server's totalPage after each successful response.
     */
    public class MyDataSource implements IDataSource<List<Map<String, Object>>> {
        private int page = 1;
        private int maxPage = 10;
        Exception exception = null;
        ClinicCommentActivity mActivity = null;

        public MyDataSource(ClinicCommentActivity context) {
            this.mActivity = context;
        }

        @Override
        public List<Map<String, Object>> refresh() throws Exception {
            // A refresh always asks for page 1.
            return loading(1);
        }

        @Override
        public List<Map<String, Object>> loadMore() throws Exception {
            // Asks for the page after the last one loaded; for example, 2 becomes 3.
            return loading(page + 1);
        }

        /**
         * SyncHttpClient runs the handler before post returns. Any error the handler records is
         * therefore already set when it is checked below, and it is thrown from here to the
         * helper.
         */
        private List<Map<String, Object>> loading(final int page) throws Exception {
            // Clears an error left by an earlier call so it is not thrown again.
            exception = null;
            params.put("page", page);
            params.put("pageSize", 10);
            final List<Map<String, Object>> list = new ArrayList<>();
            SyncHttpClient httpClient = new SyncHttpClient();
            httpClient.setTimeout(15000);
            httpClient.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A non-success status becomes a ServerException named from the status code,
                    // and no rows are returned.
                    if(!CommonUtil.checkStatus(response)){
                        exception=new ServerException(ErrorCode.getErrorName(response.optInt("status"),ClinicCommentActivity.this));
                    }else{
                        // A successful response must carry data.pageList. Each entry's four fields
                        // are copied under the keys getView reads.
                        JSONArray  evaluationDetailsList =response.optJSONObject("data").optJSONArray("pageList");
                        for(int i = 0; i <evaluationDetailsList.length(); i++) {
                            JSONObject obj = (JSONObject) evaluationDetailsList.opt(i);
                            Map<String, Object> map =new HashMap<String,Object>();
                            map.put("evaluationScore", obj.opt("evaluationScore"));
                            map.put("customerName", obj.opt("customerName"));
                            map.put("createTime", obj.opt("createTime"));
                            map.put("evaluationContent", obj.opt("evaluationContent"));
                            list.add(map);

                        }
                        // The server's queryDate is stored in the shared params, so every later
                        // request, including a refresh, sends it.
                        params.put("queryDate",response.optJSONObject("data").optString("queryDate"));
                        // For example, a totalPage of 3 makes hasMore true while page is 1 or 2.
                        maxPage=response.optJSONObject("data").optInt("totalPage");
                        super.onSuccess(statusCode, headers, response);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    exception =new Exception(throwable);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    exception=new Exception(throwable);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    exception=new Exception(throwable);
                }
            });

            if (exception != null)
                throw exception;
            // page advances only after a successful load, so a failed load-more asks for the same
            // page again.
            this.page = page;
            return list;
        }

        @Override
        public boolean hasMore() {
            // For example, with maxPage 3, once page 3 is loaded, 3 < 3 is false and load-more
            // stops.
            if (page < maxPage)
                return true;
            else
                return false;
        }
    }
}
