package com.app.voixme.ui;

import android.app.Activity;
import android.content.Context;

/** SKELETON */
public class Splash extends Activity {
	public static int launchState;
	public static String opxmlLink = "", methodName = "", activeMethod = "", webKey = "", countryKey = "",
			carrierKey = "", imeiKey = "", versionKey = "", serverAddress = "";

	public static boolean isNetworkAvailable(Context context) {
		return true;
	}
}
