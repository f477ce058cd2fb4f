package com.app.voixme.ui.contacts;

import android.text.Editable;
import android.text.TextWatcher;

/** SKELETON */
class SearchTextWatcher implements TextWatcher {
	final ContactsActivity activity;

	SearchTextWatcher(ContactsActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
	}
}
