/*
 * Reads and writes single values in one private preferences file, choosing the typed accessor from
 * the Java type of the value or of the default.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值数据（一个文件）
 */
public class SharedPreferenceUtils {

	public static final String FILE_NAME = "share_data";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据，按值的类型选择保存方法
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else {
			// Any type other than Boolean, Integer, Long or Float is cast to String, so other
			// types throw ClassCastException; a null value removes the key.
			editor.putString(key, (String) object);
		}
		// apply writes in the background, but get sees the new value at once.
		editor.apply();
	}

	/**
	 * 读取数据，返回与默认值同类型的值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);
		// The default's type picks the reader; if the key holds a value of another type, the
		// reader throws ClassCastException.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		}
		// A null default or an unsupported type returns null.
		return null;
	}

	/**
	 * 清除所有数据
	 */
	public static void clear(Context context) {
		getSp(context).edit().clear().apply();
	}
}
