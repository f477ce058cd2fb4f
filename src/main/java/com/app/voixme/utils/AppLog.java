/*
 * Static helpers that pass the tag and message, plus the throwable for the three-argument error,
 * straight to the matching Log level.
 */
package com.app.voixme.utils;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log.
 */
public class AppLog {

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
