/*
 * Supplies the recent-chat conversation list to a paging list view and, along the way, fills the
 * application-wide IM user map with display details for the people in those conversations. Both
 * refresh and loadMore go through loading. loading reads the local conversations and posts their
 * user names to the user-info endpoint on the calling thread. It copies each returned profile into
 * the shared map and then returns the local list unchanged. The request is made only when there is
 * at least one conversation and CommonUtil.isInitImUser() is false.
 */
package com.quaterel.cliniconcloud.easemob.chatui.adapter;

import com.easemob.chat.EMConversation;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.shizhefei.mvc.IDataSource;
import com.quaterel.cliniconcloud.activity.user.ChatListActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.custom.ServerException;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListDataSource implements IDataSource<List<EMConversation>> {
	
	/**
	 * Last page that loaded without an exception; loadMore asks for the one after it.
	 */
	private int page = 1;
	private int maxPage = 10;
	
	Exception exception = null;
	
	RequestParams params = new MyRequestParams();
	
	ChatListActivity mActivity;
	
	public ChatListDataSource(ChatListActivity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public List<EMConversation> refresh() throws Exception {
		return loading(1);
	}

	@Override
	public List<EMConversation> loadMore() throws Exception {
		return loading(page + 1);
	}
	
	private List<EMConversation> loading(int page) throws Exception {
		exception = null;
		List<EMConversation> list = CommonUtil.loadConversationsWithRecentChat();
		if (list != null && list.size() > 0 && !CommonUtil.isInitImUser()) {
			StringBuffer sb = new StringBuffer();
			// Builds a comma-joined list of names, skipping empty names and "admin"; for example,
			// names a, admin and b give "a,b," before the trailing comma is cut.
			for (int i = 0; i < list.size(); i++) {
				EMConversation obj = list.get(i);
				if (!"".equals(obj.getUserName()) && !"admin".equals(obj.getUserName())) {
					sb.append(obj.getUserName() + ",");
				}
			}
			// The trailing comma is dropped only when at least one name was appended, so a list
			// with every name skipped sends an empty value instead of calling substring(0, -1).
			params.put("serviceEmNames", sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
			// SyncHttpClient runs the request and its callbacks on the current thread before post
			// returns, which is why the exception field can be checked right after the call.
			SyncHttpClient httpClient = new SyncHttpClient();
			httpClient.setTimeout(15000);
			httpClient.post(API.getInstance().URL_SYSTEM_USER_INFO, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (!CommonUtil.checkStatus(response)) {
						exception = new ServerException(response.optString("msg"));
					} else if (CommonUtil.checkStatus(response)) {
						if (response.optJSONObject("data") != null) {
							JSONObject dataObj = response.optJSONObject("data");
							// Each key under data is a user name; its profile is flattened into a
							// string map and stored under that name in the shared IM user map,
							// replacing any earlier entry.
							Iterator<String> it = dataObj.keys();
							while (it.hasNext()) {
								String key = it.next();
								JSONObject obj = dataObj.optJSONObject(key);
								Map<String, String> map = new HashMap<String, String>();
								map.put("nickName", obj.optString("nickName"));
								map.put("headUrl", obj.optString("emHeadUrl"));
								JSONObject clinicObj = obj.optJSONObject("institutionsApiVo");
								// Clinic name, id and star rating are added only when the profile
								// carries institutionsApiVo.
								if (clinicObj != null) {
									map.put("clinicName", clinicObj.optString("institutionsName"));
									map.put("clinicId", clinicObj.optString("id"));
									map.put("commentStar", clinicObj.optString("commentStar"));
								}
								MyApplication.getApplication().getImUserMap().put(key, map);
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Each failure variant wraps the cause so that loading can rethrow it once
					// post returns.
					exception = new Exception(throwable);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					exception = new Exception(throwable);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					exception = new Exception(throwable);
				}
			});
			// Throwing here skips the page update below, so a failed load leaves the page counter
			// unchanged.
			if (exception != null) {
				throw exception;
			}
		}
		this.page = page;
		return list;
	}

	@Override
	public boolean hasMore() {
		return false;
	}
}
