// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span and the address flag change what the stand-in reports.
package com.baidu.location;

public class LocationClientOption
{
	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean openGps)
	{
	}

	public void setCoorType(String coorType)
	{
	}

	public void setScanSpan(int scanSpan)
	{
		this.scanSpan = scanSpan;
	}

	public void setTimeOut(int timeOut)
	{
	}

	public void setIsNeedAddress(boolean needAddress)
	{
		this.needAddress = needAddress;
	}
}
