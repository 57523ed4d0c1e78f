// Stand-in for the EaseMob SDK's EMChat: the in-memory chat needs no set-up.
package com.easemob.chat;

import android.content.Context;

public class EMChat
{
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance()
	{
		return INSTANCE;
	}

	public void init(Context context)
	{
	}
}
