/*
 * Shows the user's medical records in a pull-to-refresh list. initView builds an MVCUltraHelper
 * around the pull-refresh layout, pairs MedicalRecordListDataSource, which supplies the records,
 * with MedicalRecordListAdapter, which draws the rows, and starts the first load. Tapping a row
 * opens MedicalDetailsActivity for that record. onDestroy releases the helper.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.MedicalRecordListAdapter;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.models.MedicalRecordListDataSource;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MedicalRecordListActivity extends BaseSwipeBackActivity {

    List<Map<String, Object>> list = new ArrayList<>();
    int totalPage = 0;
    int currentPage = 1;
    RequestParams params = new MyRequestParams();
    /**
     * Created in initView and released in onDestroy, so it is null before initView runs.
     */
    private MVCHelper<List<Map<String, Object>>> listViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_medical_record_list);
        ViewUtil.setHead(this, getString(R.string.medical_records));
        ViewUtil.setBackBtn(this);
        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
        PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.medical_record_pull_refresh_list);
        listViewHelper = new MVCUltraHelper<>(mPtrFrameLayout);
        listViewHelper.setDataSource(new MedicalRecordListDataSource(this));
        listViewHelper.setAdapter(new MedicalRecordListAdapter(this));
        // Starts the first load through the data source, so the list fills without a pull gesture.
        listViewHelper.refresh();
        // The ListView sits inside the pull-refresh layout, so it is looked up from there.
        ListView listView = (ListView) mPtrFrameLayout.findViewById(R.id.medical_record_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MedicalRecordListActivity.this, MedicalDetailsActivity.class);
                // The position indexes the adapter's current data, the same list the rows show. A
                // row whose map has no "id" makes toString throw a NullPointerException.
                intent.putExtra("id", (listViewHelper.getAdapter().getData()).get(position).get("id").toString());
                startActivity(intent);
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
        // The helper is released after the superclass teardown.
        super.onDestroy();
        listViewHelper.destory();
    }

}
