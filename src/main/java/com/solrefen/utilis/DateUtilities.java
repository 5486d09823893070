package com.solrefen.utilis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date conversions in French. Nothing here throws on a bad date.
 */
public class DateUtilities {

	/** Null when date does not match pattern exactly. */
	private static Date parse(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.FRANCE);
		format.setLenient(false);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.FRANCE).format(date);
	}

	/** The parsed date, or today when it does not parse. */
	private static Calendar getCalendar(String date, String pattern) {
		Calendar calendar = Calendar.getInstance();
		Date parsed = parse(date, pattern);
		if (parsed != null)
			calendar.setTime(parsed);
		return calendar;
	}

	/** E.g. ("201603", "yyyyMM", "MMMM") gives "mars". The input is returned when it does not parse. */
	public static String getStringDateOnNewFormat(String date, String fromPattern, String toPattern) {
		Date parsed = parse(date, fromPattern);
		return parsed == null ? date : format(parsed, toPattern);
	}

	/** monthOfYear is 0-based, as in DatePickerDialog. */
	public static String getStringFromYearMonthDay(int year, int monthOfYear, int dayOfMonth, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, monthOfYear, dayOfMonth);
		return format(calendar.getTime(), pattern);
	}

	public static String getStringFromYearMonthDay(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	public static int getYearFromStringDate(String date, String pattern) {
		return getCalendar(date, pattern).get(Calendar.YEAR);
	}

	/** 0-based, as DatePickerDialog expects. */
	public static int getMonthFromStringDate(String date, String pattern) {
		return getCalendar(date, pattern).get(Calendar.MONTH);
	}

	public static int getDayFromStringDate(String date, String pattern) {
		return getCalendar(date, pattern).get(Calendar.DAY_OF_MONTH);
	}

	/** Dates at local midnight; entries that do not parse are skipped. */
	public static List<Date> getCollectionDatesFromListStringDates(List<String> dates, String pattern) {
		List<Date> list = new ArrayList<Date>();
		for (String date : dates) {
			Date parsed = parse(date, pattern);
			if (parsed != null)
				list.add(parsed);
		}
		return list;
	}

	public static Date addDays(String date, String pattern, int days) {
		Calendar calendar = getCalendar(date, pattern);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/** True only for a real date written exactly "dd/MM/yyyy" ("00/00/0000" is refused). */
	public static boolean isDateValid(String date) {
		return date.matches("\\d{2}/\\d{2}/\\d{4}") && parse(date, "dd/MM/yyyy") != null;
	}
}
