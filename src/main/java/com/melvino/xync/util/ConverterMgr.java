/*
 * An Application subclass that stores its own instance in a static field during onCreate. This
 * lets the static helpers here and in DataTask reach a Context without one being passed. The
 * remaining methods are pure helpers: reading and comparing version names, converting dp to
 * pixels, and formatting local dates.
 */
package com.melvino.xync.util;

import android.app.Application;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The application: keeps itself for the static helpers, and converts sizes and dates.
 */
public class ConverterMgr extends Application {

	/**
	 * Set only in onCreate; code that reads it earlier finds null.
	 */
	static ConverterMgr app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	/**
	 * The versionName of the installed package, "" when it cannot be read.
	 */
	public static String getVersionName() {
		try {
			// If app is not yet set, the NullPointerException is caught too and "" is returned.
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Compares two version names part by part, numbers as numbers ("2.10" is newer than "2.9"):
	 * above 0 when a is newer than b. A part that is not a number compares as text; a missing part
	 * counts as 0.
	 */
	public static int compareVersion(String a, String b) {
		// Example: "2.10" vs "2.9" ties on 2, then 10 vs 9 gives a positive result. "1.0" vs "1"
		// pads the missing part with "0" and returns 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// The \d{1,9} match keeps parseInt within int range. A longer number, or a part such
			// as "1b", is compared as text character by character.
			int c = p.matches("\\d{1,9}") && q.matches("\\d{1,9}")
					? Integer.compare(Integer.parseInt(p), Integer.parseInt(q)) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 28dp at
		// density 2.625 gives 73.5 + 0.5 = 74px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String parseDate() {
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Yesterday as yyyy-MM-dd.
	 */
	public static String parseLastDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year, so on the 1st it gives the last day of the
		// previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/**
	 * True from 00:00 to before 09:00, when the day has no draws yet.
	 */
	public static boolean betw0000and0900() {
		// The hour is read in the device's time zone as 0 to 23, so 09:00 onward returns false.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour < 9;
	}
}
