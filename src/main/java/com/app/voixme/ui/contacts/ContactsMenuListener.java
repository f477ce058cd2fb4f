package com.app.voixme.ui.contacts;

import android.util.TypedValue;
import android.view.View;

class ContactsMenuListener implements View.OnClickListener {

	final ContactsActivity activity;

	ContactsMenuListener(ContactsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int density_dpi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources()
				.getDisplayMetrics());
		// Same action for any view this is attached to.
		activity.e().a();
	}

}
