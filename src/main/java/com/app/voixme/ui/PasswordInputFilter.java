/*
 * Removes control characters from password input as it is typed or pasted.
 */
package com.app.voixme.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops from the Settings tab's password what cannot be in a SIP password: line breaks and other
 * control characters. Spaces stay.
 */
class PasswordInputFilter implements InputFilter {
	final Settings_Tab tab;

	PasswordInputFilter(Settings_Tab tab) {
		this.tab = tab;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String typed = source.subSequence(start, end).toString();
		String kept = typed.replaceAll("\\p{Cntrl}", "");
		// Returning null keeps the input as typed. Otherwise the stripped text replaces it, so a
		// pasted "ab\ncd" becomes "abcd".
		return kept.length() == typed.length() ? null : kept;
	}
}
