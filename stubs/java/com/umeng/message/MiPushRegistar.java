// Stand-in for Umeng push's MiPushRegistar (com.umeng.message), the extra registration on one
// maker's phones: this device is none of them.
package com.umeng.message;

import android.content.Context;

public class MiPushRegistar {

	public static boolean checkDevice(Context context) {
		return false;
	}

	/**
	 * Does nothing here, unlike the Umeng SDK, which registers with the maker's push service.
	 */
	public static void register(Context context, String appId, String appKey) {
	}
}
