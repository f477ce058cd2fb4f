/*
 * Click handler that toggles the sliding menu of its Dialerpage, whichever view was clicked.
 */
package com.app.voixme.ui;

import android.view.View;

class DialerMenuListener implements View.OnClickListener {

	final Dialerpage dialer;

	DialerMenuListener(Dialerpage dialer){
		this.dialer = dialer;
	}

	@Override
	public void onClick(View v) {
		dialer.getSlidingMenu().toggle(true);
	}
}
