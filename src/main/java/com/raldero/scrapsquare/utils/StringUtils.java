/*
 * Formats server timestamps as relative time and checks the format of mobile numbers.
 */
package com.raldero.scrapsquare.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 把服务器时间（yyyy-MM-dd HH:mm:ss）显示为“刚刚”“N分钟前”“N小时前”“N天前”，更早的显示日期
	 */
	public static String flushTime(String cTime) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(cTime);
		} catch (ParseException e) {
			return cTime;
		}
		// Counts whole minutes elapsed. Example: 90 minutes gives 90 / 60 = 1 hour, and 2880
		// minutes gives 2 days. A time in the future gives a negative count and shows as just now.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000L;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// At 30 days or more, only the date part before the space is shown.
		return cTime.split(" ")[0];
	}

	/**
	 * 是否是手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Matches the whole string: 11 digits, a 1 followed by a digit from 3 to 9.
		return mobiles.matches("1[3-9]\\d{9}");
	}
}
