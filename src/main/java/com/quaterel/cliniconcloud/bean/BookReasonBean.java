package com.quaterel.cliniconcloud.bean;

/**
 * 就诊原因，选择器显示 toString()
 */
public class BookReasonBean
{
	private String content;
	private String id;

	public BookReasonBean(String content, String id)
	{
		this.content = content;
		this.id = id;
	}

	public String getContent()
	{
		return content;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public String toString()
	{
		return content;
	}
}
