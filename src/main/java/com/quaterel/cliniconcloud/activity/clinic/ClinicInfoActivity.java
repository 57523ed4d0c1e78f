/*
 * Shows one clinic's details for the clinic id passed in the "id" intent extra, and lets the user
 * chat with its service account, book a doctor, favorite the clinic, view discounts and share it.
 * On creation, MVCNormalHelper calls MyDataSource.refresh, which makes a blocking request. It then
 * posts a UI runnable that fills the views, the comment list (through MyAdapter), the discount
 * popup list and the shared fields dataMap, imgUrlList and serviceEmName. The click handlers read
 * those fields later. Each onResume checks the favorite state and loads the share data until one
 * load succeeds. A share result reaches the Handler, and a successful share triggers addIntegra.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.IDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorListActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.adapter.ClinicDiscountAdaper;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.custom.MyListView;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.custom.ServerException;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicInfoActivity extends BaseSwipeBackActivity {

    /**
     * Holds this activity so the anonymous callbacks in the data source can call runOnUiThread and
     * findViewById on it.
     */
    Activity mainActivity;
    View mScrollView;
    MyListView listView;
    /**
     * Rebuilt from "introduceImageUrl" on each successful refresh. It stays null until then and is
     * passed as-is to the photo screen.
     */
    ArrayList<String> imgUrlList;
    /**
     * Comment rows shown by MyAdapter, each a map with evaluationScore, customerName, createTime
     * and evaluationContent. The refresh runnable clears and refills it on the UI thread.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Clinic fields gathered during refresh, all stored as strings. The chat button, the share
     * button and the doctor-list button read them later; the doctor-list button copies the whole
     * map into its intent.
     */
    Map<String, String> dataMap = new HashMap<String, String>();
    MyAdapter mAdapter;
    /**
     * Service account name from the response. The chat button refuses to open a chat while it is
     * null or empty.
     */
    String serviceEmName;

    // 响应popupWindow的xml布局文件
    private View mPopView;
    private PopupWindow mPopupWindow;
    /**
     * Overlay shown while the discount popup is open and hidden again in the popup's dismiss
     * listener.
     */
    private RelativeLayout mCanversLayout;
    /**
     * Header share button. initViews disables it and the refresh runnable enables it once data has
     * been applied.
     */
    ImageView popBtn;
    private ImageView mPopClose;

    private static final String TAG = ClinicInfoActivity.class.getName();
    private ImageView iv_clinic_collect;
    private TextView tv_favorite;
    /**
     * Chooses between collectClinic and cancelCollect when the favorite row is tapped.
     * isCollectClinic and collectClinic set it to true; only cancelCollect sets it back to false.
     */
    private boolean isCollect = false;
    private LinearLayout favorite_layout;
    /**
     * Read once in initView. It is -1 when the intent carries no "id" extra.
     */
    private int currentClinicId;

    /**
     * Drives loading: refresh() hands MyDataSource's result to dataAdapter.
     */
    private MVCHelper<Map<String, String>> listViewHelper;

    /**
     * Keeps only the last map delivered by the helper. The map returned by refresh is empty but
     * non-null, so a successful load never counts as empty here; the visible content is written
     * straight to the views instead.
     */
    private IDataAdapter<Map<String, String>> dataAdapter = new IDataAdapter<Map<String, String>>() {

        private Map<String, String> data;

        @Override
        public void notifyDataChanged(Map<String, String> newData, boolean isRefresh) {
            this.data = newData;
        }

        @Override
        public boolean isEmpty() {
            return data == null ;
        }

        @Override
        public Map<String, String> getData() {
            return data;
        }

    };

    /**
     * Discount entries from "newsVos", backing mClinicDiscountAdaper in the popup list.
     */
    List<Map<String, Object>> discountList = new ArrayList<Map<String, Object>>();
    ClinicDiscountAdaper mClinicDiscountAdaper;

    @Override
    protected void initView() {


        setContentView(R.layout.activity_clinic_info);

        ViewUtil.setHead(this, getString(R.string.clinic_details));
        ViewUtil.setBackBtn(this);

        // -1 marks a missing id; MyDataSource checks the same default before requesting.
        currentClinicId = getIntent().getIntExtra("id", -1);

        mainActivity = this;

        findViewById(R.id.clinic_info_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo screen receives imgUrlList, which is null if tapped before the first
                // refresh has filled it.
                Intent intent = new Intent(ClinicInfoActivity.this, com.quaterel.cliniconcloud.activity.clinic.ClinicPhotoActivity.class);
                intent.putStringArrayListExtra("urlList", imgUrlList);
                startActivity(intent);
            }
        });

        findViewById(R.id.clinic_layout6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClinicInfoActivity.this, ClinicCommentActivity.class);
                // The comment screen gets the comment URL as the intent action and the clinic id
                // read again from the intent.
                intent.setAction(API.getInstance().URL_CLINIC_COMMENT);
                intent.putExtra("id", getIntent().getIntExtra("id", -1));
                startActivity(intent);
            }
        });

        findViewById(R.id.clinic_info_text_zxzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked first, then the service account name; either failure shows a
                // toast and stops.
                if(MyApplication.getApplication().getUserInfo() == null){
                    Toast.makeText(ClinicInfoActivity.this,"用户未登陆",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ClinicInfoActivity.this, LoginActivity.class));
                    return;
                }
                if(serviceEmName == null || "".equals(serviceEmName)){
                    Toast.makeText(ClinicInfoActivity.this,"客服ID异常",Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String,String> map = new HashMap<String, String>();
                map.put("nickName", CommonUtil.getMapStringValue(dataMap, "serviceEmNickName"));
                map.put("headUrl", CommonUtil.getMapStringValue(dataMap, "serviceEmHeadUrl"));
                map.put("clinicName", CommonUtil.getMapStringValue(dataMap, "clinicName"));
                // The star is stored in dataMap as a string. getMapDoubleValue reads it back as a
                // double and the "" concatenation turns it into text again for the chat header.
                map.put("commentStar", CommonUtil.getMapDoubleValue(dataMap, "commentStar") + "");

                CommonUtil.openIMActivity(ClinicInfoActivity.this, serviceEmName, map);
            }
        });

        findViewById(R.id.clinic_info_text_zxyy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClinicInfoActivity.this, ClinicDoctorListActivity.class);
                // clinicId is added at tap time, so the doctor list receives the id plus every
                // field refresh stored in dataMap.
                dataMap.put("clinicId", getIntent().getIntExtra("id", -1) + "");
                CommonUtil.setData(intent, dataMap);
                startActivity(intent);
            }
        });
        iv_clinic_collect = (ImageView) findViewById(R.id.iv_clinic_collect);
        favorite_layout = (LinearLayout) findViewById(R.id.favorite_layout);
        tv_favorite = (TextView) findViewById(R.id.tv_favorite);
        favorite_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user the tap only prompts and opens login. Otherwise the current
                // isCollect value decides whether this tap adds or removes the favorite.
                if (MyApplication.getApplication().getUserInfo() == null) {
                    SimpleHUD.showInfoMessage(ClinicInfoActivity.this, getString(R.string.users_are_not_login));
                    startActivity(new Intent(ClinicInfoActivity.this, LoginActivity.class));
                } else {
                    if (isCollect) { //已经收藏了,就取消收藏
                        cancelCollect();
                    } else {
                        collectClinic();
                    }
                }
            }
        });

        // Must run before refresh: the refresh runnable uses mClinicDiscountAdaper and popBtn,
        // which initViews creates.
        initViews();

        listView = (MyListView) findViewById(R.id.clinic_info_listView);
        mAdapter = new MyAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mScrollView = findViewById(R.id.main_overScrollView);
        // The helper wraps the scroll view. refresh() runs MyDataSource.refresh and passes its
        // result to dataAdapter.
        listViewHelper = new MVCNormalHelper<Map<String, String>>(mScrollView);
        listViewHelper.setDataSource(new MyDataSource());
        listViewHelper.setAdapter(dataAdapter);
        listViewHelper.refresh();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper together with the activity.
        listViewHelper.destory();
    }


    /**
     * Loads the clinic in one blocking request. Callbacks cannot throw out of the client, so they
     * record failures in the exception field, which refresh rethrows after the request returns.
     */
    private class MyDataSource implements IDataSource<Map<String, String>>{

        Exception exception = null;
        @Override
        public Map<String, String> refresh() throws Exception {
            Map<String,String> map = new HashMap<String, String>();
            // Reset on every refresh so a failure from an earlier call is not rethrown.
            exception = null;
            int id = getIntent().getIntExtra("id", -1);
            if (id == -1) {
                exception = new ServerException(getString(R.string.clinic_id_exception));
            } else {
                RequestParams params = new MyRequestParams();
                params.put("id", id);

                // SyncHttpClient runs the callbacks before get returns, so exception is already
                // set by the time of the check below. The timeout is 15000 ms.
                SyncHttpClient client = new SyncHttpClient();
                client.setTimeout(15000);
                client.get(API.getInstance().URL_CLINIC_INFO, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                        // A response whose status check fails becomes a ServerException carrying
                        // the localized error name for its "status" code; no views are touched.
                        if (!CommonUtil.checkStatus(response)) {
                            exception = new ServerException(ErrorCode.getErrorName(response.optInt("status"), ClinicInfoActivity.this));
                            return;
                        }
                        // View updates are posted to the UI thread. The runnable may run after
                        // refresh has already returned its map.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // All values come from the "data" object; optString and
                                    // optDouble supply defaults for missing keys.
                                    final String name = response.optJSONObject("data").optString("institutionsName");
                                    final String info = response.optJSONObject("data").optString("institutionsBio");
                                    final String institutionsDomain = response.optJSONObject("data").optString("institutionsDomain");
                                    final String addr = response.optJSONObject("data").optString("practiceAddress");
                                    final double latitude = response.optJSONObject("data").optDouble("latitude");
                                    final double longitude = response.optJSONObject("data").optDouble("longitude");
                                    final double star = response.optJSONObject("data").optDouble("commentStar");
                                    serviceEmName = response.optJSONObject("data").optString("serviceEmName");
                                    String serviceEmNickName = response.optJSONObject("data").optString("serviceEmNickName");
                                    String serviceEmHeadUrl = response.optJSONObject("data").optString("serviceEmHeadUrl");
                                    int favour = response.optJSONObject("data").optInt("favour");
                                    int fee = response.optJSONObject("data").optInt("appointmentFee");
                                    JSONArray imgList = response.optJSONObject("data").optJSONArray("introduceImageUrl");

                                    // The first image URL is also stored as "imageUrl", which the
                                    // share button uses as the thumbnail.
                                    imgUrlList = new ArrayList<String>();
                                    for (int i = 0; i < imgList.length(); i++) {
                                        imgUrlList.add(imgList.optString(i));
                                        if (i == 0) {
                                            dataMap.put("imageUrl", imgList.optString(i));
                                        }
                                    }


                                    final TextView nameView = (TextView) mScrollView.findViewById(R.id.clinic_info_title_name); //医院名称
                                    final ViewGroup starLayout = (ViewGroup) mScrollView.findViewById(R.id.clinic_info_title_star_layout);
                                    final TextView starView = (TextView) mScrollView.findViewById(R.id.clinic_info_title_star);  //评分
                                    final TextView addrView = (TextView) mScrollView.findViewById(R.id.clinic_info_title_address); //地址
                                    final ViewGroup imgLayout = (ViewGroup) mScrollView.findViewById(R.id.clinic_info_image_layout); //诊所图片
                                    final TextView xqjsView = (TextView) mScrollView.findViewById(R.id.clinic_info_center_xqjs);  //具体介绍
                                    final TextView feeView = (TextView) mainActivity.findViewById(R.id.clinic_info_text_zf);  //需要支付多少钱
                                    final TextView commentView = (TextView) mScrollView.findViewById(R.id.clinic_info_text_pl);  //评论数量
                                    final ImageView youhuiView = (ImageView) mScrollView.findViewById(R.id.clinic_info_title_youhui);

                                    // With favour 0 the discount icon is hidden. Otherwise each
                                    // "newsVos" entry becomes a map with title, beginDate, endDate
                                    // and money, and the popup adapter is notified.
                                    if (favour == 0) {
                                        youhuiView.setVisibility(View.GONE);
                                    } else {
                                        youhuiView.setVisibility(View.VISIBLE);
                                        JSONArray newsVosList = response.optJSONObject("data").optJSONArray("newsVos");
                                        for (int i = 0; i < newsVosList.length(); i++) {
                                            JSONObject obj = newsVosList.getJSONObject(i);
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("title", obj.optString("title"));
                                            map.put("beginDate", obj.optString("beginDate"));
                                            map.put("endDate", obj.optString("endDate"));
                                            map.put("money", obj.optString("money"));
                                            discountList.add(map);
                                        }
                                        mClinicDiscountAdaper.notifyDataSetChanged();
                                    }

                                    nameView.setText(name);
                                    // The star layout gets the raw score, while the text below
                                    // shows the rounded one.
                                    CommonUtil.initStar(starLayout, star);
                                    // 评分按小数部分取整到 .0 或 .5
                                    String starStr = String.valueOf(star);
                                    // The text of the double is split at the dot. For example, 4.3
                                    // gives whole 4 and fraction 0.3, shown as "4.0"; 4.7 becomes
                                    // "5.0"; only a fraction of exactly 0.5 keeps ".5", as in
                                    // "4.5"; 4.0 stays "4.0".
                                    String[] starArray = starStr.split("\\.");
                                    int wholePart = Integer.parseInt(starArray[0]);
                                    double fractionPart = Double.parseDouble("0." + starArray[1]);
                                    String newStar = "";
                                    if (fractionPart > 0.5) {
                                        wholePart++;
                                        newStar = wholePart + ".0";
                                    } else if (fractionPart == 0.5) {
                                        newStar = wholePart + ".5";
                                    } else {
                                        newStar = wholePart + ".0";
                                    }
                                    starView.setText(newStar);
                                    addrView.setText(addr);
                                    xqjsView.setText(info);
                                    feeView.setText(fee + "元/人");

                                    // Tapping the address opens navigation to the clinic's
                                    // coordinates. isInternational selects the Google Maps screen
                                    // or the other navigation screen.
                                    addrView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent;
                                            if (MyApplication.getApplication().isInternational()) {
                                                intent = new Intent(mainActivity, ClinicNavigationGoogleMapActivity.class);
                                            } else {
                                                intent = new Intent(mainActivity, ClinicNavigationActivity.class);
                                            }

                                            intent.putExtra("title", addr);
                                            intent.putExtra("latitude", latitude);
                                            intent.putExtra("longitude", longitude);

                                            mainActivity.startActivity(intent);
                                        }
                                    });
                                    // Fills dataMap for the chat, doctor-list and share buttons.
                                    dataMap.put("clinicName", name);
                                    dataMap.put("clinicFee", fee + "");
                                    dataMap.put("clinicAddr", addr);
                                    dataMap.put("latitude", latitude + "");
                                    dataMap.put("longitude", longitude + "");
                                    dataMap.put("serviceEmName", serviceEmName);
                                    dataMap.put("serviceEmNickName", serviceEmNickName);
                                    dataMap.put("serviceEmHeadUrl", serviceEmHeadUrl);
                                    dataMap.put("commentStar", star + "");
                                    dataMap.put("institutionsDomain", institutionsDomain);

                                    CommonUtil.initClinicInfoImg(imgLayout, imgUrlList);
                                    System.out.println(response);
                                    // Cleared before refilling so a repeated refresh does not
                                    // duplicate comments.
                                    list.clear();
                                    // Without "evaluationDetailPageInfo" the count text is left as
                                    // is and the list stays empty, so both comment sections are
                                    // hidden below.
                                    if (response.optJSONObject("data").optJSONObject("evaluationDetailPageInfo") != null) {
                                        int totalCount = response.optJSONObject("data").optJSONObject("evaluationDetailPageInfo").optInt("totalCount");
                                        commentView.setText(String.format(getString(R.string.look_all_comments), totalCount + ""));
                                        JSONArray evaluationDetailsList = response.optJSONObject("data").optJSONObject("evaluationDetailPageInfo").optJSONArray("pageList");
                                        for (int i = 0; i < evaluationDetailsList.length(); i++) {
                                            JSONObject obj = (JSONObject) evaluationDetailsList.opt(i);
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("evaluationScore", obj.opt("evaluationScore"));
                                            map.put("customerName", obj.opt("customerName"));
                                            map.put("createTime", obj.opt("createTime"));
                                            map.put("evaluationContent", obj.opt("evaluationContent"));
                                            list.add(map);
                                        }
                                        int totalPage = response.optJSONObject("data").optJSONObject("evaluationDetailPageInfo").optInt("totalPage");
                                        // With one page or fewer, the "see all comments" row is
                                        // hidden.
                                        if (totalPage <= 1) {
                                            mScrollView.findViewById(R.id.clinic_layout6).setVisibility(View.GONE);
                                        }
                                    }
                                    // No comments hides both the preview section and the "see all"
                                    // row.
                                    if (list.size() == 0) {
                                        mScrollView.findViewById(R.id.clinic_layout5).setVisibility(View.GONE);
                                        mScrollView.findViewById(R.id.clinic_layout6).setVisibility(View.GONE);
                                    }
                                    // Share, chat and booking buttons are enabled only after the
                                    // data has been applied.
                                    popBtn.setEnabled(true);
                                    mainActivity.findViewById(R.id.clinic_info_text_zxzx).setEnabled(true);
                                    mainActivity.findViewById(R.id.clinic_info_text_zxyy).setEnabled(true);

                                    // The chat button is shown only when a service account name
                                    // came back.
                                    if (serviceEmName != null && !"".equals(serviceEmName)) {
                                        mainActivity.findViewById(R.id.clinic_info_text_zxzx).setVisibility(View.VISIBLE);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SimpleHUD.showInfoMessage(ClinicInfoActivity.this, getString(R.string.data_exception));
                                }
                            }
                        });

                        super.onSuccess(statusCode, headers, response);
                    }

                    // Each failure variant wraps the throwable into exception, which refresh then
                    // throws to the helper.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
            }
            if(exception != null){
                throw exception;
            }

            // The empty map only signals success to the helper; the screen content was applied by
            // the runnable.
            return map;
        }

        @Override
        public Map<String, String> loadMore() throws Exception {
            // Loading happens in a single page: loadMore returns null and hasMore is false.
            return null;
        }

        @Override
        public boolean hasMore() {
            return false;
        }
    }

    /**
     * Adapter for the comment preview list, reading rows from the shared list field.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index, not the row map; callers must look up list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Inflates a row and caches its views in a ViewHolder tag only when there is no
            // recycled view; recycled rows reuse the tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_list_clinic_info_comment, parent, false);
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

            // The evaluation score drives the star layout of each row.
            double star = CommonUtil.getMapDoubleValue(map, "evaluationScore");
            CommonUtil.initStar(holder.starLayout, star);
            holder.nameView.setText(CommonUtil.getMapStringValue(map, "customerName"));
            holder.timeView.setText(CommonUtil.getMapStringValue(map, "createTime"));
            holder.commentView.setText(CommonUtil.getMapStringValue(map, "evaluationContent"));

            return view;
        }
    }

    /**
     * Caches a row's name, star, time and comment views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView nameView;
        ViewGroup starLayout;
        TextView timeView, commentView;
    }

    /**
     * Builds the discount popup and its list, the overlay, and the header share button, and wires
     * the discount icon to open the popup.
     */
    private void initViews() {
        mPopView = LayoutInflater.from(this).inflate(
                R.layout.fragment_clinic_info_pop, null);
        mCanversLayout = (RelativeLayout) findViewById(R.id.rl_canvers);
        // 自适应屏幕宽度
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopClose = (ImageView) mPopView
                .findViewById(R.id.clinic_info_popBtn);
        final ListView listView = (ListView) mPopView
                .findViewById(R.id.clinic_info_youhui_listView);
        mClinicDiscountAdaper = new ClinicDiscountAdaper(this, discountList);
        listView.setAdapter(mClinicDiscountAdaper);

        mPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });


        // Sharing needs a logged-in user and loaded share data. The thumbnail is the first clinic
        // image stored in dataMap.
        popBtn = ViewUtil.setRightBtn(this, R.drawable.icon_share_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A user id of 0 is treated as not logged in.
                if(CommonUtil.getUserId() == 0L){
                    SimpleHUD.showInfoMessage(ClinicInfoActivity.this, getString(R.string.users_are_not_login));
                    startActivity(new Intent(ClinicInfoActivity.this, LoginActivity.class));
                    return;
                }

                // shareMap is set only by a successful getShareData response.
                if (shareMap == null) {
                    AlertUtil.showInfoMessage(ctx,"分享数据获取失败");
                    return;
                }

                String imageUrl = CommonUtil.getMapStringValue(dataMap, "imageUrl");
                String title = CommonUtil.getMapStringValue(shareMap, "title");
                String content = CommonUtil.getMapStringValue(shareMap, "content");
                String url = CommonUtil.getMapStringValue(shareMap, "url");

                LogUtil.e("ShareData", "imageUrl = " + imageUrl);

                CommonUtil.showShare(ClinicInfoActivity.this,title, content, url,imageUrl,handler);
            }
        });

        // Opens the popup centered over clinic_main with a translucent background and shows the
        // overlay; tapping outside dismisses it.
        findViewById(R.id.clinic_info_title_youhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(
                        Color.parseColor("#44E9E9E9")));
                mPopupWindow.showAtLocation(
                        (View) findViewById(R.id.clinic_main),
                        Gravity.CENTER, 0, 0);
                mPopupWindow
                        .setAnimationStyle(R.style.popwin_anim_style);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.update();
                mCanversLayout.setVisibility(View.VISIBLE);

            }
        });
        // Stays disabled until the refresh runnable enables it.
        popBtn.setEnabled(false);

        // 弹窗关闭时隐藏遮罩层
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCanversLayout.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Share title, content and url from the coupon share response; null until a load succeeds.
     */
    private Map<String, String> shareMap;

    /**
     * Fetches share texts for this clinic and user. On success it stores them in shareMap and sets
     * isLoadShareData so onResume stops asking.
     */
    private void getShareData(String clinicId,String customerId) {

        AsyncHttpClient client = new AsyncHttpClient();

        System.out.println("分享url: " + API.SERVER_URL_ROOT);

        System.out.println("分享url: " + API.getInstance().SERVER_URL);

        // URL_COUPON_SHARE is a format template filled with the clinic id, then the customer id.
        String url = String.format(API.getInstance().URL_COUPON_SHARE, clinicId, customerId);

        System.out.println("分享url: " + url);

        client.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only an HTTP 200 body is parsed, and only a response passing the status check
                // fills shareMap.
                if (statusCode == HttpStatus.SC_OK) {
                    try {
                        String result = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(result);
                        if (CommonUtil.checkStatus(jsonObject)) {
                            LogUtil.e("ShareData", "result = " + result);
                            JSONObject jsonData = jsonObject.getJSONObject("data");

                            String title = jsonData.optString("title");
                            String content = jsonData.optString("content");
                            String url = jsonData.optString("url");
                            shareMap = new HashMap<String, String>();
                            shareMap.put("title", title);
                            shareMap.put("content", content);
                            shareMap.put("url", url);
                            isLoadShareData = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure is only logged; the flag stays false, so the next onResume tries
                // again.
                Log.e(ClinicInfoActivity.class.getName(), "代金券分享资料：" + error.getMessage());
            }
        });
    }

    /**
     * Set once share data has loaded, so onResume does not request it again.
     */
    private boolean isLoadShareData = false;

    /**
     * Asks the server whether the user has favorited this clinic, and does nothing when no user is
     * logged in. A non-null "data" object marks it favorited; a null one leaves the current state
     * unchanged.
     */
    private void isCollectClinic(){

        if (MyApplication.getApplication().getUserInfo() != null) {
            String url = String.format(API.getInstance().URL_IS_COLLECT, MyApplication.getApplication().getUserInfo().getId());

            RequestParams params = new RequestParams();
            params.put("relation", currentClinicId);
            params.put("type", "CLINIC");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(15000);
            client.get(this, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody);

                        LogUtil.e(TAG, "是否收藏诊所: " + result);

                        JSONObject object = new JSONObject(result);
                        JSONObject data =  object.optJSONObject("data");
                        if(data != null){
                            iv_clinic_collect.setImageResource(R.drawable.mycollection_icon_collected);
                            isCollect = true;
                            tv_favorite.setText(R.string.cancel_favorite);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.e("判断医生收藏", "onFailure: " + error.getMessage());
                }
            });
        }

    }

    /**
     * Runs on every return to the screen, for example after login. Share data is requested while a
     * user id exists and nothing has loaded yet; the favorite state is checked each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtil.getUserId() != 0L) {
            if (!isLoadShareData) {
                getShareData("" + currentClinicId, "" + CommonUtil.getUserId());
            }
        }

        isCollectClinic();
    }

    /**
     * Adds the clinic to the user's favorites. The caller has already checked login, since the
     * user id is put into the URL.
     */
    private void collectClinic() {
        String url = String.format(API.getInstance().URL_COLLECT, MyApplication.getApplication().getUserInfo().getId());

        RequestParams params = new RequestParams();
        params.put("relation", currentClinicId);
        params.put("type", "CLINIC");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(15000);
        // The loading HUD is dismissed first in both callbacks.
        SimpleHUD.showLoadingMessage(this, getString(R.string.loading), false);
        client.post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SimpleHUD.dismiss();
                try {
                    String result = new String(responseBody);

                    JSONObject jsonObject = new JSONObject(result);
                    // When the status check fails, the server's "msg" is shown. Success with a
                    // non-null "data" flips isCollect to true and switches the icon and label.
                    if (!CommonUtil.checkStatus(jsonObject)) {
                        SimpleHUD.showInfoMessage(ClinicInfoActivity.this, jsonObject.getString("msg"));
                    } else {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            SimpleHUD.showSuccessMessage(ClinicInfoActivity.this, getString(R.string.already_collect));
                            isCollect = true;
                            iv_clinic_collect.setImageResource(R.drawable.mycollection_icon_collected);
                            tv_favorite.setText(R.string.cancel_favorite);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SimpleHUD.dismiss();
                LogUtil.e("诊所收藏", "onFailure: " + error.getMessage());
                SimpleHUD.showInfoMessage(ClinicInfoActivity.this, error.getMessage());
            }
        });
    }

    /**
     * Removes the clinic from the user's favorites. It mirrors collectClinic: same parameters, HUD
     * handling and status check, and it flips isCollect back to false on success.
     */
    private void cancelCollect() {

        RequestParams params = new RequestParams();
        params.put("relation", currentClinicId);
        params.put("type", "CLINIC");

        AsyncHttpClient client = new AsyncHttpClient();

        String url = String.format(API.getInstance().URL_COLLECT_CANCEL, MyApplication.getApplication().getUserInfo().getId());

        client.setTimeout(15000);
        SimpleHUD.showLoadingMessage(this, getString(R.string.loading), false);
        client.post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SimpleHUD.dismiss();
                try {
                    String result = new String(responseBody);

                    JSONObject jsonObject = new JSONObject(result);
                    if (!CommonUtil.checkStatus(jsonObject)) {
                        SimpleHUD.showInfoMessage(ClinicInfoActivity.this, jsonObject.getString("msg"));
                    } else {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            SimpleHUD.showSuccessMessage(ClinicInfoActivity.this, getString(R.string.cancel_collect));
                            isCollect = false;
                            iv_clinic_collect.setImageResource(R.drawable.mycollection_icon_collect);
                            tv_favorite.setText(R.string.favorite);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SimpleHUD.dismiss();
                SimpleHUD.showErrorMessage(ClinicInfoActivity.this, error.getMessage());
                LogUtil.e("取消收藏", "onFailure: " + error.getMessage());
            }
        });
    }

    /**
     * Receives share results through the handler given to CommonUtil.showShare. A success shows a
     * message and awards points, a cancel shows a message, and an error shows the String carried
     * in msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_SUCCESS:

                    AlertUtil.showInfoMessage(ClinicInfoActivity.this,getString(R.string.share_success));

                    addIntegra();

                    break;
                case SHARE_CANCEL:

                    AlertUtil.showInfoMessage(ClinicInfoActivity.this,getString(R.string.cancel_share));

                    break;
                case SHARE_ERROR:

                    String error = (String) msg.obj;

                    AlertUtil.showErrorMessage(ClinicInfoActivity.this,error);

                    break;
            }
        }
    };

    /**
     * Message codes for this handler's switch.
     */
    private static final int SHARE_SUCCESS = 1000;
    private static final int SHARE_CANCEL = 2000;
    private static final int SHARE_ERROR = 3000;

    /**
     * Awards points for sharing, sending the user id and type SHARE_TO_FRIEND_CIRCLE.
     */
    public void addIntegra() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(15000);
        RequestParams params = new MyRequestParams();
        params.put("customerId", CommonUtil.getUserId());
        params.put("type", "SHARE_TO_FRIEND_CIRCLE");

        client.get(API.getInstance().URL_ADD_INTEGRA, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // On a passing status with "data", the returned total replaces the cached user's
                // integral, and refreshUser is called.
                if (CommonUtil.checkStatus(response)) {
                    if (response.optJSONObject("data") != null) {
                        String total = response.optJSONObject("data").optString("total");
                        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
                        userInfo.setIntegral(total);
                        CommonUtil.refreshUser(MyApplication.getApplication());
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            }
        });
    }
}
