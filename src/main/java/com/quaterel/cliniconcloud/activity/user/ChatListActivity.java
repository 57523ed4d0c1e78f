package com.quaterel.cliniconcloud.activity.user;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseSwipeBackFragmentActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;
import com.zcw.togglebutton.ToggleButton;

/**
 * Shows the recent contact header and a back button. The listener and data hooks have nothing to
 * set up.
 */
public class ChatListActivity extends BaseSwipeBackFragmentActivity {
    ToggleButton toggleBtn;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat_list);
        ViewUtil.setHead(this, getString(R.string.recent_contact));
        ViewUtil.setBackBtn(this);

    }

    @Override
    protected void initListener() {
    }



    @Override
    protected void initData() {

    }
}
