/*
 * Lists the customer's coupons for one status, which it takes from the fragment's arguments, in a
 * pull-to-refresh list. An MVC helper pairs CouponListDataSource with CouponFragmentListAdapter to
 * load and show the list. The helper exists only after onViewCreated has run, so refreshUI and
 * onHiddenChanged check it for null before reloading. Tapping a coupon opens the details of the
 * clinic it belongs to.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.clinic.ClinicInfoActivity;
import com.quaterel.cliniconcloud.adapter.CouponFragmentListAdapter;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.models.CouponListDataSource;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CouponFragment extends Fragment {
    private MVCHelper<List<Map<String, Object>>> listViewHelper;// 列表的辅助工具

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load view factory is set on the helper class before any helper is built below.
        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());

        PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.message_fragment_pull_refresh_list);
        listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout);
        Long customerId = MyApplication.getmAppConfig().getLong("userId", -1);
        // An empty status is used when no status argument was given. The same value goes to both
        // the data source and the adapter.
        String status = getArguments().getString("status", "");
        listViewHelper.setDataSource(new CouponListDataSource(getActivity(), customerId + "", status));
        listViewHelper.setAdapter(new CouponFragmentListAdapter(getActivity(), status));
        // Starts the first load as soon as the view exists.
        listViewHelper.refresh();

        ListView listView = (ListView) mPtrFrameLayout.findViewById(R.id.message_fragment_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a map whose clinicId value must parse as an int, so "12" gives 12.
                int clinicId = Integer.parseInt(((Map) parent.getItemAtPosition(position)).get("clinicId").toString());
                Intent intent = new Intent(getActivity(), ClinicInfoActivity.class);
                intent.putExtra("id", clinicId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listViewHelper.destory();
    }

    /**
     * Called by CouponActivity after a redemption. Before the view is created there is no helper,
     * so the call does nothing.
     */
    public void refreshUI() {
        if (listViewHelper != null) {
            listViewHelper.refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the activity's changeTab shows or hides this fragment. Reloading when the
        // fragment is shown keeps a tab up to date after changes made elsewhere, such as a
        // redemption.
        if (!hidden && getUserVisibleHint() && listViewHelper != null) {
            listViewHelper.refresh();
        }
    }
}
