package com.app.voixme.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops from the Settings tab's username what cannot be in a SIP username: line breaks and other
 * control characters. Spaces stay, for attemptLogin's own check.
 */
class UsernameInputFilter implements InputFilter {
	final Settings_Tab tab;

	UsernameInputFilter(Settings_Tab tab) {
		this.tab = tab;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String typed = source.subSequence(start, end).toString();
		String kept = typed.replaceAll("\\p{Cntrl}", "");
		return kept.length() == typed.length() ? null : kept;
	}
}
