/*
 * Text watcher that acts only after an edit. It passes the new search text to the contacts
 * adapter's filter and skips text equal to the last text filtered.
 */
package com.app.voixme.ui.contacts;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contacts (ContactsFilter) as the search text changes.
 */
class SearchTextWatcher implements TextWatcher {
	final ContactsActivity activity;
	// ContactsActivity adds this watcher again on every onResume, so one change may arrive several
	// times: the same text is filtered once.
	private String lastText;

	SearchTextWatcher(ContactsActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// Without contacts there is no adapter and nothing to filter.
		if (text.equals(lastText) || activity.adapter == null) {
			return;
		}
		// lastText is set only after a filter call, so text typed while there is no adapter is
		// still filtered once an adapter exists.
		lastText = text;
		activity.adapter.getFilter().filter(text);
	}
}
