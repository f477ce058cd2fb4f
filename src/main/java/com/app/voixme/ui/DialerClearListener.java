/*
 * Long-pressing the view tagged 15 empties Dialerpage's shared static number field. Every long
 * press is reported as consumed, whether the tag is 15 or not.
 */
package com.app.voixme.ui;

import android.view.View;

class DialerClearListener implements View.OnLongClickListener {

	final Dialerpage dialer;

	DialerClearListener(Dialerpage dialer){
		this.dialer = dialer;
	}

	@Override
	public boolean onLongClick(View v) {

		int id = Integer.parseInt(v.getTag().toString());

		if(id==15){ // Clear

			Dialerpage.numberEditText.getText().clear();
			// Remove all character from field.

		}
		return true;
	}
}
