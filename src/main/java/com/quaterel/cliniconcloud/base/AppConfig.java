/*
 * Wraps the private SharedPreferences file "config" with typed getters and savers. Each getter
 * returns the caller's default when the key is absent, and each saver opens an editor, writes one
 * key and commits it.
 */
package com.quaterel.cliniconcloud.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置，保存在 SharedPreferences "config" 中
 */
public class AppConfig
{
	private SharedPreferences sp;

	public AppConfig(Context context)
	{
		// MODE_PRIVATE keeps the file readable only by this app. Every AppConfig built with any
		// context reads and writes the same "config" file.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return sp.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue)
	{
		return sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue)
	{
		return sp.getLong(key, defValue);
	}

	public String getString(String key, String defValue)
	{
		return sp.getString(key, defValue);
	}

	public void saveBoolean(String key, boolean value)
	{
		// commit writes before returning, so a value saved here can be read back at once, even by
		// another AppConfig instance.
		sp.edit().putBoolean(key, value).commit();
	}

	public void saveInt(String key, int value)
	{
		sp.edit().putInt(key, value).commit();
	}

	public void saveLong(String key, long value)
	{
		sp.edit().putLong(key, value).commit();
	}

	public void saveString(String key, String value)
	{
		sp.edit().putString(key, value).commit();
	}
}
