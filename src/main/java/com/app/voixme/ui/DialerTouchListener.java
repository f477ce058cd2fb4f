/*
 * Any touch makes the dialer number field focusable in touch mode with a visible cursor. Returning
 * false leaves the event to the view's own handling.
 */
package com.app.voixme.ui;

import android.view.MotionEvent;
import android.view.View;

class DialerTouchListener implements View.OnTouchListener {

	final Dialerpage dialer;

	DialerTouchListener(Dialerpage dialer){
		this.dialer = dialer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Dialerpage.numberEditText.setFocusableInTouchMode(true);
		Dialerpage.numberEditText.setCursorVisible(true);
		return false;
	}
}
