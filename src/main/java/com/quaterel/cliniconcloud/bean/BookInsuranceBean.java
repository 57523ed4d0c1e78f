package com.quaterel.cliniconcloud.bean;

/**
 * 保险，选择器显示 toString()
 */
public class BookInsuranceBean
{
	private String id;
	private String name;

	public BookInsuranceBean(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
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
