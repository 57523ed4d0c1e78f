// Stand-in for ShareSDK's OnekeyShare: a plain dialog; 分享 reports the share complete, 取消 (or back) cancelled.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare
{
	private String title;
	private String text;
	private String url;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize()
	{
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Ignored in this stub, unlike ShareSDK, which sends this link with the share.
	 */
	public void setTitleUrl(String titleUrl)
	{
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setComment(String comment)
	{
	}

	public void setSite(String site)
	{
	}

	public void setSiteUrl(String siteUrl)
	{
	}

	public void setTheme(OnekeyShareTheme theme)
	{
	}

	/**
	 * This stub drops the image, unlike ShareSDK, which attaches it to the share.
	 */
	public void setImagePath(String imagePath)
	{
	}

	public void setImageUrl(String imageUrl)
	{
	}

	public void setCallback(PlatformActionListener callback)
	{
		this.callback = callback;
	}

	/** Shows the share dialog; the callback hears onComplete (分享) or onCancel (取消, back) on the main thread. */
	public void show(Context context)
	{
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage((text == null ? "" : text) + (url == null ? "" : "\n" + url))
				.setPositiveButton("分享", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (callback != null)
						{
							// Passes a null platform and an empty result map, unlike ShareSDK,
							// which reports the platform the user shared to.
							callback.onComplete(null, Platform.ACTION_SHARE, new HashMap<String, Object>());
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (callback != null)
						{
							callback.onCancel(null, Platform.ACTION_SHARE);
						}
					}
				})
				.show();
	}
}
