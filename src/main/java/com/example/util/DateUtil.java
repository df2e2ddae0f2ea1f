package com.example.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: dates are "yyyy-MM-dd" strings, date-times "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {
	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	// 当前日期
	public static String getCurrentDate() {
		return new SimpleDateFormat(DATE, Locale.CHINA).format(new Date());
	}

	// 当前日期时间
	public static String getCurrentDatess() {
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
	}

	// date 七天前
	public static String getSevendate(String date) {
		return addDays(date, -7);
	}

	// date 三十天前
	public static String get30Date(String date) {
		return addDays(date, -30);
	}

	// date 的后一天
	public static String gettomerrow(String date) {
		return addDays(date, 1);
	}

	/**
	 * 两个日期共几天, both ends counted: the same day gives 1, an end before the start gives 0 or
	 * less. Unparsable input gives 0.
	 */
	public static long getDaySub(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.CHINA);
		try {
			long ms = format.parse(end).getTime() - format.parse(start).getTime();
			// 四舍五入抵消夏令时的一小时差
			return Math.round(ms / (24 * 60 * 60 * 1000.0)) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * sendTime 距 now 多久: 刚刚, N分钟前, N小时前, N天前; sendTime itself when either can't be parsed.
	 */
	public static String getTimeExpend(String sendTime, String now) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.CHINA);
		long minutes;
		try {
			minutes = (format.parse(now).getTime() - format.parse(sendTime).getTime()) / (60 * 1000);
		} catch (ParseException e) {
			return sendTime;
		}
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	private static String addDays(String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.CHINA);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
		c.add(Calendar.DAY_OF_MONTH, days);
		return format.format(c.getTime());
	}
}
