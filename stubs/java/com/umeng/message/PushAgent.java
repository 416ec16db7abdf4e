// Stand-in for Umeng push's PushAgent (com.umeng.message), which no registry serves. It registers
// nothing with any server: it keeps the handler that the app sets, and hands it a message only when
// a caller (a test) delivers one with deliver().
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

	private static PushAgent instance;
	private final Context context;
	private UmengMessageHandler messageHandler;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	/**
	 * Does nothing, whereas the Umeng SDK's enable() starts registering the device for push.
	 */
	public void enable() {
	}

	public void setDebugMode(boolean debug) {
	}

	public String getRegistrationId() {
		return UmengRegistrar.getRegistrationId(context);
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	/** Hands a received message to the handler: a custom message or a notification. */
	public void deliver(UMessage msg) {
		if (messageHandler == null) {
			return;
		}
		if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
			messageHandler.dealWithCustomMessage(context, msg);
		} else {
			messageHandler.dealWithNotificationMessage(context, msg);
		}
	}
}
