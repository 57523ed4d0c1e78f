/*
 * Passes the message title, both tab labels and a new fragment for each tab to
 * TabsActivity.initTabs; system messages show first and activity messages stay hidden until their
 * tab is picked.
 */
package com.quaterel.cliniconcloud.activity.menu;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.home.TabsActivity;

/**
 * Messages: system messages (MessageFragment) and activity messages (ActivityMessageFragment).
 */
public class MessageActivity extends TabsActivity
{
	@Override
	protected void initView()
	{
		initTabs(R.string.message, R.string.system_message, R.string.activity_message, new MessageFragment(), new ActivityMessageFragment());
	}
}
