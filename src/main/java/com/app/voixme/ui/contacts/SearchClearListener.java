/*
 * Close button of the search bar: empties the shared query field and hides the bar.
 */
package com.app.voixme.ui.contacts;

import android.view.View;

class SearchClearListener implements View.OnClickListener {

	final ContactsActivity activity;

	SearchClearListener(ContactsActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		activity.searchQuery.getText().clear();

		activity.searchLayout.setVisibility(View.GONE);
	}

}
