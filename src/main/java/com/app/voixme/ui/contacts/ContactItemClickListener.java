/*
 * Item click handler for the contacts list: it reads the tapped row's name and id text views and
 * opens ContactDetails with both as extras.
 */
package com.app.voixme.ui.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.voixme.R;
import com.app.voixme.ui.ContactDetails;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

	final ContactsActivity activity;

	ContactItemClickListener(ContactsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// Any failure, such as a row lacking these views, is dropped without effect.
		try {

			// Set before leaving, so that ContactsActivity.onResume skips its reload once when the
			// user returns from the details screen.
			activity.prefs.putBoolean("isContact", true);
			// open the details screen for the picked contact
			String name = ((TextView) view.findViewById(R.id.row_title)).getText().toString().trim();
			String contactId = ((TextView) view.findViewById(R.id.row_id)).getText().toString().trim();

			Intent intent = new Intent(activity, ContactDetails.class);
			intent.putExtra("contact_name", name);
			intent.putExtra("contact_id",contactId);
			activity.prefs.putString("contact_id", contactId);
			activity.startActivity(intent);
		} catch (Exception e) {

		}
	}

}
