/*
 * Shows the current user's collected entries of one type in a pull-to-refresh list, and opens a
 * doctor or clinic collection list for the tapped entry. onViewCreated builds the MVCUltraHelper
 * from the stored userId and the 'type' argument, then loads the list. refreshUI, onResume and
 * onHiddenChanged all reload it. needRefresh links the click handler to onResume, so the list
 * reloads once after the user returns from the opened screen.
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
import com.quaterel.cliniconcloud.activity.clinic.ClinicCollectListActivity;
import com.quaterel.cliniconcloud.activity.doctor.ClinicDoctorCollectListActivity;
import com.quaterel.cliniconcloud.adapter.CollectTypeListAdapter;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.models.CollectTypeListDataSource;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

public class CollectTypeListFragment extends Fragment {

    private MVCHelper<List<Map<String, Object>>> listViewHelper;
    /**
     * Set when a row opens another screen, and cleared by onResume after one reload.
     */
    private boolean needRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
        final PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.message_fragment_pull_refresh_list);

        listViewHelper = new MVCUltraHelper<>(mPtrFrameLayout);
        // This is -1 when no userId is stored, and it is then passed on as the string "-1".
        Long customerId = MyApplication.getmAppConfig().getLong("userId", -1);
        // getArguments() must be non-null, so the fragment needs a bundle. A missing type becomes
        // "" and leads to the clinic list.
        final String type = getArguments().getString("type", "");

        listViewHelper.setDataSource(new CollectTypeListDataSource("" + customerId, type, getActivity()));// 设置数据源

        listViewHelper.setAdapter(new CollectTypeListAdapter(getActivity()));// 设置Adapter

        listViewHelper.refresh();

        final ListView listView = (ListView) mPtrFrameLayout.findViewById(R.id.message_fragment_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each row is a map with an id. The fragment's type, not the row, picks the target
                // screen, and only exactly "DOCTOR" opens the doctor list.
                String typeId = ((Map<String, Object>) adapterView.getItemAtPosition(position)).get("id").toString();
                Intent intent = null;
                if (type.equals("DOCTOR"))
                    intent = new Intent(getActivity(), ClinicDoctorCollectListActivity.class);
                else intent = new Intent(getActivity(), ClinicCollectListActivity.class);
                intent.putExtra("typeId", typeId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // The flag is set after launching, so coming back through onResume triggers a
                // single reload.
                needRefresh = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when a row was opened since the last resume, not on every resume.
        if (needRefresh) {
            refreshUI();
            needRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        listViewHelper.destory();
    }

    public void refreshUI() {
        if (listViewHelper != null) {
            listViewHelper.refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment is shown again through show/hide and is also marked visible to
        // the user. Hiding it does nothing.
        if (!hidden && getUserVisibleHint()) {
            if (listViewHelper != null) {
                listViewHelper.refresh();
            }
        }

    }
}
