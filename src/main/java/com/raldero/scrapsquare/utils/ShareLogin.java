/*
 * Keeps one shared social service controller and forwards share content to it; getInstance creates
 * the single instance on first use.
 */
package com.raldero.scrapsquare.utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享与第三方登录
 */
public class ShareLogin {
	public static UMSocialService mController = new UMSocialService();
	private static ShareLogin instance;

	private ShareLogin() {
	}

	public static ShareLogin getInstance(Activity activity) {
		if (instance == null) {
			instance = new ShareLogin();
		}
		return instance;
	}

	/** 设置分享的标题、内容和链接 */
	public void setShareContent(String title, String content, String url, Activity activity) {
		// Sets the content on the static controller, so it applies to every user of that
		// controller.
		mController.setShareContent(title, content, url);
	}
}
