/*
 * Helper methods shared across the app. Login state lives in three places: the serialized UserInfo
 * in userInfo.dat under the files dir, the isLogin and userId keys in the app config, and the
 * Easemob IM session. createUserAndLoginIM writes all three; outLogin clears the first two and the
 * in-memory user. Other methods read loosely typed maps, load images through one shared
 * DisplayImageOptions, build the clinic image strip and the rating view, and list IM conversations
 * whose peers are looked up in the application's IM user map.
 */
package com.quaterel.cliniconcloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.custom.OneKeyShareCallback;
import com.quaterel.cliniconcloud.easemob.chatui.activity.ChatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtil
{
	private static final String TAG = "CommonUtil";
	/** 本地保存的登录用户 */
	private static final String USER_FILE = "userInfo.dat";
	/** 本地保存的启动广告图 */
	private static final String ADVERT_FILE = "advert.png";

	/**
	 * One options set serves every image load here. It shows the default placeholder while
	 * loading, for an empty URL and on failure, caches in memory and on disk, and applies EXIF
	 * orientation.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_def_load)
			.showImageForEmptyUri(R.drawable.ic_def_load)
			.showImageOnFail(R.drawable.ic_def_load)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	/** 服务端返回 status 200 为成功 */
	public static boolean checkStatus(JSONObject response)
	{
		// A missing status field reads as 0 through optInt, so it fails like any other non-OK
		// code.
		return response != null && response.optInt("status") == ErrorCode.OK;
	}

	/**
	 * 由登录返回的 data 生成用户并保存到本地，记下登录状态和用户 id，再登录环信。
	 */
	public static UserInfo createUserAndLoginIM(Context context, JSONObject response)
	{
		// Order matters here. The user file and the config are written before the IM login starts.
		// currentUserNick is set first because the success callback reads it later. The method
		// returns without waiting for the IM result.
		UserInfo user = new UserInfo(response.optJSONObject("data"));
		saveUser(context, user);
		MyApplication.getmAppConfig().saveBoolean("isLogin", true);
		MyApplication.getmAppConfig().saveLong("userId", user.getId());
		MyApplication.currentUserNick = user.getNickName();
		EMChatManager.getInstance().login(user.getEmName(), user.getEmPass(), new EMCallBack()
		{
			@Override
			public void onSuccess()
			{
				// The nickname is trimmed before it is sent to the IM server; a failed update is
				// only logged.
				if (!EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick.trim()))
				{
					LogUtil.e(TAG, "update current user nick fail");
				}
			}

			@Override
			public void onError(int code, String message)
			{
				LogUtil.e(TAG, "IM登陆失败 " + code + " " + message);
			}

			@Override
			public void onProgress(int progress, String status)
			{
			}
		});
		return user;
	}

	/** 读取本地保存的用户，没有时返回 null */
	public static Object loadUserData(Context context)
	{
		File file = new File(context.getFilesDir(), USER_FILE);
		if (!file.exists())
		{
			return null;
		}
		try
		{
			// Any read error, including a corrupt or incompatible file, is printed and yields
			// null. The finally block closes the stream on both paths. Callers cast the result.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try
			{
				return in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** 重新保存当前用户 */
	public static void refreshUser(Context context)
	{
		// When no user is set, this deletes the saved file through saveUser's null branch.
		saveUser(context, MyApplication.getApplication().getUserInfo());
	}

	private static void saveUser(Context context, UserInfo user)
	{
		File file = new File(context.getFilesDir(), USER_FILE);
		if (user == null)
		{
			file.delete();
			return;
		}
		try
		{
			// Replaces the file's whole content with the new object.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try
			{
				out.writeObject(user);
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** 退出登录：清除登录状态和本地用户 */
	public static void outLogin(Context context)
	{
		MyApplication.getmAppConfig().saveBoolean("isLogin", false);
		// The config keeps -1 here, whereas getUserId reads the in-memory user and returns 0 once
		// that user is null.
		MyApplication.getmAppConfig().saveLong("userId", -1);
		MyApplication.getApplication().setUserInfo(null);
		saveUser(context, null);
		// Sent only after all state is cleared, so any receiver that reads it sees the logged-out
		// user.
		context.sendBroadcast(new Intent("BROADCAST_REFRESH_USER"));
	}

	/** 当前用户 id，未登录为 0 */
	public static long getUserId()
	{
		UserInfo user = MyApplication.getApplication().getUserInfo();
		return user == null ? 0 : user.getId();
	}

	public static void displayImage(String url, ImageView imageView)
	{
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener)
	{
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	/**
	 * Uses the same options as any other image.
	 */
	public static void displayHeadImage(String url, ImageView imageView)
	{
		displayImage(url, imageView);
	}

	/** 把所有 extras 读成可修改的 Map（值转成文字） */
	public static Map<String, String> getIntentData(Intent intent)
	{
		// Always returns a new map. No extras gives an empty map, a null value gives "", and an
		// int extra of 5 gives "5".
		Map<String, String> map = new HashMap<String, String>();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			for (String key : extras.keySet())
			{
				Object value = extras.get(key);
				map.put(key, value == null ? "" : String.valueOf(value));
			}
		}
		return map;
	}

	/** 每一项作为一个 String extra */
	public static void setData(Intent intent, Map<String, String> map)
	{
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			// Overwrites any extra already stored under the same key.
			intent.putExtra(entry.getKey(), entry.getValue());
		}
	}

	/** 缺少或为 null 时返回 "" */
	public static String getMapStringValue(Map<String, ?> map, String key)
	{
		Object value = map == null ? null : map.get(key);
		// JSONObject.NULL.equals is true for both Java null and JSON null, so a missing key and a
		// JSON null both give "". Anything else goes through String.valueOf, so 3 gives "3".
		return JSONObject.NULL.equals(value) ? "" : String.valueOf(value);
	}

	/** 缺少或无法解析时返回 0 */
	public static double getMapDoubleValue(Map<String, ?> map, String key)
	{
		Double value = number(map, key);
		return value == null ? 0 : value;
	}

	public static int getMapIntValue(Map<String, ?> map, String key)
	{
		Double value = number(map, key);
		// Truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
		return value == null ? 0 : value.intValue();
	}

	/** 缺少或无法解析时返回 null */
	public static Long getMapLongValue(Map<String, ?> map, String key)
	{
		Double value = number(map, key);
		return value == null ? null : Long.valueOf(value.longValue());
	}

	public static boolean getMapBooleanValue(Map<String, ?> map, String key)
	{
		Object value = map == null ? null : map.get(key);
		// A Boolean is returned as is. A number is true when its int part is non-zero, so 2 is
		// true and 0.5 is false. Otherwise only "true" in any case or "1" counts. A missing key
		// reads as "null", which is false.
		if (value instanceof Boolean)
		{
			return (Boolean) value;
		}
		if (value instanceof Number)
		{
			return ((Number) value).intValue() != 0;
		}
		return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
	}

	private static Double number(Map<String, ?> map, String key)
	{
		// Numbers pass straight through; anything else is parsed from its trimmed text, so " 12.5
		// " gives 12.5. A missing key has the text "null", which fails parsing and gives null.
		Object value = map == null ? null : map.get(key);
		if (value instanceof Number)
		{
			return ((Number) value).doubleValue();
		}
		try
		{
			return Double.valueOf(String.valueOf(value).trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** 星级（0–5，半星）显示为一个小 RatingBar，替换 starLayout 原有内容 */
	public static void initStar(ViewGroup starLayout, double star)
	{
		// Clearing first makes a repeated call replace the bar instead of adding a second one.
		starLayout.removeAllViews();
		RatingBar bar = new RatingBar(starLayout.getContext(), null, android.R.attr.ratingBarStyleSmall);
		bar.setNumStars(5);
		bar.setStepSize(0.5f);
		bar.setIsIndicator(true);
		bar.setFocusable(false);
		// NaN is shown as 0 stars; any other value is passed on as a float.
		bar.setRating(Double.isNaN(star) ? 0 : (float) star);
		starLayout.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** 诊所图片条：前 4 张图平分宽度，点击由 imgLayout 自己处理 */
	public static void initClinicInfoImg(ViewGroup imgLayout, List<String> urls)
	{
		imgLayout.removeAllViews();
		// 2dp on each side, so neighbouring images are 4dp apart.
		int margin = DensityUtil.dip2px(imgLayout.getContext(), 2);
		// Shows at most four images; a null or empty list leaves the layout empty.
		for (int i = 0; urls != null && i < urls.size() && i < 4; i++)
		{
			ImageView image = new ImageView(imgLayout.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A zero width with weight 1 shares the width equally among the images; these params
			// only take effect if imgLayout is a LinearLayout.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(margin, 0, margin, 0);
			imgLayout.addView(image, params);
			displayImage(urls.get(i), image);
		}
	}

	/** 打开与 emName 的环信聊天，profile 存入 getImUserMap() */
	public static void openIMActivity(Activity activity, String emName, Map<String, String> profile)
	{
		// Stored before the chat opens, so the chat list can show this peer's nickName. A second
		// call for the same emName replaces the earlier profile.
		MyApplication.getApplication().getImUserMap().put(emName, profile);
		Intent intent = new Intent(activity, ChatActivity.class);
		// The chat screen receives the IM name under the key "userId".
		intent.putExtra("userId", emName);
		activity.startActivity(intent);
	}

	/** 有消息的会话，最近的在前 */
	public static List<EMConversation> loadConversationsWithRecentChat()
	{
		List<EMConversation> list = new ArrayList<EMConversation>();
		// The map's values are copied first, so the loop walks a snapshot.
		for (EMConversation conversation : new ArrayList<EMConversation>(EMChatManager.getInstance().getAllConversations().values()))
		{
			// Empty conversations are dropped, so every conversation sorted below has at least one
			// message.
			if (conversation.getAllMessages().size() != 0)
			{
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>()
		{
			@Override
			public int compare(EMConversation a, EMConversation b)
			{
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts newest first: with a at 200 and b at 100 the result is -1, so a comes
				// first. Equal times keep their relative order because Collections.sort is stable.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		return list;
	}

	/** 所有会话对方的资料都已在 getImUserMap() 中 */
	public static boolean isInitImUser()
	{
		Map<String, Map<String, String>> users = MyApplication.getApplication().getImUserMap();
		for (EMConversation conversation : loadConversationsWithRecentChat())
		{
			String name = conversation.getUserName();
			// Empty names and "admin" never need a profile. With no conversations at all, the
			// result is true.
			if (!"".equals(name) && !"admin".equals(name) && !users.containsKey(name))
			{
				return false;
			}
		}
		return true;
	}

	/** 保存启动广告图 */
	public static void saveDrawableData(Context context, Bitmap bitmap)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), ADVERT_FILE));
			try
			{
				// PNG is lossless, so the quality value of 100 does not change the output. Each
				// call overwrites the file.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** 读取启动广告图，没有时返回 null */
	public static Drawable readDrawableData(Context context)
	{
		return Drawable.createFromPath(new File(context.getFilesDir(), ADVERT_FILE).getPath());
	}

	public static String getVersion(Context context)
	{
		try
		{
			// Reads versionName from the package info; an unknown package gives "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	/** 0 女，1 男 */
	public static String getSexName(int sex)
	{
		// Only 1 means man; any other value, such as 2 or -1, shows woman.
		return MyApplication.getApplication().getString(sex == 1 ? R.string.man : R.string.woman);
	}

	/** 一键分享，结果经 handler 返回（1000 完成，2000 取消，3000 失败） */
	public static void showShare(Activity activity, String title, String content, String url, String imageUrl, Handler handler)
	{
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		// The same url serves as the title link, the content link and the site link, and content
		// is used as both the text and the comment.
		oks.setTitleUrl(url);
		oks.setText(content);
		oks.setUrl(url);
		oks.setComment(content);
		oks.setSite(activity.getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setImageUrl(imageUrl);
		oks.setCallback(new OneKeyShareCallback(handler));
		oks.show(activity);
	}
}
