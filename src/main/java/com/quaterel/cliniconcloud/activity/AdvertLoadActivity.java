/*
 * Shows a splash image for up to three seconds and then opens the home screen. A delayed message
 * 10 on the handler drives the switch: initData queues it, and tapping the text view sends it at
 * once. onDestroy drops any pending copy.
 */
package com.quaterel.cliniconcloud.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.utils.CommonUtil;

public class AdvertLoadActivity extends BaseActivity
{
	/**
	 * What = 10 is the only message handled: it opens HomeActivity with a slide transition and
	 * finishes this screen.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 10:
					Intent intent = new Intent(AdvertLoadActivity.this, HomeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					AdvertLoadActivity.this.finish();
					break;
			}
		}
	};

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_advert_load);
	}

	@Override
	protected void initListener()
	{
		// The background is whatever drawable CommonUtil.readDrawableData returns for this
		// context.
		findViewById(R.id.bg_advert_load).setBackgroundDrawable(CommonUtil.readDrawableData(this));
		findViewById(R.id.bg_advert_load_text).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The delayed copy is removed before the immediate send, so HomeActivity is
				// started once and not again when the three seconds run out.
				handler.removeMessages(10);
				handler.sendEmptyMessage(10);
			}
		});
	}

	@Override
	protected void initData()
	{
		// Waits 3000 ms, then the handler opens HomeActivity unless a tap or onDestroy removes the
		// message first.
		handler.sendEmptyMessageDelayed(10, 3000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handler.removeMessages(10);
	}
}
