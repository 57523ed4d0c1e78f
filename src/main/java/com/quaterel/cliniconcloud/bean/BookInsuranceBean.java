/*
 * Holds an insurance option for a picker, which shows its name through toString.
 */
package com.quaterel.cliniconcloud.bean;

/**
 * 保险，选择器显示 toString()。id 不保留：预约提交的是所选文字
 */
public class BookInsuranceBean
{
	private String name;

	public BookInsuranceBean(String id, String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
