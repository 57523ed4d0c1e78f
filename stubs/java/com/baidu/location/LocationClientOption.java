// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption
{
	boolean openGps;
	String coorType;
	int scanSpan;
	int timeOut;
	boolean needAddress;

	public void setOpenGps(boolean openGps)
	{
		this.openGps = openGps;
	}

	public void setCoorType(String coorType)
	{
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan)
	{
		this.scanSpan = scanSpan;
	}

	public void setTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}

	public void setIsNeedAddress(boolean needAddress)
	{
		this.needAddress = needAddress;
	}
}
