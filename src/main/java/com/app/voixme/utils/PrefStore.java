/*
 * Wraps one private shared-preferences file, which the constructor opens by the same name every
 * time. Every instance and subclass therefore reads and writes the same values. Each put commits
 * synchronously before returning. getValue and putValue are string shortcuts, and getValue
 * defaults to an empty string.
 */
package com.app.voixme.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, one file for every screen.
 */
public class PrefStore {

	private final SharedPreferences prefs;

	public PrefStore(Context context) {
		prefs = context.getSharedPreferences("voixme", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getValue(String key) {
		return getString(key, "");
	}

	public void putValue(String key, String value) {
		putString(key, value);
	}
}
