/*
 * Date helpers that use Locale.CHINA and the default time zone. parse reads a string of 10 or more
 * digits as epoch milliseconds; otherwise it tries each of the patterns in turn and returns null
 * if none fits.
 */
package com.yy.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Tried longest first, because a shorter pattern would also accept the start of a longer text
	 * and drop its time.
	 */
	private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	public static String getNowDateFormat(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	/** 当前时间加减天数，格式 yyyy-MM-dd HH:mm */
	public static String getNowDate(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		// A negative offset goes back that many days.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
	}

	/** 把时间(毫秒数或日期文字)转成指定格式，无法识别时原样返回 */
	public static String getDateFormat(String time, String format) {
		Date date = parse(time);
		// Text that cannot be read is returned unchanged, and null stays null.
		return date == null ? time : new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/** 距离lastTime是否还在interval分钟之内 */
	public static boolean isTimeMatch(String lastTime, int interval) {
		Date date = parse(lastTime);
		// interval is in minutes: 5 gives 300000 ms. A time in the future gives a negative
		// difference and counts as a match.
		return date != null && System.currentTimeMillis() - date.getTime() < interval * 60000L;
	}

	private static Date parse(String time) {
		if (time == null || time.length() == 0) {
			return null;
		}
		// Read as milliseconds, not seconds, even for a 10-digit value.
		if (time.matches("\\d{10,}")) {
			return new Date(Long.parseLong(time));
		}
		for (String pattern : PATTERNS) {
			try {
				// The first pattern that parses wins; a ParseException moves on to the next one.
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}
}
