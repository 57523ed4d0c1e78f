// Stand-in for ShareSDK's Platform: the sign-in service is not available, so authorize/showUser answer onError.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform
{
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public PlatformDb getDb()
	{
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener)
	{
		this.listener = listener;
	}

	public void authorize()
	{
		fail(ACTION_AUTHORIZING);
	}

	public void showUser(String account)
	{
		fail(ACTION_USER_INFOR);
	}

	/** onError on the main looper, after the call returns. */
	private void fail(final int action)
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
				l.onError(Platform.this, action, new Throwable(name + " 登录服务不可用"));
			}
		});
	}
}
