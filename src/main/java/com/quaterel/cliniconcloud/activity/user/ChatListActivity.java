/*
 * initView builds listViewHelper around the pull-to-refresh frame and gives it ChatListDataSource
 * and ChatListAdapter. initListener reads the tapped row back out of that helper's adapter,
 * onResume asks the helper to refresh, and onDestroy releases it, so the one helper created in
 * initView serves every later callback.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMConversation;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.BaseSwipeBackFragmentActivity;
import com.quaterel.cliniconcloud.easemob.chatui.activity.ChatActivity;
import com.quaterel.cliniconcloud.easemob.chatui.adapter.ChatListAdapter;
import com.quaterel.cliniconcloud.easemob.chatui.adapter.ChatListDataSource;
import com.quaterel.cliniconcloud.utils.ViewUtil;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.zcw.togglebutton.ToggleButton;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;

/**
 * Shows the recent contact header, a back button and the recent conversations; a tap on one
 * opens the chat with that user. The list reloads each time the screen is shown.
 */
public class ChatListActivity extends BaseSwipeBackFragmentActivity {
    ToggleButton toggleBtn;
    /**
     * Owns the data source, the adapter and the pull-to-refresh wiring; created in initView and
     * released in onDestroy.
     */
    private MVCHelper<List<EMConversation>> listViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat_list);
        ViewUtil.setHead(this, getString(R.string.recent_contact));
        ViewUtil.setBackBtn(this);
        // Set through the class rather than an instance, and before the helper below is
        // constructed.
        MVCUltraHelper.setLoadViewFractory(new MyLoadViewFactory());
        listViewHelper = new MVCUltraHelper<>((PtrClassicFrameLayout) findViewById(R.id.chat_list_pull_refresh_list));
        listViewHelper.setDataSource(new ChatListDataSource(this));
        listViewHelper.setAdapter(new ChatListAdapter(this));
    }

    @Override
    protected void initListener() {
        ((ListView) findViewById(R.id.chat_list_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
                // The click position indexes straight into the adapter's current data list, and
                // that conversation's user name becomes the "userId" extra passed to ChatActivity.
                intent.putExtra("userId", listViewHelper.getAdapter().getData().get(position).getUserName());
                startActivity(intent);
            }
        });
    }



    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume means that coming back from ChatActivity shows the current
        // conversations.
        listViewHelper.refresh();
    }

    @Override
    protected void onDestroy() {
        // Releases the helper here, matching its creation in initView.
        listViewHelper.destory();
        super.onDestroy();
    }
}
