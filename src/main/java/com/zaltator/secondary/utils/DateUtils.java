/*
 * Static date helpers built on Calendar and SimpleDateFormat in the device's default time zone and
 * locale. String conversions go through formatStr2Long, which parses with a pattern and yields 0
 * for empty or unparsable input, and formatDate, which renders a millisecond time with a pattern.
 * Other methods give a Chinese weekday name, a day count from a time to today, a day-hour-minute
 * span between two second counts and an mm:ss clock string.
 */
package com.zaltator.secondary.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间的处理辅助类
 */

public class DateUtils {
	public static final String FORMAT_YMD_HMS_1 = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_YMD_HMS_2 = "yyyy-MM-dd-HH:mm:ss";
	public static final String FORMAT_YMD = "yyyy-MM-dd";
	private static final String FORMAT_YMD_POINT = "yyyy.MM.dd";

	public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
	public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 获取星期几 0 周日
	 * 
	 * @param timeStamp
	 * @return
	 */
	private static int getWeekNumber(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date(timeStamp);
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives 0..6 with
		// Sunday as 0.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static String getWeekStr(long timeStamp) {
		int weekNumber = getWeekNumber(timeStamp);
		// 6 falls through to the last branch, 周六.
		return weekNumber == 0 ? "周日" : weekNumber == 1 ? "周一"
				: weekNumber == 2 ? "周二" : weekNumber == 3 ? "周三"
						: weekNumber == 4 ? "周四" : weekNumber == 5 ? "周五" : "周六";
	}

	/**
	 * 获取两时间戳差多少天 不满一天算一天
	 * 
	 * @param oldTime
	 * @return 当天 = 0
	 */
	public static int getDaySpacing(long oldTime,Date currDate) {
		//干掉时分秒
		currDate.setSeconds(0);
		// Modifies the caller's Date.
		currDate.setMinutes(0);
		currDate.setHours(0);
		// 转毫秒比较
		long newTime = currDate.getTime() / 1000 * 1000;
		long spaceTime = newTime - oldTime;

		// Whole days from oldTime to midnight today; a leftover part day adds one when the span
		// isn't negative. Yesterday at 13:00 gives 0 days plus 11 hours, so 1; 30 hours before
		// midnight gives 2; earlier today gives a negative span, 0 days and no increment, so 0.
		int day1 = (int) (spaceTime / (24 * 3600 * 1000));

		long tmp = (int) (spaceTime % (24 * 3600 * 1000));
		// 大于等于当天
		if (day1 > -1 && tmp > 0) {
			day1++;
		}
		return day1;
	}

	public static int getDaySpacing(long oldTime) {
		return getDaySpacing(oldTime, new Date());
	}

	/**
	 * 时间格式化 比如 2015-12-10 11:11:11 -> 2015.12.10
	 * 
	 * @param str
	 * @param inputFormat
	 *            FORMAT_YMD_HMS_1
	 * @param outputFormat
	 *            FORMAT_YMD_POINT
	 * @return
	 */
	private static String formatDateStr(String str, String inputFormat,
			String outputFormat) {
		long dateLong = formatStr2Long(str, inputFormat);
		return formatDate(dateLong, outputFormat);
	}

	/**
	 * format format=formatDate(1380278400000L,"yyyy.MM.dd");
	 * 
	 * @param dateLong
	 * @param format
	 * @return
	 */
	public static String formatDate(long dateLong, String format) {
		Date d = new Date(dateLong);
		return formatDate(d, format);
	}

	/**
	 * format
	 * 
	 * @param
	 * @return
	 */
	private static String formatDate(Date date, String format) {
		// Each call builds its own formatter, so concurrent callers share no SimpleDateFormat
		// state.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * formatStr2Ms
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	private static long formatStr2Long(String date, String format) {
		long l = 0;
		try {
			// Empty input and parse failures both leave 0, so callers get the epoch instead of an
			// exception.
			if (!StringUtils.strEmpty(date)) {
				SimpleDateFormat formatter = new SimpleDateFormat(format);
				Date d = formatter.parse(date);
				l = d.getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return l;
	}

	/**
	 * 是否今天
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static boolean isToDay(long timeStamp) {
		boolean isToDay = false;
		// Treats timeStamp as seconds and multiplies by 1000; values of 1000 or less return false.
		// Comparing yyyy-MM-dd strings matches any time on the current local day.
		if (timeStamp > 1000) {
			Date date = new Date();
			String currentDay = formatDate(date, FORMAT_YMD);

			isToDay = currentDay.equals(formatDate(timeStamp * 1000, FORMAT_YMD));
		}
		return isToDay;
	}

	/**
	 * 获取时间差
	 * 
	 * @param older
	 * @param newer
	 * @return
	 */
	public static String getSpace2Time(long older, long newer) {
		// Both arguments are seconds, and older must be greater than newer, otherwise the result
		// is empty.
		long distanceTime = older - newer;
		if (distanceTime <= 0) {
			return "";
		}
		String timeStr ;
		int day = (int) (distanceTime/24/3600);
		int tmp = (int) (distanceTime % (24 * 3600));
		int hour = tmp / (3600);
		tmp = tmp % 3600;
		int minute = tmp/60;
		tmp = tmp%60;

		// Leftover seconds round the minutes up and carry: 3599 s is 59 min 59 s, rounds to 60
		// min, carries to 1 hour and prints 1小时0分钟.
		if(tmp>0){
			minute++;
		}
		if(minute==60){
			minute = 0;
			hour++;
		}
		if(hour==24){
			hour = 0;
			day++;
		}


		// Leading zero units are dropped but inner ones stay, as in 1天0小时5分钟.
		if (day > 0) {
			timeStr = day + "天" + hour + "小时" + minute + "分钟";
		} else if (hour > 0) {
			timeStr = hour + "小时" + minute + "分钟";
		} else {
			timeStr = minute + "分钟";
		}
		return timeStr;
	}

	/**
	 * 时间格式化
	 * 
	 * @param totalSecond
	 *            2* 60=2:00
	 * @return
	 */
	public static String getTimeCountFormat(int totalSecond) {
		String timeStr ;
		// Zero or negative gives 00:00; minutes aren't capped at 59, so 3725 s gives 62:05.
		if (totalSecond <= 0) {
			timeStr = "00:00";
		} else {
			int minute;
			int second;
			minute = totalSecond / 60;
			second = totalSecond % 60;

			String mMinuteStr;
			String mSecondStr;

			if (minute < 10) {
				mMinuteStr = "0" + minute;
			} else {
				mMinuteStr = minute + "";
			}
			if (second < 10) {
				mSecondStr = "0" + second;
			} else {
				mSecondStr = second + "";
			}
			timeStr = mMinuteStr + ":" + mSecondStr;
		}
		return timeStr;
	}

	/**
	 * 格式化时间 2015-12-10 11:11:11 -> 2015.12.10
	 * 
	 * @param time
	 * @return
	 */
	public static String getDatePointStr(String time) {
		return formatDateStr(time, FORMAT_YMD_HMS_1, FORMAT_YMD_POINT);
	}

	/**
	 * 格式化时间 2015-12-10 11:11:11 -> 2015-12-10
	 * 
	 * @param time
	 * @return
	 */
	public static String getDateHyphenStr(String time) {
		return formatDateStr(time, FORMAT_YMD_HMS_1, FORMAT_YMD);
	}

	/**
	 * 时间字符串转时间戳
	 * 
	 * @param dateStr
	 * @return
	 */
	public static long parseDateStr2Long(String dateStr) {
		return formatStr2Long(dateStr, FORMAT_YMD_HMS_1);
	}

	/**
	 * 创建时间 yyyy-MM-dd HH:mm
	 * 
	 * @param createTime
	 */
	public static String dealCreateTime(String createTime) {

		long longTimeMs = formatStr2Long(createTime, FORMAT_YMD_HMS_1);
		return formatDate(longTimeMs, yyyy_MM_dd_HH_mm);
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurFormatDateStr(boolean hasHead) {
		String curformatDate = null;
		// With hasHead a space separates date and time; without it a hyphen does.
		if (hasHead) {
			curformatDate = formatDate(new Date(), FORMAT_YMD_HMS_1);
		} else {
			curformatDate = formatDate(new Date(), FORMAT_YMD_HMS_2);
		}
		return curformatDate;
	}

	/**
	 * 获取当前时间字符串
	 * 
	 * @return
	 */
	public static String getCurTimeStr() {
		// Current time as yyyy-MM-dd HH:mm:ss, the same as getCurFormatDateStr(true).
		return formatDate(System.currentTimeMillis(), FORMAT_YMD_HMS_1);
	}

	/**
	 *
	 * @param timeStamp
	 * @return
	 */
	public static String getRwCommitStr(long timeStamp) {
		return formatDate(timeStamp, FORMAT_YMD_HMS_1);
	}

	public static long getRwCommitTimeStamp(String dateStr) {
		// Returns 0 for an empty or unparsable string.
		return formatStr2Long(dateStr, FORMAT_YMD_HMS_1);
	}

	/**
	 * yyyy-MM-dd HH:mm
	 * @param timeSrc
	 * @return
	 */
	public static String formateWorkDate(long timeSrc) {
		return formatDate(timeSrc, yyyy_MM_dd_HH_mm);
	}


}
