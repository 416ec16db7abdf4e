// Stand-in for Umeng push's UTrack (com.umeng.message), the message statistics: it sends nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static final UTrack instance = new UTrack();

	public static UTrack getInstance(Context context) {
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
	}

	public void trackMsgDismissed(UMessage msg) {
	}
}
