/*
 * Wraps a Calendar and a Date that every constructor and mutator keep in step: each change goes
 * through the calendar and then refreshes date from calendar.getTime(). Static factories build
 * instances for midnight today, the next or previous midnight, and the current instant.
 * Comparisons can look at the calendar day only or at the exact instant. Parsing and formatting
 * pick a SimpleDateFormat pattern from DateTimeFormatType; the overloads without a Locale use the
 * default locale and count as display calls, so ListApplication.is24HourFormat can switch them to
 * 24-hour patterns, while the Locale overloads keep the 12-hour patterns.
 */
package com.solsazo.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTime {
	public enum DateTimeFormatType {
		LongDate,
		ShortDate,
		LongDateTime,
		StandardDate,
		MonthDate,
		MonthDayDate,
		LongDateNoYear,
		LongDateTimeWithT,
		DateTimeWithSlash,
		DateTimeFolderName};

	/**
	 * Field reads such as getYear go to calendar, while getDate, the exact comparisons and the
	 * formatters read date, so date must be refreshed after every calendar change.
	 */
	private Calendar calendar;
	private Date date;

	private static final String datetimeFormatString = "EEE, MMM dd, yyyy h:mm aa";
	private static final String datetimeFormatString24 = "EEE, MMM dd, yyyy H:mm";
	private static final String dateFormatString = "EEE, MMM dd, yyyy";
	private static final String shortDateFormatString = "MMM dd, yyyy";
	private static final String dateMonthFormatString = "MMMM yyyy";	
	private static final String dateMonthDayFormatString = "MMM dd";
	private static final String dateFormatNoYearString = "EEE, MMM dd";
	private static final String datetimeFormatStringWithT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String datetimeFormatStringForBackupFolderName = "yyyy-MM-dd-HH-mm-ss";
	/**
	 * Single-letter M, d, h and m accept one or two digits when parsing, and print without zero
	 * padding when formatting.
	 */
	private static final String datetimeFormatStringWithSlash = "M/d/yyyy h:m:ss aa";
	
	private static final String timeFormatString = "h:mmaa";
	private static final String twentyFourtimeFormatString = "HH:mm";

	public DateTime() {
		calendar = Calendar.getInstance();
		date = calendar.getTime();
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The caller's Date object is stored, not copied, so a later mutation of that object changes
	 * date without touching calendar.
	 */
	public DateTime(Date date) {
		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(date);
		this.date = date;
	}

	/**
	 * monthOfYear is 0-based as in Calendar.MONTH, and cleared time fields leave the result at
	 * midnight; with the default lenient calendar, out-of-range values roll over, so month 12
	 * becomes month 0 of the next year.
	 */
	public DateTime(int year, int monthOfYear, int dayOfMonth) {
		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		date = calendar.getTime();
	}
	
	/**
	 * Only hour and minute are set; the cleared date fields put the result on the calendar's epoch
	 * day, so only the time of day is meaningful.
	 */
	public DateTime(int hourOfDay, int minute) {
		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		date = calendar.getTime();
	}

	public DateTime(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
			int minute, int second) {
		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		date = calendar.getTime();
	}

	/**
	 * No clear() is needed because setTimeInMillis recomputes every field from the instant.
	 */
	public DateTime(long milliseconds) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		date = calendar.getTime();
	}

	/**
	 * HOUR, HOUR_OF_DAY and AM_PM are all cleared, because Calendar could otherwise rebuild the
	 * current hour, or noon, from whichever one stayed set; the result is midnight today.
	 */
	public static DateTime today() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.clear(Calendar.AM_PM);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		return new DateTime(calendar.getTime());
	}

	/**
	 * Adding one day to midnight keeps midnight, and month and year roll over through
	 * Calendar.add.
	 */
	public static DateTime tomorrow() {
		DateTime today = today();
		today.addDays(1);
		return today;
	}

	public static DateTime yesterday() {
		DateTime today = today();
		today.addDays(-1);
		return today;
	}

	public static DateTime now() {
		Calendar calendar = Calendar.getInstance();
		return new DateTime(calendar.getTime());
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	// Returns month in 0-based month index, which means 0 = Jan and 11 = Dec
	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns a Calendar constant from 1 (SUNDAY) to 7 (SATURDAY).
	 */
	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * Calendar.add carries into larger fields, so adding 1 day to the last day of a month gives
	 * day 1 of the next month; date is then refreshed to stay in step.
	 */
	private void add(int field, int numbers) {
		calendar.add(field, numbers);
		date = calendar.getTime();
	}
	
	public void addDays(int days) {
		add(Calendar.DAY_OF_MONTH, days);
	}
	
	/**
	 * GregorianCalendar adds 7 days per unit of WEEK_OF_MONTH, so weeks cross month boundaries
	 * like days do.
	 */
	public void addWeeks(int weeks) {
		add(Calendar.WEEK_OF_MONTH, weeks);
	}

	/**
	 * The day is clamped to the target month's length, so day 31 plus one month into a 30-day
	 * month gives day 30.
	 */
	public void addMonths(int months) {
		add(Calendar.MONTH, months);
	}

	public void addYears(int years) {
		add(Calendar.YEAR, years);
	}

	public void addHours(int hours) {
		add(Calendar.HOUR_OF_DAY, hours);
	}

	public void addMinutes(int minutes) {
		add(Calendar.MINUTE, minutes);
	}

	public void addSeconds(int seconds) {
		add(Calendar.SECOND, seconds);
	}

	/**
	 * With dateOnly, era, year and day of year are compared and the time of day is ignored. For
	 * example, 23:00 is before 01:00 of the next day, but two times on the same day give false.
	 * Otherwise the exact millisecond instants are compared.
	 */
	public boolean before(DateTime another, boolean dateOnly) {
		boolean isBefore = false;
		if (dateOnly) {
			if (calendar.get(Calendar.ERA) == another.calendar.get(Calendar.ERA)) {
				if (calendar.get(Calendar.YEAR) == another.calendar.get(Calendar.YEAR))
					isBefore = calendar.get(Calendar.DAY_OF_YEAR) < another.calendar.get(Calendar.DAY_OF_YEAR) ? true : false;
				else
					isBefore = calendar.get(Calendar.YEAR) < another.calendar.get(Calendar.YEAR) ? true : false;
			} else {
				// Era numbers order the eras; in GregorianCalendar, BC is 0 and AD is 1.
				isBefore = calendar.get(Calendar.ERA) < another.calendar.get(Calendar.ERA) ? true : false;
			}
		} else {
			isBefore = this.date.before(another.date);
		}
		return isBefore;
	}

	/**
	 * Mirrors before(): the same era, then year, then day-of-year cascade, with the comparisons
	 * reversed.
	 */
	public boolean after(DateTime another, boolean dateOnly) {
		boolean isAfter = false;
		if (dateOnly) {
			if (calendar.get(Calendar.ERA) == another.calendar.get(Calendar.ERA)) {
				if (calendar.get(Calendar.YEAR) == another.calendar.get(Calendar.YEAR))
					isAfter = calendar.get(Calendar.DAY_OF_YEAR) > another.calendar.get(Calendar.DAY_OF_YEAR) ? true : false;
				else
					isAfter = calendar.get(Calendar.YEAR) > another.calendar.get(Calendar.YEAR) ? true : false;
			} else {
				isAfter = calendar.get(Calendar.ERA) > another.calendar.get(Calendar.ERA) ? true : false;
			}
		} else {
			isAfter = this.date.after(another.date);
		}

		return isAfter;
	}

	public static DateTime parse(DateTimeFormatType type, String dateString) {
		return parse(type, dateString, Locale.getDefault(), true);
	}
	
	public static DateTime parse(DateTimeFormatType type, String dateString, Locale locale) {
		return parse(type, dateString, locale, false);
	}

	/**
	 * Returns null for a null string or for text whose start does not match the pattern. Types
	 * without a case here use the LongDate pattern.
	 */
	private static DateTime parse(DateTimeFormatType type, String dateString, Locale locale, boolean forDisplayOnly) {
		DateTime result = null;
		if (dateString != null) {
			String format = dateFormatString;
			switch (type) {
			case ShortDate:
				format = shortDateFormatString;
				break;
			case LongDate:
				format = dateFormatString;
				break;
			case LongDateTime:
				format = datetimeFormatString;
				// The 24-hour pattern applies only to display calls, so the Locale overloads
				// always read the 12-hour text.
				if (forDisplayOnly && ListApplication.is24HourFormat)
					format = datetimeFormatString24;
				break;
				
			case LongDateTimeWithT:
				format = datetimeFormatStringWithT;
				
				break;
			case DateTimeWithSlash:
				format = datetimeFormatStringWithSlash;
				
				break;
			default:				
				break;
			}
			try {
				// A new SimpleDateFormat is built per call, because instances are not thread-safe
				// to share.
				SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
				Date date = dateFormat.parse(dateString);
				// Fields that are absent from the pattern take their default values, so the
				// pattern decides which parts of the result are meaningful.
				result = new DateTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}		
		}

		return result;
	}

	public static DateTime parseTime(String timeString) {
		return parseTime(timeString, Locale.getDefault(), true);
	}
	
	public static DateTime parseTime(String timeString, Locale locale) {
		return parseTime(timeString, locale, false);
	}

	/**
	 * The default pattern expects text like 9:05PM, with no space before the marker. The parsed
	 * result lies on the epoch day, and only hour and minute are meaningful.
	 */
	public static DateTime parseTime(String timeString, Locale locale, boolean forDisplayOnly) {
		DateTime result = null;
		if (timeString != null) {
			String format = timeFormatString;
			if (forDisplayOnly && ListApplication.is24HourFormat)
				format = twentyFourtimeFormatString;
			
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
				Date date = dateFormat.parse(timeString);
				result = new DateTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}		
		}

		return result;
	}

	public static String format(DateTimeFormatType type, DateTime date) {
		return format(type, date, Locale.getDefault(), true);
	}

	public static String format(DateTimeFormatType type, DateTime date, Locale locale) {
		return format(type, date, locale, false);
	}

	/**
	 * A null date gives an empty string. Types without a case here use the LongDate pattern.
	 */
	private static String format(DateTimeFormatType type, DateTime date, Locale locale, boolean forDisplayOnly) {
		String result = "";
		if (date != null) {
			String format = dateFormatString;
			switch (type) {
				case ShortDate:
					format = shortDateFormatString;
					break;
				case LongDate:
					format = dateFormatString;
					break;
				case LongDateTime:
					format = datetimeFormatString;
					if (forDisplayOnly && ListApplication.is24HourFormat)
						format = datetimeFormatString24;
					
					break;
				case MonthDate:
					format = dateMonthFormatString;
					break;
				case MonthDayDate:
					format = dateMonthDayFormatString;
					break;
				case LongDateNoYear:
					format = dateFormatNoYearString;
					break;
				case DateTimeFolderName:
					format = datetimeFormatStringForBackupFolderName;
					break;
				default:				
					break;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
			result = dateFormat.format(date.getDate());
		}
		return result;
	}

	public static String formatTime(boolean shortTime, DateTime time) {
		return formatTime(shortTime, time, Locale.getDefault(), true);
	}
	
	public static String formatTime(boolean shortTime, DateTime time, Locale locale) {
		return formatTime(shortTime, time, locale, false);
	}
	
	/**
	 * For 12-hour display calls, the output is lowercased, so 9:00PM becomes 9:00pm; with
	 * shortTime, :00 is also removed, giving 9pm, while 9:05pm is left unchanged. The Locale
	 * overload ignores shortTime and keeps the case that SimpleDateFormat produced.
	 */
	private static String formatTime(boolean shortTime, DateTime time, Locale locale, boolean forDisplayOnly) {
		String result = "";
		
		if (time != null) {
			String format = timeFormatString;
			if (forDisplayOnly && ListApplication.is24HourFormat)
				format = twentyFourtimeFormatString;
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
			result = dateFormat.format(time.getDate());
			
			if (forDisplayOnly && !ListApplication.is24HourFormat) {
				result = result.toLowerCase();
				if (shortTime)
					result = result.replace(":00", "");
			}
		}
		return result;
	}

	/**
	 * Keeps the date part, and seconds and milliseconds stay as they were.
	 */
	public void setTime(int hourOfDay, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		date = calendar.getTime();
	}

	/**
	 * With dateOnly, era, year and day of year must all match; otherwise the instants must be
	 * equal to the millisecond, since neither is after the other.
	 */
	public boolean isSame(DateTime another, boolean dateOnly) {
		boolean isSame = false; 
		if (dateOnly) {
			if (calendar.get(Calendar.ERA) == another.calendar.get(Calendar.ERA) && calendar.get(Calendar.YEAR) == another.calendar.get(Calendar.YEAR))
				isSame = calendar.get(Calendar.DAY_OF_YEAR) == another.calendar.get(Calendar.DAY_OF_YEAR) ? true : false;				
		} else { // Check both date and time
			if(! this.date.after(another.date) && ! this.date.before(another.date)){
			   isSame = true;
			}												
		}
		return isSame;
	}

	// Dates only
	public int daysAfter(DateTime another) {
		// Steps another forward one day at a time until this is no longer on a later day, then
		// moves it back by the count. For example, day 10 against day 7 gives 3. The result is 0
		// when this is on or before another's day, and the work grows with the gap.
		int count = 0;
		while (after(another, true)) {
			another.addDays(1);
			count++;
		}
		another.addDays(count * -1);
		return count;
	}
	
	/**
	 * Partial weeks count as whole ones: 10 days apart, another is still earlier after 7 days but
	 * not after 14, so the result is 2.
	 */
	public int weeksAfter(DateTime another) {
		int count = 0;
		while (after(another, true)) {
			another.addWeeks(1);
			count++;
		}
		
		another.addWeeks(count * -1);
		
		return count;
	}
	
	/**
	 * Uses calendar months only and ignores days. For example, month 0 of the next year against
	 * month 10 gives 12*1 + (0-10) = 2. The result is 0 when this year is earlier, and it can be
	 * negative within the same year.
	 */
	public int monthsAfter(DateTime another) {
		int count = 0;
		if (getYear() == another.getYear())
			count = getMonth() - another.getMonth();
		else if (getYear() > another.getYear())
			count = 12 * (getYear() - another.getYear()) + (getMonth() - another.getMonth());
		
		return count;
	}
	
	/**
	 * Compares against the length of the pattern text, 17 characters, which matches output whose
	 * day and month names are three letters. A null argument throws NullPointerException.
	 */
	public static boolean isLongDate(String date) {
		return date.length() == dateFormatString.length() ? true : false;
	}
}
