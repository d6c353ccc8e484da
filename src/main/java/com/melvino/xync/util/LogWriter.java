/*
 * Sends every message to Android's log at info level under the tag xync.
 */
package com.melvino.xync.util;

import android.util.Log;

public class LogWriter {

	public static void write(String msg) {
		Log.i("xync", msg);
	}
}
