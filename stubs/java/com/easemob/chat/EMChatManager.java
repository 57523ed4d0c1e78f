// Stand-in for the EaseMob SDK's EMChatManager: login and conversations kept in memory, per logged-in user; no chat server.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager
{
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, Hashtable<String, EMConversation>> store = new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;

	public static EMChatManager getInstance()
	{
		return INSTANCE;
	}

	/** Succeeds when user and password are non-empty; the callback runs on a worker thread. */
	public void login(final String user, final String pwd, final EMCallBack callback)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty())
				{
					callback.onError(-1, "用户名或密码为空");
					return;
				}
				synchronized (EMChatManager.this)
				{
					currentUser = user;
				}
				callback.onSuccess();
			}
		}).start();
	}

	public synchronized void logout()
	{
		currentUser = null;
	}

	/** Null when nobody is logged in. */
	public synchronized String getCurrentUser()
	{
		return currentUser;
	}

	/** No chat server keeps nicknames: true when someone is logged in. */
	public synchronized boolean updateCurrentUserNick(String nick)
	{
		return currentUser != null;
	}

	/** The logged-in user's conversations by user name (live table). */
	public synchronized Hashtable<String, EMConversation> getAllConversations()
	{
		String key = currentUser == null ? "" : currentUser;
		Hashtable<String, EMConversation> t = store.get(key);
		if (t == null)
		{
			t = new Hashtable<String, EMConversation>();
			store.put(key, t);
		}
		return t;
	}

	/** The conversation with this user, created empty when there is none. */
	public synchronized EMConversation getConversation(String username)
	{
		Hashtable<String, EMConversation> t = getAllConversations();
		EMConversation c = t.get(username);
		if (c == null)
		{
			c = new EMConversation(username);
			t.put(username, c);
		}
		return c;
	}

	/**
	 * Adds the message to the conversation with its receiver (before returning), then calls
	 * onSuccess on a worker thread; onError when nobody is logged in or there is no receiver.
	 */
	public void sendMessage(EMMessage message, final EMCallBack callback)
	{
		final boolean sent;
		synchronized (this)
		{
			sent = currentUser != null && message.getTo() != null && !message.getTo().isEmpty();
			if (sent)
			{
				getConversation(message.getTo()).addMessage(message);
			}
		}
		if (callback != null)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if (sent)
					{
						callback.onSuccess();
					}
					else
					{
						callback.onError(-1, "未登录或没有接收方");
					}
				}
			}).start();
		}
	}
}
