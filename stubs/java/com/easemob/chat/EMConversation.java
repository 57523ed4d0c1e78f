// Stand-in for the EaseMob SDK's EMConversation: the messages sent to one user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation
{
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}

	synchronized void addMessage(EMMessage message)
	{
		messages.add(message);
	}

	/** A copy, oldest first. */
	public synchronized List<EMMessage> getAllMessages()
	{
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage()
	{
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** 0: with no chat server nothing arrives, and the user's own messages are never unread. */
	public int getUnreadMsgCount()
	{
		return 0;
	}

	/** Nothing is unread (see getUnreadMsgCount). */
	public void markAllMessagesAsRead()
	{
	}
}
