/*
 * Shows the signed-in user's appointments in an expandable list, with rows loaded from
 * MyOrderListDataSource through an MVC helper into MyOrderListAdapter, and a header button that
 * asks the adapter to reload. When a screen started from here returns an Intent, its "position"
 * and "registId" extras pick one row to update. getUpdateData posts for the first 100 orders of
 * the current customer. formatData then finds the order with that id, rebuilds its field map,
 * writes it over the adapter's entry at that position and redraws only that row. A non-cancellable
 * loading HUD covers the request; server or parsing errors end in an info message and network
 * failures in a toast.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.adapter.MyOrderListAdapter;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.models.MyOrderListDataSource;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseSwipeBackActivity {

    /**
     * Ties mDataSource to mAdapter over the content layout; it is created and started in initView.
     */
    private MVCHelper<List<Map<String, Object>>> listViewHelper;
    MyOrderListDataSource mDataSource;
    MyOrderListAdapter mAdapter;
    ExpandableLayoutListView mListView;

    // order state
    public static final int REGISTER_STATUS_CONFIRMED = 2;
    public static final int REGISTER_STATUS_CANCAL = 4;
    public static final int REGISTER_STATUS_END = 6;
    public static final int REGISTER_STATUS_OUTDATE = 5;

    /**
     * Together with the codes above these cover 1 to 6; formatData stores the server's
     * registerStatus as a string under "state" and does not compare it with these constants.
     */
    public static final int REGISTER_STATUS_ORDERED = 1;
    public static final int REGISTER_STATUS_SCAN_CODE_REGISTERATION = 3;

    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * The same adapter instance goes to both the helper and the list view, and formatData later
     * edits that instance's data.
     */
    protected void initView() {
        setContentView(R.layout.activity_menu_myorder);
        ViewUtil.setHead(this, getString(R.string.my_reservation));
        ViewUtil.setBackBtn(this);
        ViewUtil.setRightBtn(this, R.drawable.ic_myorder_refresh, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapter.refreshData();
            }
        });

        View contentLayout = findViewById(R.id.myorder_layout_main);
        mDataSource = new MyOrderListDataSource(this);
        mAdapter = new MyOrderListAdapter(this);

        // get MVCHelper
        MVCNormalHelper.setLoadViewFractory(new MyLoadViewFactory());
        listViewHelper = new MVCNormalHelper<List<Map<String, Object>>>(contentLayout);
        // 数据源
        listViewHelper.setDataSource(mDataSource);
        // ListView适配器
        listViewHelper.setAdapter(mAdapter);
        // Starts the first load from mDataSource as soon as the views are built.
        listViewHelper.refresh();

        // The adapter already given to the helper is also set here directly on the expandable
        // list.
        mListView = (ExpandableLayoutListView) contentLayout.findViewById(R.id.myorder_listview);
        mListView.setAdapter(mAdapter);
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /**
     * Neither requestCode nor resultCode is checked, so any returned Intent triggers a single-row
     * update; a missing "position" extra falls back to row 0.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            int position = data.getIntExtra("position", 0);
            // Without this extra registId is null, and the comparison in formatData throws on the
            // first order, which ends in the data_exception message.
            String registId = data.getStringExtra("registId");
            getUpdateData(position, registId);
        }
    }

    @SuppressLint("ShowToast")
    private void getUpdateData(final int position, final String registId) {
        // Only one page of up to 100 orders is fetched; if the returned registId is not among
        // them, formatData's loop finds nothing and the row stays as it was, with no message.
        RequestParams params = new MyRequestParams();
        params.put("currentPage", 1);
        params.put("pageSize", 100);
        params.put("customerId", CommonUtil.getUserId());
        // The HUD cannot be cancelled by the user. It is dismissed on each failure, and on
        // success before formatData, so a message that formatData shows stays up.
        SimpleHUD.showLoadingMessage(MyOrderActivity.this, "", false);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // 15 s, given in milliseconds (1000 * 15 = 15000).
        httpClient.setTimeout(1000 * 15);
        httpClient.post(API.getInstance().URL_USER_ORDER_LIST_NEW, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonobject) {
                        SimpleHUD.dismiss();
                        // Parsing and the row update happen inside this callback, before the
                        // superclass handler runs.
                        formatData(jsonobject, position,registId);
                        super.onSuccess(statusCode, headers, jsonobject);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        // Each failure overload dismisses the HUD and shows the same toast,
                        // whether the error body parsed as an object or an array or arrived only
                        // as a string.
                        SimpleHUD.dismiss();
                        Toast.makeText(MyOrderActivity.this, R.string.update_failed,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONArray errorResponse) {
                        SimpleHUD.dismiss();
                        Toast.makeText(MyOrderActivity.this, R.string.update_failed,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        SimpleHUD.dismiss();
                        Toast.makeText(MyOrderActivity.this, R.string.update_failed,
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    /**
     * Acts only when CommonUtil.checkStatus accepts the reply; otherwise ErrorCode turns the
     * numeric "status" into a message. optJSONObject and optJSONArray return null for a missing
     * "data", "pageList", "doctor" or "institutions", so the first use throws, and the catch below
     * shows data_exception.
     */
    private void formatData(JSONObject jsonobject, int position,String registId) {
        JSONArray jsonarray;
        try {
            if (CommonUtil.checkStatus(jsonobject)) {
                jsonarray = jsonobject.optJSONObject("data").optJSONArray("pageList");

                for (int i = 0; i < jsonarray.length(); i++) {
                    // Ids are compared as strings; the first match is used and the loop breaks
                    // after updating it.
                    if (registId.equals(jsonarray.optJSONObject(i).optString("id"))) {

                        Map<String, Object> item = new HashMap<String, Object>();
                        JSONObject institutions = jsonarray.optJSONObject(i).optJSONObject("institutions");
                        JSONObject doctor = jsonarray.optJSONObject(i).optJSONObject("doctor");

                        item.put("confirmResult", jsonarray.optJSONObject(i).optString("confirmResult"));
                        item.put("insurance", jsonarray.optJSONObject(i).optString("insurance"));
                        item.put("reason",jsonarray.optJSONObject(i).optString("reason"));
                        item.put("registId", jsonarray.optJSONObject(i).optString("id"));

                        // headImgUrl and doctorImgUrl both take photoUrl, price and clinicFee both
                        // take appointmentFee, and doctorName is put twice with the same value.
                        item.put("headImgUrl", doctor.optString("photoUrl"));
                        item.put("doctorName", doctor.optString("userName"));
                        // Wrapped in parentheses, so a title of "Chief" is stored as "(Chief)" and
                        // an absent title gives "()".
                        item.put("doctorTpye", "(" + doctor.optString("title") + ")");
                        item.put("state", jsonarray.optJSONObject(i).optString("registerStatus"));
                        String apptime = jsonarray.optJSONObject(i).optString("registerAppointmentTime");
                        // The raw appointment time is kept next to three DateUtil renderings of
                        // it; the weekday is parsed with the pattern "yyyy-MM-dd".
                        item.put("orderDateDef", apptime);
                        item.put("orderDate", DateUtil.getFormatDate6(apptime));
                        item.put("orderWeek", DateUtil.getWeekOfDate(apptime, "yyyy-MM-dd"));
                        item.put("orderTime", DateUtil.getFormatDate7(apptime));
                        item.put("address", institutions.optString("practiceAddress"));
                        item.put("latitude", institutions.optString("latitude"));
                        item.put("longitude", institutions.optString("longitude"));
                        item.put("doctorYear",
                                DateUtil.getFormatDate8(institutions.optString("establishTime")));
                        item.put("price", institutions.optString("appointmentFee"));
                        item.put("qrcode",
                                jsonarray.optJSONObject(i).optString("registerNumber"));

                        item.put("doctorId", doctor.optString("id"));
                        item.put("doctorStar", doctor.optString("commentStar"));
                        item.put("doctorImgUrl", doctor.optString("photoUrl"));
                        item.put("doctorName", doctor.optString("userName"));
                        item.put("doctorJob", doctor.optString("title"));
                        item.put("doctorInfo", doctor.optString("bio"));
                        item.put("clinicFee", institutions.optString("appointmentFee"));
                        // Replaces the entry in the list the adapter returns, then redraws only
                        // that row through the adapter's updateHolder instead of reloading the
                        // whole list.
                        mAdapter.getData().set(position, item);
                        mAdapter.initItemView(position, mAdapter.updateHolder);
                        break;
                    }
                }
            } else {
                SimpleHUD.showInfoMessage(MyOrderActivity.this,
                        ErrorCode.getErrorName(jsonobject.optInt("status"), MyOrderActivity.this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            SimpleHUD.showInfoMessage(MyOrderActivity.this, getString(R.string.data_exception));
        }
    }

}
