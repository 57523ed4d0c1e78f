package com.quaterel.cliniconcloud.utils;

public class ValidateUtil
{
	/** 手机号：1 开头的 11 位数字 */
	public static boolean checkMobileNumber(String mobile)
	{
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** 长度在 min 与 max 之间（含两端） */
	public static boolean checkLength(String str, int min, int max)
	{
		return str != null && str.length() >= min && str.length() <= max;
	}

	/** 状态值 1 为 true */
	public static boolean getBoolean(int value)
	{
		return value == 1;
	}
}
