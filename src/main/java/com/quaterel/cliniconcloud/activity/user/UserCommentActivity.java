/*
 * Lets the user rate and comment on the doctor of a treatment, and for some records confirm
 * attitude, environment and fee. It has two entry modes. With the action ACTION_TO_USER_COMMENT
 * only a record id arrives, and MVCNormalHelper runs MyDataSource to fetch the doctor details,
 * then hands the map to dataAdapter. With any other action the details come as intent extras. Both
 * paths set institutionsUserId and cusConfirmStatus, which onClick reads when it posts the
 * comment. A cusConfirmStatus of 0 keeps the confirm checkboxes visible and adds their 0/1 flags
 * to the request.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.IDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.custom.ServerException;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description : 评论页面
 */
public class UserCommentActivity extends BaseSwipeBackActivity {

    RatingBar rb;
    TextView starView;
    String treatmentId;
    View contentLayout;

    String institutionsUserId;
    EditText commentView;
    CheckBox box_attitude;
    CheckBox box_insEnv;
    CheckBox box_confirmTreatFee;
    ViewGroup confirmGroup;
    /**
     * A value of 0 means the confirmation is still open. It stays 0 if neither the extra nor the
     * fetched record supplies it, and then the checkboxes are shown and sent.
     */
    int cusConfirmStatus = 0;
    public boolean isHide = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_comment);
        ViewUtil.setHead(this, getString(R.string.publish_comment));
        ViewUtil.setBackBtn(this);
        ViewUtil.setRightText(this, getString(R.string.send), this);
        rb = (RatingBar) findViewById(R.id.room_ratingbar);
        starView = (TextView) findViewById(R.id.comment_star);
        confirmGroup = (ViewGroup) findViewById(R.id.comment_layout_confirm);
        box_attitude = (CheckBox) findViewById(R.id.comment_box_attitude);
        box_insEnv = (CheckBox) findViewById(R.id.comment_box_insEnv);
        box_confirmTreatFee = (CheckBox) findViewById(R.id.comment_box_confirmTreatFee);
        spend_layout = (LinearLayout) findViewById(R.id.spend_layout);
        //国内和国际有区别
        if (MyApplication.getApplication().isInternational()) {
            spend_layout.setVisibility(View.GONE);
        } else {
            spend_layout.setVisibility(View.VISIBLE);
        }
        commentView = (EditText) findViewById(R.id.comment_value);


        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Shows the raw float, so a half star displays as "3.5".
                starView.setText("" + rating);
            }
        });

    }

    @Override
    protected void initListener() {
        // Each child of confirmGroup must be a ViewGroup whose first child is a CheckBox, or the
        // casts fail. Tapping anywhere on the row flips that box through onClickMenu.
        int count = confirmGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup view = (ViewGroup) confirmGroup.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickMenu((CheckBox) view.getChildAt(0));
                }
            });
        }

    }

    public void onClickMenu(CheckBox view) {
        view.setChecked(!view.isChecked());
    }


    @Override
    protected void initData() {

        // In this mode only the record id is known, so the doctor and fee fields are filled later
        // by dataAdapter once the fetch finishes. The other branch fills them at once from the
        // extras.
        if ("ACTION_TO_USER_COMMENT".equals(getIntent().getAction())) {

            treatmentId = getIntent().getStringExtra("id");
            contentLayout = findViewById(R.id.seting_main);
            // The load view factory is set on the class before the helper is built around
            // seting_main.
            MVCNormalHelper.setLoadViewFractory(new MyLoadViewFactory());
            listViewHelper = new MVCNormalHelper<Map<String, Object>>(contentLayout);
            listViewHelper.setDataSource(new MyDataSource());
            listViewHelper.setAdapter(dataAdapter);
            // Makes the helper call MyDataSource.refresh and pass the returned map to
            // dataAdapter.notifyDataChanged.
            listViewHelper.refresh();
        } else {
            treatmentId = getIntent().getStringExtra("treatmentId");

            institutionsUserId = getIntent().getStringExtra("doctorId");

            SelectableRoundedImageView imageView = (SelectableRoundedImageView) findViewById(R.id.comment_doctor_img);
            CommonUtil.displayHeadImage(getIntent().getStringExtra("doctorUrl"), imageView);

            TextView tv = (TextView) findViewById(R.id.comment_doctor_name);
            tv.setText(getIntent().getStringExtra("doctorName"));

            starView.setText("" + rb.getRating());

            // A missing extra gives 0, which keeps the confirm group visible.
            cusConfirmStatus = getIntent().getIntExtra("cusConfirmStatus", 0);

            if (cusConfirmStatus != 0) {
                confirmGroup.setVisibility(View.GONE);
            } else {
                TextView tvTreatFee = (TextView) findViewById(R.id.comment_confirmTreatFee);
                // The fee is appended as a double, so a symbol of "$" and a fee of 120 shows
                // "$120.0". A missing fee shows "0.0".
                tvTreatFee.setText(getIntent().getStringExtra("currencySymbol") + getIntent().getDoubleExtra("treatmentFee", 0));
            }
        }
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(final View v) {
        String value = commentView.getText().toString();
        if ("".equals(value)) {
            SimpleHUD.showInfoMessage(this, getString(R.string.comment_cannot_empty));
        } else {
            // The send view stays disabled while the request is pending so repeated taps cannot
            // post twice. Each callback enables it again.
            v.setEnabled(false);
            SimpleHUD.showLoadingMessage(this, "", false);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new MyRequestParams();
            params.put("customerId", CommonUtil.getUserId());
            params.put("institutionsUserId", institutionsUserId);
            // The rating is truncated to a whole number, so 3.5 stars is sent as 3.
            params.put("score", (int) rb.getRating());
            params.put("content", value);
            params.put("treatmentId", treatmentId);
            // The flags are only sent while the confirmation is open. Each flag is first put as 0,
            // and putting the same key again with 1 replaces it when the box is checked.
            if (cusConfirmStatus == 0) {
                params.put("doctorAttitude", 0);
                if (box_attitude.isChecked()) {
                    params.put("doctorAttitude", 1);
                }
                params.put("insEnv", 0);
                if (box_insEnv.isChecked()) {
                    params.put("insEnv", 1);
                }
                //国内和国际有区别
                if (MyApplication.getApplication().isInternational()) {
                    // The fee box is hidden in this mode, so its state is ignored and 0 is always
                    // sent.
                    params.put("confirmTreatFee", 0);
                } else {
                    params.put("confirmTreatFee", 0);
                    if (box_confirmTreatFee.isChecked()) {
                        params.put("confirmTreatFee", 1);
                    }
                }

            }
            httpClient.setTimeout(15000);
            httpClient.post(API.getInstance().URL_USER_EVALUATION_INSTITUTIONS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    v.setEnabled(true);
                    if (!CommonUtil.checkStatus(response)) {
                        SimpleHUD.showInfoMessage(UserCommentActivity.this, ErrorCode.getErrorName(response.optInt("status"), UserCommentActivity.this));
                    } else {
                        Toast.makeText(UserCommentActivity.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
                        // A result code of 1 tells the caller the comment was posted.
                        setResult(1);
                        finish();
                        super.onSuccess(statusCode, headers, response);

                    }

                }


                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    v.setEnabled(true);
                    SimpleHUD.showErrorMessage(UserCommentActivity.this, getString(R.string.comment_failed));
                    System.out.println("请求失败请求失败请求失败请求失败请求失败请求失败请求失败请求失败请求失败请求失败请求失败111");
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                // A request that gets no answer, such as a timeout, comes here.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    // JSON-object failures are forwarded to the text overload with a null body, so
                    // they share the re-enable and the error message.
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });

        }
    }

    private LinearLayout spend_layout;


    private MVCHelper<Map<String, Object>> listViewHelper;
    /**
     * Holds the map last delivered by the helper. isEmpty is true only before the first delivery,
     * because MyDataSource.refresh returns a map, possibly empty, whenever it does not throw.
     */
    private IDataAdapter<Map<String, Object>> dataAdapter = new IDataAdapter<Map<String, Object>>() {
        private Map<String, Object> data;

        @Override
        public void notifyDataChanged(Map<String, Object> data, boolean isRefresh) {
            this.data = data;
            // The fetched doctor id becomes the institutionsUserId that onClick posts, just as the
            // doctorId extra does in the other entry mode.
            institutionsUserId = CommonUtil.getMapStringValue(data, "institutionsUserId");

                SelectableRoundedImageView imageView = (SelectableRoundedImageView) contentLayout.findViewById(R.id.comment_doctor_img);
                CommonUtil.displayHeadImage(CommonUtil.getMapStringValue(data, "doctorUrl"), imageView);

                TextView tv = (TextView) contentLayout.findViewById(R.id.comment_doctor_name);
                tv.setText(CommonUtil.getMapStringValue(data, "doctorName"));

                starView.setText("" + rb.getRating());

                // Here the status and fee come from the map, mirroring the extras branch of
                // initData.
                cusConfirmStatus = CommonUtil.getMapIntValue(data, "cusConfirmStatus");

                if (cusConfirmStatus != 0) {
                    confirmGroup.setVisibility(View.GONE);
                } else {
                    TextView tvTreatFee = (TextView) contentLayout.findViewById(R.id.comment_confirmTreatFee);
                    tvTreatFee.setText(CommonUtil.getMapStringValue(data, "currencySymbol") + CommonUtil.getMapStringValue(data, "treatmentFee"));
                }

        }

        @Override
        public boolean isEmpty() {
            return data == null;
        }

        @Override
        public Map<String, Object> getData() {
            return data;
        }
    };

    private class MyDataSource implements IDataSource<Map<String, Object>> {

        /**
         * Shared between refresh and the response callbacks. It is reset at the start of each
         * refresh so an earlier failure does not fail a later call.
         */
        Exception exception = null;
        @Override
        public Map<String, Object> refresh() throws Exception {
            exception = null;
            Map<String, Object> map = new HashMap<String, Object>();
            // SyncHttpClient returns only after the callbacks have run, so exception and map are
            // filled in by the time refresh checks them below.
            SyncHttpClient httpClient = new SyncHttpClient();
            httpClient.setTimeout(15000);
            RequestParams params = new MyRequestParams();
            params.put("id", treatmentId);
            LogUtil.e("UserComment", "url = " + API.getInstance().URL_TREATEMENT_RECORD_DETAIL + "?" + treatmentId);
            httpClient.get(API.getInstance().URL_TREATEMENT_RECORD_DETAIL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (!CommonUtil.checkStatus(response)) {
                        exception = new ServerException(ErrorCode.getErrorName(response.optInt("status"), UserCommentActivity.this));
                    } else {
                        // Without a data object the map is returned empty, and the screen keeps
                        // its default labels.
                        JSONObject obj = response.optJSONObject("data");
                        if (obj != null) {
                            JSONObject doctorObj = obj.optJSONObject("doctor");
                            // A record with no doctor assigned leaves the doctor fields out.
                            if (doctorObj != null) {
                                map.put("institutionsUserId", doctorObj.optString("id"));
                                map.put("doctorName", doctorObj.optString("userName"));
                                map.put("doctorUrl", doctorObj.optString("photoUrl"));
                                map.put("doctorTitle", doctorObj.optString("title"));
                            }
                            // optInt gives 0 when the field is missing, which leaves the
                            // confirmation open on screen.
                            map.put("cusConfirmStatus", obj.optInt("cusConfirmStatus"));
                            map.put("treatmentFee", obj.optDouble("treatmentFee"));
                            map.put("currencySymbol",obj.optString("currencySymbol"));


                        }
                        super.onSuccess(statusCode, headers, response);

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    // Every failure overload wraps the throwable the same way, so refresh throws
                    // to the helper instead of returning a map.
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
            // A ServerException from a bad status or a wrapped network error is rethrown here, so
            // the helper gets a failure rather than an empty map.
            if (exception != null) {
                throw exception;
            }

            return map;

        }

        /**
         * The record is a single object, so there is never a further page. loadMore returns null
         * and hasMore is false.
         */
        @Override
        public Map<String, Object> loadMore() throws Exception {
            return null;
        }

        @Override
        public boolean hasMore() {
            return false;
        }

    }


}
