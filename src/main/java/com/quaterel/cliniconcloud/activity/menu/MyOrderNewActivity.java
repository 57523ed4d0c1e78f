/*
 * Sets up the newer appointment screen: a header with title, back button and refresh icon, an
 * ExpandableListView bound to a new MyOrderListNewAdapter, and a pull-to-refresh frame. initView
 * must run before initListener, because the listener is attached to the pullRefreshLayout that
 * initView looks up. The refresh handler lets a pull start only when the list content is at its
 * top.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.view.View;
import android.widget.ExpandableListView;

import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.adapter.MyOrderListNewAdapter;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MyOrderNewActivity extends BaseSwipeBackActivity {
    private static final String TAG = MyOrderNewActivity.class.getName();

    private PtrClassicFrameLayout pullRefreshLayout;
    private ExpandableListView elv_list;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_order_new);
        ViewUtil.setHead(this, getString(R.string.my_reservation));
        ViewUtil.setBackBtn(this);
        ViewUtil.setRightBtn(this, R.drawable.ic_myorder_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());

        pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pull_refresh_layout);
        elv_list = (ExpandableListView) findViewById(R.id.elv_list);
        // The adapter is held only by the list view; no field keeps a reference to it.
        MyOrderListNewAdapter adapter = new MyOrderListNewAdapter(MyOrderNewActivity.this);
        elv_list.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content view cannot scroll further up, so the
                // gesture does not compete with ordinary list scrolling.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });


    }

    @Override
    protected void initData() {
    }

    private void getMyOrderData() {

    }
}
