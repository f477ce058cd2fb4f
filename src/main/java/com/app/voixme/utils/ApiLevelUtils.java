/*
 * Compares the running platform's SDK level with a given API level, inclusive.
 */
package com.app.voixme.utils;

import android.os.Build;

public class ApiLevelUtils {

	public static boolean isAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
