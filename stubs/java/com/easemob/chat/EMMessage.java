// Stand-in for the EaseMob SDK's EMMessage (text messages only).
package com.easemob.chat;

public class EMMessage
{
	public enum Type
	{
		TXT
	}

	private String from;
	private String to;
	private MessageBody body;
	private long msgTime = System.currentTimeMillis();
	boolean unread;

	private EMMessage()
	{
	}

	/** A message from the logged-in user; setReceipt names the receiver. */
	public static EMMessage createSendMessage(Type type)
	{
		EMMessage m = new EMMessage();
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/** An unread message to the logged-in user; setFrom names the sender. */
	public static EMMessage createReceiveMessage(Type type)
	{
		EMMessage m = new EMMessage();
		m.to = EMChatManager.getInstance().getCurrentUser();
		m.unread = true;
		return m;
	}

	public void setReceipt(String to)
	{
		this.to = to;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void addBody(MessageBody body)
	{
		this.body = body;
	}

	public MessageBody getBody()
	{
		return body;
	}

	public long getMsgTime()
	{
		return msgTime;
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}
}
