package com.torderia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class MyDateManager {

	/**
	 * 当前Unix时间（秒）
	 */
	public static String getTimeStamp() {
		return (System.currentTimeMillis() / 1000) + "";
	}

	/**
	 * 时长，格式 HH:mm:ss（小时可超过24）
	 */
	public static String secondToTime(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Unix时间（秒）的当天时刻，格式 HH:mm
	 */
	public static String secondToClockTime(int epochSeconds) {
		return secondToFormatTime(epochSeconds, "HH:mm");
	}

	public static String secondToFormatTime(int epochSeconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(epochSeconds * 1000L));
	}

	/**
	 * 今天的日期
	 */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
