/*
 * Search icon click handler that makes the contacts search bar visible.
 */
package com.app.voixme.ui.contacts;

import android.view.View;

class SearchOpenListener implements View.OnClickListener {

	final ContactsActivity activity;

	SearchOpenListener(ContactsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchLayout.setVisibility(View.VISIBLE);
	}

}
