// Stand-in for ShareSDK's Platform: the sign-in service is not available, so showUser answers onError.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform
{
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name)
	{
		this.name = name;
	}

	public PlatformDb getDb()
	{
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener)
	{
		this.listener = listener;
	}

	/** onError on the main looper, after the call returns. */
	public void showUser(String account)
	{
		final PlatformActionListener l = listener;
		if (l == null)
		{
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				l.onError(Platform.this, ACTION_USER_INFOR, new Throwable(name + " 登录服务不可用"));
			}
		});
	}
}
