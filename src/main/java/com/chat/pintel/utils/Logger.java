package com.chat.pintel.utils;

import android.util.Log;

/**
 * Writes an info line to the log; a null tag is logged under the app's name.
 */
public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag == null ? "Pintel" : tag, msg);
	}
}
