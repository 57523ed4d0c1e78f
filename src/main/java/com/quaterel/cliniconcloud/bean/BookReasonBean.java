package com.quaterel.cliniconcloud.bean;

/**
 * 就诊原因，选择器显示 toString()。id 不保留：预约提交的是所选文字
 */
public class BookReasonBean
{
	private String content;

	/**
	 * The text comes first and the id second, the reverse of BookInsuranceBean's (id, name) order.
	 */
	public BookReasonBean(String content, String id)
	{
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}

	@Override
	public String toString()
	{
		return content;
	}
}
