/*
 * Click handler that toggles the sliding menu of the contacts screen.
 */
package com.app.voixme.ui.contacts;

import android.view.View;

class ContactsMenuListener implements View.OnClickListener {

	final ContactsActivity activity;

	ContactsMenuListener(ContactsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.getSlidingMenu().toggle();
	}

}
