/*
 * Holds the process-wide state and starts the third-party SDKs. onCreate stores the single
 * instance and an AppConfig in static fields, then initialises image loading, maps, push, sharing
 * and chat. Screens reach the shared state through getApplication: the logged-in user, the device
 * location, the search location, the international flag, the clinic search results and the chat
 * profile map.
 */
package com.quaterel.cliniconcloud.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaterel.cliniconcloud.custom.MyPoi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyApplication extends Application
{
	/**
	 * Set in onCreate; getApplication and getmAppConfig return null before the application has
	 * been created.
	 */
	private static MyApplication instance;
	private static AppConfig mAppConfig;

	/** 环信当前用户昵称 */
	public static String currentUserNick = "";
	/** 选择地址后置为 true，首页据此刷新地址 */
	public static boolean isRefreshAddress = false;

	private UserInfo userInfo;
	/** 设备当前位置，未定位时没有坐标 */
	private MyPoi myPoi = new MyPoi("", "");
	private MyPoi searchPoi;
	private boolean isInternational = false;
	private List<Map<String, Object>> clinicSearchList = new ArrayList<Map<String, Object>>();
	private Map<String, Thread> taskMap = new HashMap<String, Thread>();
	/**
	 * A concurrent map, so chat profiles can be added from one thread while screens such as
	 * ChatActivity read them on another.
	 */
	private Map<String, Map<String, String>> imUserMap = new ConcurrentHashMap<String, Map<String, String>>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		mAppConfig = new AppConfig(this);
		// Image loading must be set up before any row calls the display helpers, which is why it
		// happens here at process start.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SDKInitializer.initialize(this);
		JPushInterface.init(this);
		ShareSDK.initSDK(this);
		EMChat.getInstance().init(this);
	}

	public static MyApplication getApplication()
	{
		return instance;
	}

	public static AppConfig getmAppConfig()
	{
		return mAppConfig;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public MyPoi getMyPoi()
	{
		return myPoi;
	}

	public void setMyPoi(MyPoi myPoi)
	{
		this.myPoi = myPoi;
	}

	public MyPoi getSearchPoi()
	{
		return searchPoi;
	}

	public void setSearchPoi(MyPoi searchPoi)
	{
		this.searchPoi = searchPoi;
	}

	public boolean isInternational()
	{
		return isInternational;
	}

	public void setIsInternational(boolean isInternational)
	{
		this.isInternational = isInternational;
	}

	/** 预约日期默认今天 */
	public String getSearchDate()
	{
		// A new formatter on each call, using the device's default time zone, so the value moves
		// to the next day after midnight.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public List<Map<String, Object>> getClinicSearchList()
	{
		return clinicSearchList;
	}

	public void setClinicSearchList(List<Map<String, Object>> clinicSearchList)
	{
		this.clinicSearchList = clinicSearchList;
	}

	public Map<String, Thread> getTaskMap()
	{
		return taskMap;
	}

	/** 环信用户名 → {nickName, headUrl, clinicName, clinicId, commentStar} */
	public Map<String, Map<String, String>> getImUserMap()
	{
		return imUserMap;
	}

	/** 环信账号由 EMChatManager 自己保存，这里不需要 */
	public void setUserName(String userName)
	{
	}

	/**
	 * Does nothing, like setUserName; the account is left to EMChatManager.
	 */
	public void setPassword(String password)
	{
	}

	/** 退出环信登录 */
	public void logout(EMCallBack callBack)
	{
		// The callback gets onSuccess right after logout returns, on the caller's thread; onError
		// is never called from here.
		EMChatManager.getInstance().logout();
		if (callBack != null)
		{
			callBack.onSuccess();
		}
	}
}
