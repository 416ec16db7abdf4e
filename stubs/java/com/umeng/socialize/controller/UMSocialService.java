// Stand-in for Umeng social's UMSocialService (com.umeng.socialize.controller), the share and
// third-party sign-in service, which no registry serves. It sends nothing anywhere: openShare records
// what was shared (getLastShare), and a sign-in completes at once with a uid that is made once per
// platform on this device and kept in the SharedPreferences file "umeng_socialize_stub"; the user info
// answers that uid as the openid.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	private static String[] lastShare;
	private final SocializeConfig config = new SocializeConfig();
	private String[] shareContent = new String[3];

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String title, String text, String url) {
		shareContent = new String[] { title, text, url };
	}

	/**
	 * Shows no share panel, unlike Umeng's; it only keeps the content in a static field.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		lastShare = shareContent;
	}

	/** The title, text and url of the last share opened, or null when none was. */
	public static String[] getLastShare() {
		return lastShare;
	}

	/**
	 * Calls back at once on the caller's thread and never with onError or onCancel, whereas
	 * Umeng's waits for the platform's sign-in.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", uid(context, platform));
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("openid", uid(context, platform));
		listener.onComplete(200, info);
	}

	private static String uid(Context context, SHARE_MEDIA platform) {
		SharedPreferences prefs = context.getSharedPreferences("umeng_socialize_stub", Context.MODE_PRIVATE);
		String uid = prefs.getString(platform.name(), null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(platform.name(), uid).commit();
		}
		return uid;
	}
}
