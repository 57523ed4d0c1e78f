// Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
	public static void openActivityDurationTrack(boolean track)
	{
	}

	public static void onEvent(Context context, String eventId)
	{
	}
}
