/*
 * Wraps one SharedPreferences file, opened by name in private mode. Typed getters fall back to a
 * caller default, and each setter writes a single key.
 */
package com.zaltator.secondary.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharePrefHelper {
	private SharedPreferences mSharedPref;
	private String mSharePrefName;

	/**
	 * @param spName
	 *            SharedPreferncs的文件名
	 * @param context
	 *            Context对象
	 */
	public SharePrefHelper(String spName, Context context) {
		mSharePrefName = spName;
		mSharedPref = context.getSharedPreferences(mSharePrefName, Context.MODE_PRIVATE);
	}

	public String getStrVal(String key) {
		// Missing keys give null.
		return getStrVal(key, null);
	}

	public String getStrVal(String key, String defaultValue) {
		return mSharedPref.getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return mSharedPref.getInt(key, defaultValue);
	}

	public float getFloat(String key, float defaultValue) {
		return mSharedPref.getFloat(key, defaultValue);
	}

	/**
	 * The Long default is unboxed to long, so it must not be null.
	 */
	public Long getLong(String key, Long defaultValue) {
		return mSharedPref.getLong(key, defaultValue);
	}

	public boolean getBoolean(String key) {
		// Missing keys read as false.
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultBol) {
		return mSharedPref.getBoolean(key, defaultBol);
	}

	public void putStr(String key, String value) {
		// commit() writes synchronously on the calling thread, and each put opens its own editor,
		// so storing several keys means several separate writes.
		mSharedPref.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		mSharedPref.edit().putInt(key, value).commit();
	}

	public void putFloat(String key, float value) {
		mSharedPref.edit().putFloat(key, value).commit();
	}

	public void putLong(String key, long value) {
		mSharedPref.edit().putLong(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		mSharedPref.edit().putBoolean(key, value).commit();
	}

	public void remove(String keyName) {
		mSharedPref.edit().remove(keyName).commit();
	}

	public Map<String, ?> getAll() {
		// Returns every stored key with its value.
		return mSharedPref.getAll();
	}
}
