/*
 * Stores the auto-location switch in the default SharedPreferences, reached through the
 * application context that SysApplication holds, which must be set first.
 */
package com.raldero.scrapsquare.utils;

import android.preference.PreferenceManager;

import com.raldero.scrapsquare.SysApplication;

/**
 * 设置项（自动定位开关）
 */
public class PreferenceUtils {

	private static final String AUTO_LOCATION = "AUTO_LOCATION";

	public static boolean isAutoLocation() {
		// Returns true until a value has been saved.
		return PreferenceManager.getDefaultSharedPreferences(SysApplication.applicationContext)
				.getBoolean(AUTO_LOCATION, true);
	}

	public static void saveAutoLocationState(boolean isAutoLocation) {
		// apply writes to disk in the background, but the new value can be read at once.
		PreferenceManager.getDefaultSharedPreferences(SysApplication.applicationContext).edit()
				.putBoolean(AUTO_LOCATION, isAutoLocation).apply();
	}
}
