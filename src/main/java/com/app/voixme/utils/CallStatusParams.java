/*
 * PrefStore subclass whose put stores a string under the key and commits at once, like putString.
 */
package com.app.voixme.utils;

import android.content.Context;

/**
 * Call status values, kept in the same preferences as PrefStore.
 */
public class CallStatusParams extends PrefStore {

	public CallStatusParams(Context context) {
		super(context);
	}

	public void put(String key, String value) {
		putString(key, value);
	}
}
