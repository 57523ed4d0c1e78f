/*
 * Shows messages in a pull-to-refresh list. onViewCreated builds an MVCUltraHelper that pairs
 * MessageFragmentListDataSource with MessageFragmentListAdapter and loads the first data. Tapping
 * a row that carries a "url" opens SystemMessageInfoActivity and clears the app's push
 * notifications. The helper is a field that outlives the fragment's view, so it is released in
 * onDestroy. refreshUI lets the host reload the list.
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

import cn.jpush.android.api.JPushInterface;

import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.MessageFragmentListAdapter;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.models.MessageFragmentListDataSource;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment {

    /**
     * Null until onViewCreated runs, and replaced each time the view is built again.
     */
    private MVCHelper<List<Map<String, Object>>> listViewHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
        PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.message_fragment_pull_refresh_list);
        // A view built again for the same fragment replaces the helper, so the old one is released.
        if (listViewHelper != null) {
            listViewHelper.destory();
        }
        listViewHelper = new MVCUltraHelper<>(mPtrFrameLayout);
        // The data source is given the host activity and the value 1.
        listViewHelper.setDataSource(new MessageFragmentListDataSource(getActivity(), 1));
        listViewHelper.setAdapter(new MessageFragmentListAdapter(getActivity()));
        listViewHelper.refresh();
        ListView listView = (ListView) mPtrFrameLayout.findViewById(R.id.message_fragment_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from the lookup or the launch is swallowed, so a bad row makes the
                // tap do nothing.
                try {
                    // Reads the tapped row's map from the adapter's current data. A row with no
                    // "url" is ignored.
                    Object urlObj = listViewHelper.getAdapter().getData().get(position).get("url");
                    if (urlObj != null) {
                        Intent intent = new Intent(getActivity(), SystemMessageInfoActivity.class);
                        intent.putExtra("url", urlObj.toString());
                        startActivity(intent);
                        // Clears every JPush notification of the app, not only the one for this
                        // message.
                        JPushInterface.clearAllNotifications(getActivity());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released here rather than when the view goes, because the helper field lives as long as
        // the fragment.
        listViewHelper.destory();
    }

    /**
     * Reloads the list through the current helper. The call does nothing until onViewCreated has
     * created the helper.
     */
    public void refreshUI() {
        if (listViewHelper != null) {
            listViewHelper.refresh();
        }

    }
}
