/*
 * Turns epoch-millisecond times into display strings and parses date strings back, building a new
 * SimpleDateFormat on every call, in the device's default zone and locale. The relative formatters
 * work out local midnight of today and choose a today, yesterday or day-before label from the
 * signed distance to it; any other time gets a full date. The string helpers cut fixed character
 * ranges out of "yyyy-MM-dd HH:mm:ss"-shaped text. Parsers other than getFormatToLong return time
 * 0 on failure instead of throwing.
 */
package com.quaterel.cliniconcloud.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * Zeroes the time fields of a Time set to now, which gives local midnight of the current day;
	 * the relative formatters below repeat these steps inline.
	 */
	public static long getMillisToday() {
		Time t = new Time();
		t.setToNow();
		t.hour = 0;
		t.minute = 0;
		t.second = 0;

		return t.toMillis(false);
	}

	public static String getTimeAndDate(Context context,
			long currentTimeMillis, long date) {
		String dateStr;
		// This window is measured from the passed currentTimeMillis, not from midnight: only a
		// date in the 24 hours after it gets the today label and the locale time format. Past or
		// equal times fall back to "yyyy-MM-dd HH:mm".
		if (date - currentTimeMillis > 0 && date - currentTimeMillis < DateUtils.DAY_IN_MILLIS) {
			dateStr = "今天 "
					+ DateFormat.getTimeFormat(context)
							.format(Long.valueOf(date));
		} else {
			dateStr = getFormatDate2(date);
		}
		return dateStr;
	}

	public static String getTime2Date(long times) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(times));
	}

	/**
	 * An offset from midnight in (0, 1 day) counts as today, in (-1 day, 0) as yesterday, and in
	 * (-2 days, -1 day) as the day before. For example, midnight minus 3 hours is yesterday. The
	 * ranges are open, so an offset of exactly 0 or exactly minus one day falls back to the full
	 * format. isShowDateTime picks a fixed HH:mm:ss pattern; otherwise the context's locale time
	 * and date formats are used.
	 */
	public static String getFormatTimeAndDate(Context context, long date,
			boolean isShowDateTime) {
		Time t = new Time();
		t.setToNow();
		t.hour = 0;
		t.minute = 0;
		t.second = 0;
		long todayStart = t.toMillis(false);
		String dateStr;
		if (isShowDateTime) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			dateStr = sdf.format(Long.valueOf(date));
			if (date - todayStart > 0
					&& date - todayStart < DateUtils.DAY_IN_MILLIS) {
				dateStr = "今天 " + dateStr;
			} else if (date - todayStart < 0
					&& Math.abs(date - todayStart) < DateUtils.DAY_IN_MILLIS) {
				dateStr = "昨天 " + dateStr;
			} else if (date - todayStart < 0
					&& Math.abs(date - todayStart) > DateUtils.DAY_IN_MILLIS
					&& Math.abs(date - todayStart) < DateUtils.DAY_IN_MILLIS * 2) {
				dateStr = "前天 " + dateStr;
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dateStr = sdf.format(new Date(date));
			}
		} else {
			if (date - todayStart > 0
					&& date - todayStart < DateUtils.DAY_IN_MILLIS) {
				dateStr = "今天 "
						+ DateFormat.getTimeFormat(context).format(
								Long.valueOf(date));
			} else if (date - todayStart < 0
					&& Math.abs(date - todayStart) < DateUtils.DAY_IN_MILLIS) {
				dateStr = "昨天 "
						+ DateFormat.getTimeFormat(context).format(
								Long.valueOf(date));
			} else if (date - todayStart < 0
					&& Math.abs(date - todayStart) > DateUtils.DAY_IN_MILLIS
					&& Math.abs(date - todayStart) < DateUtils.DAY_IN_MILLIS * 2) {
				dateStr = "前天 "
						+ DateFormat.getTimeFormat(context).format(
								Long.valueOf(date));
			} else {
				dateStr = DateFormat.getDateFormat(context).format(
						Long.valueOf(date));
			}
		}
		return dateStr;
	}

	/**
	 * Uses the same ranges with HH:mm after the label. For example, an offset of -30 hours lies
	 * between one and two days and gets the day-before label.
	 */
	public static String getFormatDate(long date) {
		Time t = new Time();
		t.setToNow();
		t.hour = 0;
		t.minute = 0;
		t.second = 0;
		long todayStart = t.toMillis(false);
		String dateStr;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		Date date2 = new Date(date);
		if (date - todayStart > 0 && date - todayStart < DateUtils.DAY_IN_MILLIS) {
			dateStr = "今天 " + sdf1.format(date2);
		} else if (date - todayStart < 0
				&& Math.abs(date - todayStart) < DateUtils.DAY_IN_MILLIS) {
			dateStr = "昨天 " + sdf1.format(date2);
		} else if (date - todayStart < 0
				&& Math.abs(date - todayStart) > DateUtils.DAY_IN_MILLIS
				&& Math.abs(date - todayStart) < DateUtils.DAY_IN_MILLIS * 2) {
			dateStr = "前天 " + sdf1.format(date2);
		} else {
			dateStr = sdf.format(date2);
		}
		return dateStr;
	}


	public static String getFormatTime(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(new Date(date));
	}

	public static String getFormatDate2YMDHMS(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日   HH时mm分ss秒").format(new Date(time));
	}

	public static String getFormatDate2YMDHMS1(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
	}

	public static String getFormatDate2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public static String getFormatDate3(long time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	public static String getFormatDate4(long time) {
		return new SimpleDateFormat("yy/MM/dd HH:mm").format(new Date(time));
	}

	public static String getFormatDate5(String date) {
		// Keeps the yyyy-MM-dd head of a longer timestamp; strings of ten characters or fewer come
		// back unchanged.
		return date.length() > 10 ? date.substring(0, 10) : date;
	}

	public static String getFormatDate6(String date) {
		return date.length() > 10 ? date.substring(0, 10) : date;
	}

	public static String getFormatDate7(String date) {
		// In "yyyy-MM-dd HH:mm:ss" text, characters 11 to 15 hold HH:mm; strings shorter than 16
		// characters are returned whole.
		return date.length() >= 16 ? date.substring(11, 16) : date;
	}

	public static String getFormatDate8(String dateStr) {

		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		String currentYear = yearFormat.format(new Date());
		// Subtracts the string's leading four-digit year from the current year and ignores month
		// and day, so a prefix 40 below the current year gives "40". Strings of four characters or
		// fewer give "0", and a non-numeric prefix throws NumberFormatException.
		return dateStr.length() > 4 ? (Integer.parseInt(currentYear) - Integer
				.parseInt(dateStr.substring(0, 4))) + "" : "0";
	}

	public static long getFormatToLong(String str) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		// A string that does not fit the pattern raises ParseException to the caller.
		return sdf.parse(str).getTime();
	}

	public static String getFormatToDate(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millionSeconds = 0;
		try {
			// On a parse failure millionSeconds stays 0, so the epoch instant is formatted
			// instead.
			millionSeconds = sdf.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return getFormatDate4(millionSeconds);
	}

	public static String getFormatToDate1(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long millionSeconds = 0;
		try {
			millionSeconds = sdf.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return getFormatDate2YMDHMS1(millionSeconds);
	}

	public static long getFormatToDate(String str, String reg) {
		SimpleDateFormat sdf = new SimpleDateFormat(reg);
		long millionSeconds = 0;
		try {
			// reg is a SimpleDateFormat pattern; on failure this returns 0, the same value the
			// epoch itself parses to.
			millionSeconds = sdf.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	// Comma-separated fields: [1] minute, [2] hour, [3] day, [4] month, [5] two-digit year, [6] flag
	public static String getPrivateDate(String str) {
		Calendar mDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		String[] strs = str.split(",");

		// strs[0] is never read. The year gets 2000 added, so a field of 7 becomes 2007, and the
		// month is made zero-based for Calendar.
		mDate.set(Calendar.YEAR, Integer.parseInt(strs[5]) + 2000);
		mDate.set(Calendar.MONTH, Integer.parseInt(strs[4]) - 1);
		mDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strs[3]));
		mDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strs[2]));
		mDate.set(Calendar.MINUTE, Integer.parseInt(strs[1]));
		mDate.set(Calendar.SECOND, 0);

		// The result has 14 characters in the form "yy/MM/dd HH:mm", so substring(9) keeps only
		// HH:mm.
		String date = DateUtil.getFormatDate4(mDate.getTimeInMillis());
		// A day of 0 with flag 0 yields just the time, flag 0 with any other day yields the full
		// text, and any other flag yields an empty string.
		if (("0".equals(strs[3])) && ("0".equals(strs[6]))) {
			date = date.substring(9);
		} else if (!("0".equals(strs[3])) && "0".equals(strs[6])) {
		} else {
			date = "";
		}
		return date;
	}

	public static String getWeekOfDate(String str, String reg) {

		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getFormatToDate(str, reg));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weekDays
		// directly; an unparseable str gives the weekday of time 0.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}

	public static boolean checkMyDate(String date1, String date2) {
		// Only the part before the first space is compared, field by field as integers, so "1" and
		// "01" count as equal. Fewer than three dash-separated numeric fields throws.
		String s = date1.split(" ")[0];
		String s1 = date2.split(" ")[0];
		String[] da1 = s.split("-");
		String[] da2 = s1.split("-");
		for (int i = 0; i < 3; i++) {
			if (!(Integer.parseInt(da1[i]) == Integer.parseInt(da2[i]))) {
				return false;

			}
		}
		return true;
	}

	public static void main(String[] args) {

		System.out.println(checkMyDate("2015-1-1", "2015-01-01"));
	}
}
