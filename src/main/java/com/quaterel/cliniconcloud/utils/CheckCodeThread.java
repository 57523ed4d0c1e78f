/*
 * A thread that counts down from 60 to 0 and posts one message per second to the given Handler, so
 * the receiver handles each tick on the Handler's own thread.
 */
package com.quaterel.cliniconcloud.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 验证码倒计时：每秒发送 what = 1000、"second" = 剩余秒数（60 … 0）。interrupt() 停止倒计时。
 */
public class CheckCodeThread extends Thread
{
	private static final int SECONDS = 60;
	private Handler handler;

	public CheckCodeThread(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public void run()
	{
		for (int second = SECONDS; second >= 0; second--)
		{
			Message msg = handler.obtainMessage(1000);
			Bundle data = new Bundle();
			data.putInt("second", second);
			msg.setData(data);
			handler.sendMessage(msg);
			// There is no sleep after 0, so the thread ends right after the last of its 61
			// messages.
			if (second > 0)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					// An interrupt during the sleep ends the loop, and no further message is sent.
					return;
				}
			}
		}
	}
}
