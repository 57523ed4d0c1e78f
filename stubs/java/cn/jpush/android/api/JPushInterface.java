// Stand-in for the JPush SDK's JPushInterface: no push service; keeps the stopped state.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface
{
	private static boolean stopped;

	public static void init(Context context)
	{
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void stopPush(Context context)
	{
		stopped = true;
	}

	public static void resumePush(Context context)
	{
		stopped = false;
	}

	public static boolean isPushStopped(Context context)
	{
		return stopped;
	}

	/** No push notifications are ever shown, so there are none to clear. */
	public static void clearAllNotifications(Context context)
	{
	}
}
