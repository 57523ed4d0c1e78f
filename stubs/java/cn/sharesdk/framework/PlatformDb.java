// Stand-in for ShareSDK's PlatformDb: no sign-in service, so no account is ever stored.
package cn.sharesdk.framework;

public class PlatformDb
{
	public String getUserId()
	{
		return null;
	}

	public String getUserName()
	{
		return null;
	}

	public String getUserIcon()
	{
		return null;
	}
}
