/*
 * Shows a user's appointment orders as expandable rows, each row a map of string keys that
 * formatData builds from the order-list response or that notifyDataChanged hands in. getView
 * inflates or reuses a row, fills it through initItemView, and makes a click on the row open and
 * close its detail section. initItemView compares each row's "state" text with the status
 * constants to pick its actions: cancel and reschedule for booked or confirmed orders, delete for
 * cancelled, expired or finished ones. A confirmed cancel leads to refreshData, which replaces the
 * whole list, while a confirmed delete removes only its own row. Every request shares the list
 * field, the host Activity and one SimpleHUD loading overlay that the request puts up before it
 * posts.
 */
package com.quaterel.cliniconcloud.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.bigkoo.alertview.OnItemClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.shizhefei.mvc.IDataAdapter;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationGoogleMapActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorInfoActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.zbar.lib.TwoCodeUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：预约订单列表adapter
 */
public class MyOrderListAdapter extends BaseAdapter implements IDataAdapter<List<Map<String, Object>>> {
    /**
     * 已预约
     */
    public static final int REGISTER_STATUS_ORDERED = 1;
    /**
     * 已确认
     */
    public static final int REGISTER_STATUS_CONFIRMED = 2;
    /**
     * 扫码挂号
     */
    public static final int REGISTER_STATUS_SCAN_CODE_REGISTERATION = 3;
    /**
     * 取消预约
     */
    public static final int REGISTER_STATUS_CANCAL = 4;
    /**
     * 失效预约
     */
    public static final int REGISTER_STATUS_OUTDATE = 5;
    /**
     * 已完诊预约
     */
    public static final int REGISTER_STATUS_END = 6;
    /**
     * Host screen used for strings, dialogs, toasts and every activity start; rescheduling goes
     * through its startActivityForResult, so the result arrives in that Activity, not here.
     */
    Activity mActivity;
    /**
     * Backing rows, one map per order, keyed by the names formatData writes, such as "state",
     * "registId" and "orderDate". getCount reports its size, and the positions that click handlers
     * capture index straight into it.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Holds the row whose reschedule area was tapped most recently; it is written just after
     * ClinicDoctorInfoActivity is started and nothing in this class reads it back.
     */
    public ViewHolder updateHolder;

    /**
     * The list starts empty; rows arrive through notifyDataChanged or refreshData.
     */
    public MyOrderListAdapter(Activity context) {
        this.mActivity = context;
    }

    @Override
    public int getCount() {
        // Rows are read from list directly by position; getItem and getItemId are not used for
        // that here.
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
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder itemHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_view_row, parent, false);
            itemHolder = new ViewHolder();
            itemHolder.layoutItem = (ExpandableLayoutItem) view.findViewById(R.id.row);
            itemHolder.headImgView = (ImageView) view.findViewById(R.id.myorder_list_item_title_doctor_img);
            itemHolder.doctorNameView = (TextView) view.findViewById(R.id.myorder_list_item_title_doctor_name);
            itemHolder.doctorTpyeView = (TextView) view.findViewById(R.id.myorder_list_item_title_type);
            itemHolder.stateView = (TextView) view.findViewById(R.id.myorder_list_item_title_state);
            itemHolder.deleteView = (ImageView) view.findViewById(R.id.myorder_list_item_title_delete);

            itemHolder.dateView = (TextView) view.findViewById(R.id.myorder_list_item_content_date);
            itemHolder.weekView = (TextView) view.findViewById(R.id.myorder_list_item_content_week);
            itemHolder.timeView = (TextView) view.findViewById(R.id.myorder_list_item_content_time);
            itemHolder.addrView = (TextView) view.findViewById(R.id.myorder_list_item_content_address);

            itemHolder.yearView = (TextView) view.findViewById(R.id.item_clinic_search_life);
            itemHolder.priceView = (TextView) view.findViewById(R.id.item_clinic_search_money);

            itemHolder.messageView = (ImageView) view.findViewById(R.id.item_clinic_search_message);
            itemHolder.qrcodeView = (ImageView) view.findViewById(R.id.myorder_list_item_content_qrcode);

            itemHolder.changeGroup = (ViewGroup) view.findViewById(R.id.myorder_list_item_content_layout_time);

            itemHolder.clinicNameView = (TextView) view.findViewById(R.id.myorder_list_item_title_clinic_name);

            itemHolder.tv_detalis = (TextView) view.findViewById(R.id.tv_details);
            itemHolder.tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

            itemHolder.iv_details = (ImageView) view.findViewById(R.id.iv_detials);

            // The tag is what lets the else branch below recover the holder for a recycled row.
            view.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) view.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so each text, visibility
        // and listener set in initItemView overwrites what the previous order left in this view.
        // Any branch there that sets a listener or visibility therefore has a matching reset in
        // its other branch.
        initItemView(position, itemHolder);

        itemHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHolder.layoutItem.isOpened()) {
                    itemHolder.layoutItem.hide();
                    itemHolder.iv_details.setVisibility(View.VISIBLE);
                    itemHolder.tv_detalis.setVisibility(View.VISIBLE);
                    System.out.println("holder.layoutItem  关闭详情   显示箭头");
                } else {
                    itemHolder.iv_details.setVisibility(View.GONE);
                    itemHolder.tv_detalis.setVisibility(View.GONE);
                    itemHolder.layoutItem.show();
                    System.out.println("holder.layoutItem  打开详情   关闭箭头");
                }
            }
        });
        itemHolder.layoutItem.getHeaderLayout().setOnTouchListener(null);
        // isOpened is read before acting, so each tap flips the row: an open row collapses and
        // brings back the details label and arrow, a closed one hides them and then expands. The
        // hint is thus visible only while the row is collapsed.
        itemHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("holder.layoutItem.getHeaderLayout  点击头部");
                if (itemHolder.layoutItem.isOpened()) {
                    itemHolder.layoutItem.hide();
                    itemHolder.iv_details.setVisibility(View.VISIBLE);
                    itemHolder.tv_detalis.setVisibility(View.VISIBLE);
                    System.out.println("older.layoutItem.getHeaderLayout 关闭详情   显示箭头");
                } else {
                    itemHolder.iv_details.setVisibility(View.GONE);
                    itemHolder.tv_detalis.setVisibility(View.GONE);
                    itemHolder.layoutItem.show();
                    System.out.println("older.layoutItem.getHeaderLayout  打开详情   关闭箭头");
                }
            }
        });

        return view;
    }

    @Override
    public void notifyDataChanged(List<Map<String, Object>> data, boolean isRefresh) {
        if (isRefresh) {
            list.clear();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public List<Map<String, Object>> getData() {
        // Returns the live list itself, not a copy, so callers see and can change the very rows
        // the adapter draws.
        return list;
    }

    /**
     * Fills the row for list entry position and attaches its click handlers. The handlers capture
     * map, holder and position as they are at bind time, so a later notifyDataSetChanged rebinds
     * rows to give them current values. Every text is read through CommonUtil.getMapStringValue
     * with the keys formatData writes.
     */
    public void initItemView(final int position, final ViewHolder holder) {
        final Map<String, Object> map = list.get(position);
        CommonUtil.displayHeadImage(CommonUtil.getMapStringValue(map, "headImgUrl"), holder.headImgView);
        holder.doctorNameView.setText(CommonUtil.getMapStringValue(map, "doctorName"));
        holder.doctorTpyeView.setText(CommonUtil.getMapStringValue(map, "doctorTpye"));
        holder.clinicNameView.setText(CommonUtil.getMapStringValue(map, "institutionsName"));
        // state and confirmResult stay as strings and are compared with the status constants
        // turned into text. For example REGISTER_STATUS_CONFIRMED + "" is "2", so a state of "2"
        // with confirmResult "0" is shown as refused and loses its actions below.
        final String state = CommonUtil.getMapStringValue(map, "state");
        final String confirmResult = CommonUtil.getMapStringValue(map, "confirmResult");
        setStateView(holder.stateView, state, confirmResult);
        holder.dateView.setText(CommonUtil.getMapStringValue(map, "orderDate"));
        holder.weekView.setText(CommonUtil.getMapStringValue(map, "orderWeek"));
        holder.timeView.setText(CommonUtil.getMapStringValue(map, "orderTime"));
        holder.addrView.setText(CommonUtil.getMapStringValue(map, "address"));
        // Only the unit 年 is added here; doctorYear holds whatever DateUtil.getFormatDate8 made of
        // the institution's establishTime.
        holder.yearView.setText(CommonUtil.getMapStringValue(map, "doctorYear") + "年");
        holder.priceView.setText(CommonUtil.getMapStringValue(map, "price"));

        holder.addrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // When MyApplication reports international mode the Google Maps screen opens,
                // otherwise the default navigation screen; both get the same action and the same
                // title, latitude and longitude extras.
                if (MyApplication.getApplication().isInternational()) {
                    intent = new Intent(mActivity, ClinicNavigationGoogleMapActivity.class);
                } else {
                    intent = new Intent(mActivity, ClinicNavigationActivity.class);
                }

                intent.setAction("Location");
                intent.putExtra("title", CommonUtil.getMapStringValue(map, "address"));
                intent.putExtra("latitude", CommonUtil.getMapDoubleValue(map, "latitude"));
                intent.putExtra("longitude", CommonUtil.getMapDoubleValue(map, "longitude"));

                mActivity.startActivity(intent);
            }
        });
        // The QR image encodes the order's registerNumber text and is built again on every bind,
        // recycled rows included.
        holder.qrcodeView.setImageBitmap(TwoCodeUtil.getQRCodeBitMap(mActivity.getResources(), CommonUtil.getMapStringValue(map, "qrcode"), R.drawable.ic_launcher));

        // Booked (1) and confirmed (2) orders can be cancelled and rescheduled. Every other state
        // falls to the else branch, which clears both listeners and hides the cancel text, so a
        // recycled row keeps none of another order's actions.
        if ((REGISTER_STATUS_ORDERED + "").equals(state) || (REGISTER_STATUS_CONFIRMED + "").equals(state)) {
            //已预约和已确认
            holder.tv_cancel.setVisibility(View.VISIBLE);
            holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtil.ConfirmAlertDialogIOS(mActivity, mActivity.getString(R.string.hint), mActivity.getString(R.string.are_you_sure_you_want_to_cancel_the_appointment), new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int item) {
                            // Item 0 of the confirm dialog counts as the confirming choice; any
                            // other index does nothing.
                            if (item == 0)
                                cancelOrder(holder, position);
                        }
                    }, true);
                }
            });

            holder.changeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the doctor screen preloaded with this order's doctor, clinic and
                    // patient fields for choosing a new time. The row position goes along as an
                    // extra and the request code is 0.
                    Intent intent = new Intent(mActivity, ClinicDoctorInfoActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("registId", CommonUtil.getMapStringValue(map, "registId"));
                    intent.putExtra("doctorId", CommonUtil.getMapStringValue(map, "doctorId"));
                    intent.putExtra("doctorStar", CommonUtil.getMapStringValue(map, "doctorStar"));
                    intent.putExtra("doctorImgUrl", CommonUtil.getMapStringValue(map, "doctorImgUrl"));
                    intent.putExtra("doctorName", CommonUtil.getMapStringValue(map, "doctorName"));
                    intent.putExtra("doctorJob", CommonUtil.getMapStringValue(map, "doctorJob"));
                    intent.putExtra("doctorInfo", CommonUtil.getMapStringValue(map, "doctorInfo"));
                    intent.putExtra("clinicFee", CommonUtil.getMapStringValue(map, "clinicFee"));
                    // defDate carries the raw registerAppointmentTime string, not the formatted
                    // orderDate shown in the row.
                    intent.putExtra("defDate", CommonUtil.getMapStringValue(map, "orderDateDef"));
                    intent.putExtra("userName", CommonUtil.getMapStringValue(map, "userName"));
                    intent.putExtra("userPhone", CommonUtil.getMapStringValue(map, "userPhone"));
                    intent.putExtra("clinicName", CommonUtil.getMapStringValue(map, "clinicName"));
                    intent.putExtra("clinicAddr", CommonUtil.getMapStringValue(map, "clinicAddr"));
                    intent.putExtra("insurance", CommonUtil.getMapStringValue(map, "insurance"));
                    intent.putExtra("reason", CommonUtil.getMapStringValue(map, "reason"));
                    mActivity.startActivityForResult(intent, 0);
                    // Recorded after the launch call, so it always names the holder of the last
                    // reschedule that was started.
                    updateHolder = holder;
                }
            });

            // A confirmed order whose confirmResult is "0", which setStateView labels refused,
            // gives back both actions just granted: the cancel text is hidden and the reschedule
            // area stops responding.
            if ((REGISTER_STATUS_CONFIRMED + "").equals(state) && "0".equals(confirmResult)) {
                holder.tv_cancel.setVisibility(View.INVISIBLE);
                holder.changeGroup.setOnClickListener(null);
            }
        } else {
            holder.tv_cancel.setOnClickListener(null);
            holder.changeGroup.setOnClickListener(null);
            // INVISIBLE rather than GONE keeps the cancel text's space in the layout, so rows line
            // up whatever their state.
            holder.tv_cancel.setVisibility(View.INVISIBLE);
        }
        // Cancelled (4), expired (5) and finished (6) orders get the delete icon. States 1 to 3
        // and any unknown value hide it with GONE; its listener stays attached then, but a GONE
        // view gets no taps.
        if ((REGISTER_STATUS_CANCAL + "").equals(state) || (REGISTER_STATUS_OUTDATE + "").equals(state) || (REGISTER_STATUS_END + "").equals(state)) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtil.ConfirmAlertDialogIOS(mActivity, mActivity.getString(R.string.hint), mActivity.getString(R.string.delete_order_record), new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int item) {
                            if (item == 0)
                                deleteOrder(holder, position);
                        }
                    }, true);
                }
            });
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }

        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messaging needs a logged-in user: with no user info a toast explains this and
                // LoginActivity is opened instead of the chat.
                if (MyApplication.getApplication().getUserInfo() == null) {
                    Toast.makeText(mActivity, R.string.users_are_not_login, Toast.LENGTH_SHORT).show();
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    String serviceName = CommonUtil.getMapStringValue(map, "serviceEmName");
                    // An empty or missing serviceEmName leaves nobody to chat with, so the
                    // no_customer toast is shown in place of the chat screen.
                    if (serviceName != null && !"".equals(serviceName)) {
                        Map<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("nickName", CommonUtil.getMapStringValue(map, "serviceEmNickName"));
                        dataMap.put("headUrl", CommonUtil.getMapStringValue(map, "serviceEmHeadUrl"));
                        dataMap.put("clinicName", CommonUtil.getMapStringValue(map, "institutionsName"));
                        // The four extras come from the institution fields formatData stored, with
                        // commentStar passed through getMapDoubleValue and back into text.
                        dataMap.put("commentStar", CommonUtil.getMapDoubleValue(map, "commentStar") + "");
                        CommonUtil.openIMActivity(mActivity, serviceName, dataMap);
                    } else {
                        Toast.makeText(mActivity, R.string.no_customer, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Maps the state string, and for confirmed orders the confirmResult as well, to a label and a
     * text color. Confirmed splits three ways: "0" refused, "1" accepted, anything else reserved.
     * An unknown or empty state leaves the label empty and color at 0, which as an ARGB int is
     * fully transparent.
     */
    private void setStateView(TextView stateView, String state, String confirmResult) {
        String stateText = "";
        int color = 0;
        if ((REGISTER_STATUS_ORDERED + "").equals(state)) {
            stateText = mActivity.getString(R.string.a_booking);
            color = Color.parseColor("#ffff00");
        } else if ((REGISTER_STATUS_CONFIRMED + "").equals(state)) {
            if ("0".equals(confirmResult)) {
                stateText = mActivity.getString(R.string.refused);
                color = Color.parseColor("#cccccc");
            } else if ("1".equals(confirmResult)) {
                stateText = mActivity.getString(R.string.accept);
                color = Color.parseColor("#000000");
            } else {
                stateText = mActivity.getString(R.string.reserved);
                color = Color.parseColor("#cccccc");
            }
        } else if ((REGISTER_STATUS_SCAN_CODE_REGISTERATION + "").equals(state)) {
            stateText = mActivity.getString(R.string.sweep_code_clinic);
            color = Color.parseColor("#ffcc66");
        } else if ((REGISTER_STATUS_CANCAL + "").equals(state)) {
            stateText = mActivity.getString(R.string.cancel_book);
            color = Color.parseColor("#7a7a7a");
        } else if ((REGISTER_STATUS_OUTDATE + "").equals(state)) {
            stateText = mActivity.getString(R.string.overdue_book);
            color = Color.parseColor("#898989");
        } else if ((REGISTER_STATUS_END + "").equals(state)) {
            stateText = mActivity.getString(R.string.finish_book);
            color = Color.parseColor("#cccccc");
        }
        stateView.setText(stateText);
        stateView.setTextColor(color);
    }

    /**
     * Sends the registration id and shows a non-cancellable loading HUD, which onFinish dismisses
     * unless the refresh has replaced it with its own. After a successful cancel, the whole list is
     * fetched again from page 1 instead of editing the row locally.
     */
    @SuppressLint("ShowToast")
    private void cancelOrder(final ViewHolder holder, final int position) {
        RequestParams params = new MyRequestParams();
        // The id is looked up at the position captured when the row was bound and is passed as the
        // object stored in the map, the string formatData put there.
        params.put("registId", list.get(position).get("registId"));

        SimpleHUD.showLoadingMessage(mActivity, mActivity.getString(R.string.canceling), false);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // A 15-second timeout, the same one deleteOrder and refreshData use.
        httpClient.setTimeout(15000);
        httpClient.post(API.getInstance().URL_CANCEL_ORDER, params,
                new JsonHttpResponseHandler() {
                    /**
                     * Set once the refresh has put up its own loading HUD, which onFinish leaves.
                     */
                    boolean refreshing;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // checkStatus false means the server answered but rejected the cancel; its
                        // status code becomes the shown message and refreshing stays false on this
                        // path.
                        if (!CommonUtil.checkStatus(response)) {
                            SimpleHUD.showInfoMessage(mActivity, ErrorCode.getErrorName(response.optInt("status"), mActivity));
                            return;
                        }
                        Toast.makeText(mActivity, R.string.cancel_book_successfully,
                                Toast.LENGTH_SHORT).show();
                        // refreshData puts up its own HUD here, and the flag is set right after;
                        // both happen before this handler's onFinish runs, which is the only place
                        // the flag is read.
                        refreshData();
                        refreshing = true;
                        // Redraws the rows already held; the reloaded ones replace them when
                        // refreshData's request completes.
                        notifyDataSetChanged();

                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // All three failure overloads show the same toast, covering error bodies
                        // that arrive as a JSON object, a JSON array or plain text.
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFinish() {
                        if (!refreshing) {
                            SimpleHUD.dismiss();
                        }
                        super.onFinish();
                    }

                });
    }

    /**
     * Deletes one order on the server, placing its id in the URL instead of sending it as a
     * parameter, and on success removes only that row. A missing registId throws on toString here,
     * before the HUD is shown.
     */
    private void deleteOrder(final ViewHolder holder, final int position) {
        LogUtil.e("registId", "position = " + position);
        String id = list.get(position).get("registId").toString();

        SimpleHUD.showLoadingMessage(mActivity, mActivity.getString(R.string.delete_order), false);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(15000);
        // The id fills the format placeholder of URL_DELETE_ORDER; for example a template ending
        // in "/%s" with id 42 gives a URL ending in "/42".
        String url = String.format(API.getInstance().URL_DELETE_ORDER, id);
        LogUtil.e("orderAdapter", "delete url = " + url);
        httpClient.post(url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (!CommonUtil.checkStatus(response)) {
                            SimpleHUD.showInfoMessage(mActivity, ErrorCode.getErrorName(response.optInt("status"), mActivity));
                            return;
                        }
                        LogUtil.e("orderAdapter", response.toString());
                        // The outcome is the boolean in the "data" field; optBoolean reads a
                        // missing or unreadable value as false, which counts as a failed delete.
                        boolean isDelete = response.optBoolean("data");
                        if (isDelete) {
                            Toast.makeText(mActivity, R.string.delete_successful, Toast.LENGTH_SHORT)
                                    .show();
                            // Removing at the captured position moves every later row up by one;
                            // notifyDataSetChanged then rebinds them so their handlers capture
                            // their new positions.
                            list.remove(position);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mActivity, R.string.delete_failure, Toast.LENGTH_SHORT).show();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFinish() {
                        // No follow-up request is made here, so the HUD is dismissed in every
                        // outcome, unlike cancelOrder.
                        SimpleHUD.dismiss();
                        super.onFinish();
                    }

                });
    }

    /**
     * Reloads the first page of this user's orders and hands the response to formatData, which
     * replaces the list. It is public, and in this class it is called from cancelOrder.
     */
    public void refreshData() {
        SimpleHUD.showLoadingMessage(mActivity, mActivity.getString(R.string.updating), false);

        RequestParams params = new MyRequestParams();
        // Only page 1 with pageSize 100 is asked for, so after a refresh the list holds at most
        // 100 orders, whatever pages notifyDataChanged had appended before.
        params.put("currentPage", 1);
        params.put("customerId", CommonUtil.getUserId());
        params.put("pageSize", 100);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(15000);
        httpClient.post(API.getInstance().URL_USER_ORDER_LIST_NEW, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // formatData does its own status check and error message, so this handler
                        // only passes the body on.
                        formatData(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Toast.makeText(mActivity, R.string.update_failed, Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the updating HUD, which is also the one cancelOrder left up
                        // when it started this refresh.
                        SimpleHUD.dismiss();
                        super.onFinish();
                    }

                });
    }

    /**
     * 格式化数据
     */
    private void formatData(JSONObject response) {
        // Runs inside try, so any exception while parsing shows the data_exception message and
        // leaves the list as it was. One example is a NullPointerException when "data",
        // "pageList", or an entry's "doctor", "institutions" or "customerApiVo" object is missing,
        // because optJSONObject and optJSONArray return null. If the status check fails, the
        // message for that status code is shown and the list is left as it was.
        try {
            if (!CommonUtil.checkStatus(response)) {
                SimpleHUD.showInfoMessage(mActivity, ErrorCode.getErrorName(response.optInt("status"), mActivity));
                return;
            }
            // The entries are read into a new list first, so one that fails to parse leaves the
            // shown list as it was.
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            LogUtil.e("刷新预约数据", response.toString());
            JSONArray array = response.optJSONObject("data").optJSONArray("pageList");
            for (int i = 0; i < array.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JSONObject infoObj = array.optJSONObject(i).optJSONObject("institutions");
                JSONObject doctorObj = array.optJSONObject(i).optJSONObject("doctor");

                JSONObject userObj = array.optJSONObject(i).optJSONObject("customerApiVo");

                map.put("confirmResult", array.optJSONObject(i).optString("confirmResult"));
                map.put("insurance", array.optJSONObject(i).optString("insurance"));
                map.put("reason", array.optJSONObject(i).optString("reason"));

                map.put("registId", array.optJSONObject(i).optString("id"));
                map.put("headImgUrl", doctorObj.optString("photoUrl"));
                map.put("doctorName", doctorObj.optString("userName"));
                // doctorTpye wraps the title in parentheses, for example "Surgeon" becomes
                // "(Surgeon)", while doctorJob below stores the same title bare.
                map.put("doctorTpye", "(" + doctorObj.optString("title") + ")");
                map.put("state", array.optJSONObject(i).optString("registerStatus"));
                String dateDef = array.optJSONObject(i).optString("registerAppointmentTime");
                map.put("orderDateDef", dateDef);
                // One appointment time string feeds four keys: the raw value kept for
                // rescheduling, a formatted date, a weekday parsed with the pattern yyyy-MM-dd,
                // and a formatted time.
                map.put("orderDate", DateUtil.getFormatDate6(dateDef));
                map.put("orderWeek", DateUtil.getWeekOfDate(dateDef, "yyyy-MM-dd"));
                map.put("orderTime", DateUtil.getFormatDate7(dateDef));
                map.put("address", infoObj.optString("practiceAddress"));
                map.put("latitude", infoObj.optString("latitude"));
                map.put("longitude", infoObj.optString("longitude"));
                // doctorYear comes from the institution's establishTime, not from any field of the
                // doctor object.
                map.put("doctorYear", DateUtil.getFormatDate8(infoObj.optString("establishTime")));
                map.put("price", infoObj.optString("appointmentFee"));
                // registerNumber is the text that initItemView draws into the row's QR code.
                map.put("qrcode", array.optJSONObject(i).optString("registerNumber"));
                map.put("doctorId", doctorObj.optString("id"));
                map.put("doctorStar", doctorObj.optString("commentStar"));
                map.put("doctorImgUrl", doctorObj.optString("photoUrl"));
                map.put("doctorName", doctorObj.optString("userName"));
                map.put("doctorJob", doctorObj.optString("title"));
                map.put("doctorInfo", doctorObj.optString("bio"));
                map.put("clinicFee", infoObj.optString("appointmentFee"));
                map.put("userPhone", userObj.optString("phone"));
                map.put("userName", userObj.optString("name"));
                // Clinic name and address are stored under two keys each: institutionsName and
                // address feed the row, clinicName and clinicAddr the reschedule screen.
                map.put("clinicName", infoObj.optString("institutionsName"));
                map.put("clinicAddr", infoObj.optString("practiceAddress"));
                map.put("institutionsName", infoObj.optString("institutionsName"));

                // These service account fields are what the message icon reads; an empty
                // serviceEmName makes that icon show the no_customer toast.
                map.put("serviceEmName", infoObj.optString("serviceEmName"));
                map.put("serviceEmNickName", infoObj.optString("serviceEmNickName"));
                map.put("serviceEmHeadUrl", infoObj.optString("serviceEmHeadUrl"));
                // This commentStar is the institution's rating, kept apart from doctorStar above.
                map.put("commentStar", infoObj.optString("commentStar"));


                rows.add(map);
            }
            // The list is replaced, not appended to, and only once every entry has parsed. One
            // notification after the loop, rather than one per added row.
            list.clear();
            list.addAll(rows);
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            SimpleHUD.showInfoMessage(mActivity, mActivity.getString(R.string.data_exception));
        }
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row; the fields are
     * filled only in getView and read by initItemView and the click handlers.
     */
    public static class ViewHolder {
        ExpandableLayoutItem layoutItem;
        ImageView headImgView;
        TextView doctorNameView;
        TextView doctorTpyeView;
        TextView stateView;
        ImageView deleteView;
        TextView dateView;
        TextView weekView;
        TextView timeView;
        TextView addrView;
        TextView yearView;
        TextView priceView;
        ImageView messageView;
        ImageView qrcodeView;
        /**
         * The date and time area, which also serves as the reschedule button for booked and
         * confirmed orders.
         */
        ViewGroup changeGroup;
        TextView clinicNameView;
        /**
         * tv_detalis and iv_details form the collapsed-row hint; the row click always sets them
         * opposite to the expandable section's open state.
         */
        TextView tv_detalis;
        TextView tv_cancel;

        ImageView iv_details;

        ViewHolder() {
        }
    }
}
