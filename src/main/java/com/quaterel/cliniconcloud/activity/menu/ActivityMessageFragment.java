/*
 * Shows a pull-to-refresh message list loaded by MessageFragmentListDataSource with code 2 and
 * drawn by MessageFragmentListAdapter. Tapping a row with a url opens SystemMessageInfoActivity
 * with that url and no title. onViewCreated builds one MVCUltraHelper over the refresh frame and
 * starts loading. refreshUI reloads the list, and onDestroy releases the helper, which the click
 * listener also reads rows from.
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
import com.quaterel.cliniconcloud.adapter.MessageFragmentListAdapter;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.models.MessageFragmentListDataSource;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

public class ActivityMessageFragment extends Fragment {

    /**
     * Created in onViewCreated, swapped out on each view rebuild and released in onDestroy.
     */
    private MVCHelper<List<Map<String, Object>>> listViewHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers the loading-view factory class-wide ahead of building this helper.
        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
        final PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.message_fragment_pull_refresh_list);

        // A view built again for the same fragment replaces the helper, so the old one is released.
        if (listViewHelper != null) {
            listViewHelper.destory();
        }
        listViewHelper = new MVCUltraHelper<>(mPtrFrameLayout);
        // The messages come from a separate source and adapter, not the news ones, with the code 2
        // passed through.
        listViewHelper.setDataSource(new MessageFragmentListDataSource(getActivity(), 2));// 设置数据源

        listViewHelper.setAdapter(new MessageFragmentListAdapter(getActivity()));// 设置Adapter

        // The first load starts once both the source and the adapter are attached.
        listViewHelper.refresh();

        final ListView listView = (ListView) mPtrFrameLayout.findViewById(R.id.message_fragment_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Only the row's url is sent on. Rows without one are ignored, and any
                    // exception, for example a position outside the list, is caught so the tap has
                    // no effect.
                    Object obj = listViewHelper.getAdapter().getData().get(position).get("url");
                    if (obj != null) {
                        Intent intent_news = new Intent(getActivity(), SystemMessageInfoActivity.class);
                        intent_news.putExtra("url", obj.toString());
                        startActivity(intent_news);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        listViewHelper.destory();
    }

    /**
     * Public reload hook that returns quietly while the helper is still null.
     */
    public void refreshUI() {
        if (listViewHelper != null) {
            listViewHelper.refresh();
        }
    }
}
