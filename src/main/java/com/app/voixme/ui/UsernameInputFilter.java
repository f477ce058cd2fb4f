package com.app.voixme.ui;

import android.text.InputFilter;
import android.text.Spanned;

/** SKELETON */
class UsernameInputFilter implements InputFilter {
	final Settings_Tab tab;

	UsernameInputFilter(Settings_Tab tab) {
		this.tab = tab;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		return null;
	}
}
