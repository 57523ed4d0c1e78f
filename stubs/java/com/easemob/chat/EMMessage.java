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

	public void setReceipt(String to)
	{
		this.to = to;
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

	String getTo()
	{
		return to;
	}
}
