package com.quaterel.cliniconcloud.activity.menu;

import android.content.Intent;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.user.SystemWebActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;

/**
 * A message opened from the message lists. An appointment message ("#registerTime=" in its url)
 * goes to AlertActivity, which offers the reminder; any other message is shown as a web page.
 */
public class SystemMessageInfoActivity extends SystemWebActivity
{
	@Override
	protected void initView()
	{
		String url = getIntent().getStringExtra("url");
		if (url.contains("#registerTime="))
		{
			Intent intent = new Intent(this, AlertActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			finish();
			return;
		}
		super.initView();
		ViewUtil.setHead(this, getString(R.string.message_details));
	}
}
