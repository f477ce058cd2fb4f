/*
 * Text watcher for the dialer number field that keeps it focusable, in touch mode too, only while
 * it holds text. Emptying it removes focusability until text returns.
 */
package com.app.voixme.ui;

import android.text.Editable;
import android.text.TextWatcher;

class DialerTextWatcher implements TextWatcher {

	final Dialerpage dialer;

	DialerTextWatcher(Dialerpage dialer){
		this.dialer = dialer;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field itself rather than the s argument.
		boolean hasText = Dialerpage.numberEditText.getText().toString().length()>0;
		Dialerpage.numberEditText.setFocusableInTouchMode(hasText);
		Dialerpage.numberEditText.setFocusable(hasText);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
