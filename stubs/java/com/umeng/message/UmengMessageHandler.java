// Stand-in for Umeng push's UmengMessageHandler (com.umeng.message): the app overrides these
// methods; the defaults show nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/**
	 * Empty here; the Umeng default builds and shows a notification.
	 */
	public void dealWithNotificationMessage(Context context, UMessage msg) {
	}
}
