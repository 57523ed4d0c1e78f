/*
 * Shows the signed-in user's saved clinics as a pull-to-refresh list and lets the user open or
 * remove an entry. initView builds an MVCUltraHelper over the pull-to-refresh layout, feeds it
 * from ClinicCollectListDataSource (keyed by the user id and the "typeId" extra) into
 * ClinicCollectListAdapter, and starts the first load. A tap opens ClinicInfoActivity with the
 * row's "id". A long press asks for confirmation, and cancelCollect then posts the removal; if the
 * server answers with a data object, it drops the row locally and reloads. The helper is shared by
 * these callbacks and destroyed in onDestroy.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bigkoo.alertview.OnItemClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.ClinicCollectListAdapter;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.models.ClinicCollectListDataSource;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import info.qualetro.simplehud.SimpleHUD;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏列表
 */
public class ClinicCollectListActivity extends BaseSwipeBackActivity {
    private static final String TAG = ClinicCollectListActivity.class.getName();
    /**
     * Moves pages from the data source into the adapter. The long-press handler also reads rows
     * back through it.
     */
    private MVCHelper<List<Map<String, Object>>> listViewHelper;
    private Map<String, String> dataMap = null;
    /**
     * Kept so the removal callback in cancelCollect can take the deleted row out of the list
     * directly.
     */
    private ClinicCollectListAdapter clinicCollectListAdapter;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_clinic_doctor_list);
        ViewUtil.setHead(this, getString(R.string.clinic_collect));
        ViewUtil.setBackBtn(this);
        // Concatenating with an empty string turns the numeric user id into the String the data
        // source takes.
        String customrId = "" + MyApplication.getApplication().getUserInfo().getId();
        // 获取列表类型
        String typeId = getIntent().getStringExtra("typeId");
        // Sets the load-view factory through a static setter, before the helper below is created.
        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
        PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.clinic_doctor_pull_refresh_list);
        listViewHelper = new MVCUltraHelper<>(mPtrFrameLayout);
        listViewHelper.setDataSource(new ClinicCollectListDataSource(ClinicCollectListActivity.this, customrId, typeId));
        clinicCollectListAdapter = new ClinicCollectListAdapter(ClinicCollectListActivity.this);
        listViewHelper.setAdapter(clinicCollectListAdapter);
        // Starts the first load at once; rows arrive through the data source and reach the
        // adapter.
        listViewHelper.refresh();
        ListView listView = (ListView) mPtrFrameLayout.findViewById(R.id.clinic_doctor_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's "id" must print as an integer, or parseInt throws
                // NumberFormatException; for example, 42 or "42" both become the int extra 42.
                int clinicId = Integer.parseInt(((Map) parent.getItemAtPosition(position)).get("id").toString());
                Intent intent = new Intent(ClinicCollectListActivity.this, ClinicInfoActivity.class);
                intent.putExtra("id", clinicId);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The pressed row is fetched from the adapter's own data by position, not through
                // the parent view as in the tap handler.
                List<Map<String, Object>> list = listViewHelper.getAdapter().getData();
                final Map<String, Object> map = list.get(position);
                AlertUtil.ConfirmAlertDialogIOS(ClinicCollectListActivity.this, getString(R.string.hint),
                        "您确定要删除收藏?", new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Only choice index 0 of the dialog removes the favourite; any
                                // other choice leaves the row as it is.
                                if (position == 0) {
                                    ClinicCollectListActivity.this.cancelCollect(map);
                                }
                            }
                        }, true);
                // Returning true consumes the long press, so the tap listener does not also open
                // the clinic.
                return true;
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against the helper never having been created.
        if (listViewHelper != null)
            listViewHelper.destory();
    }

    /**
     * Posts the row's "id" as "relation" with type CLINIC to the cancel URL, with the user id
     * formatted into it. A loading HUD stays up until either callback dismisses it.
     */
    private void cancelCollect(final Map<String, Object> map) {
        RequestParams params = new RequestParams();
        params.put("relation", map.get("id").toString());
        params.put("type", "CLINIC");
        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = String.format(API.getInstance().URL_COLLECT_CANCEL, MyApplication.getApplication().getUserInfo().getId());
        // A 15000 ms (15 s) timeout for this one request.
        httpClient.setTimeout(15000);
        SimpleHUD.showLoadingMessage(ClinicCollectListActivity.this, getString(R.string.loading), false);
        httpClient.post(ClinicCollectListActivity.this, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SimpleHUD.dismiss();
                try {
                    String result = new String(responseBody);
                    JSONObject response = new JSONObject(result);
                    // A failed status shows the server's "msg" and leaves the list untouched.
                    if(!CommonUtil.checkStatus(response)){
                        SimpleHUD.showInfoMessage(ClinicCollectListActivity.this,response.getString("msg"));
                    }else {
                        JSONObject  data=response.optJSONObject("data");
                        // A successful status without a "data" object changes nothing on screen.
                        if(data!=null){
                            // Removing the row first takes it off the screen before the refresh
                            // reloads from the server.
                            clinicCollectListAdapter.remove(map);
                            listViewHelper.refresh();
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only printed; the HUD has already been dismissed
                    // above.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SimpleHUD.dismiss();
                SimpleHUD.showErrorMessage(ClinicCollectListActivity.this, error.getMessage());
                LogUtil.e("取消收藏", "onFailure: " + error.getMessage());
            }
        });
    }


}
