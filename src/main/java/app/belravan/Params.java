/*
 * Shared constants: a preference file name and key prefixes, date and time patterns, a
 * notification id, a log tag and ready-built formatters. DateLongFormat reads stored timestamps in
 * the yyyy-MM-dd HH:mm:ss.S pattern and DateFormat reads plain day strings. Callers convert
 * between them, for example by parsing a timestamp and printing it through TimeShortFormat as
 * HH:mm.
 */
package app.belravan;

import java.text.SimpleDateFormat;

public interface Params {

	public static final String GLOBAL_PREF_NAME = "BelraVan";
	public static final String COMPAT_USER = "compat_user_";
	public static final String COMPAT_DATE = "compat_date_";

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_LONG_FORMAT = DATE_FORMAT + " HH:mm:ss.S";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String TIME_SHORT_FORMAT = "HH:mm";
	
	public static final int NOTIFICATION_NOTE = 1;
	
	public static final String LOG_TAG = "belravan";
	
	public static final SimpleDateFormat DateFormat = new SimpleDateFormat(DATE_FORMAT);
	public static final SimpleDateFormat TimeFormat = new SimpleDateFormat(TIME_FORMAT);
	public static final SimpleDateFormat TimeShortFormat = new SimpleDateFormat(TIME_SHORT_FORMAT);
	public static final SimpleDateFormat DateLongFormat = new SimpleDateFormat(DATE_LONG_FORMAT);
	
}
