// Stand-in for Umeng push's message entity (com.umeng.message.entity.UMessage): the fields the
// app reads.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

	public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
	public static final String DISPLAY_TYPE_CUSTOM = "custom";

	public String display_type = DISPLAY_TYPE_NOTIFICATION;
	public String custom;
	public Map<String, String> extra;
}
