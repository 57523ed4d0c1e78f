/*
 * Holds the logged-in user built from the login response's data object. Text fields never hold
 * null or "null", because a JSON null or missing key becomes "" (or "0" for integral). Being
 * Serializable, an instance can be written to local storage and read back; changing fields risks
 * old copies failing to load unless serialVersionUID is handled.
 */
package com.quaterel.cliniconcloud.base;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 当前登录用户，由登录返回的 data 生成，序列化保存在本地
 */
public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String nickName;
	private String phone;
	private String headUrl;
	private String integral;
	private int sex;
	private String inviteCode;
	private String emName;
	private String emPass;

	public UserInfo(JSONObject data)
	{
		// optLong and optInt give 0 when the key is missing or not numeric.
		id = data.optLong("id");
		name = text(data, "name");
		nickName = text(data, "nickName");
		phone = text(data, "phone");
		headUrl = text(data, "headUrl");
		// Kept as a string; a JSON null or missing value becomes "0" so it can be shown as a
		// count.
		integral = data.isNull("integral") ? "0" : data.optString("integral");
		// The server key is "gender" while the field is named sex; a missing value reads as 0.
		sex = data.optInt("gender");
		inviteCode = text(data, "inviteCode");
		emName = text(data, "emName");
		emPass = text(data, "emPass");
	}

	/** A JSON null reads as "" rather than "null". */
	private static String text(JSONObject data, String key)
	{
		// isNull is also true when the key is absent, so {} and {"name":null} both give "".
		return data.isNull(key) ? "" : data.optString(key);
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getHeadUrl()
	{
		return headUrl;
	}

	public void setHeadUrl(String headUrl)
	{
		this.headUrl = headUrl;
	}

	public String getIntegral()
	{
		return integral;
	}

	public void setIntegral(String integral)
	{
		this.integral = integral;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public String getInviteCode()
	{
		return inviteCode;
	}

	public String getEmName()
	{
		return emName;
	}

	public String getEmPass()
	{
		return emPass;
	}
}
