/*
 * Reports whether an active network exists and gives its type name, both through
 * ConnectivityManager.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class SystemUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean checkNet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// getActiveNetworkInfo returns null when there is no default network, and the isConnected
		// check also rules out a network that is still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型，如 WIFI、MOBILE；无网络时为空串
	 */
	public static String GetNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		return info.getTypeName();
	}
}
