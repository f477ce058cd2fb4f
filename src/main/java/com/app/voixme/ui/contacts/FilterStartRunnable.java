/*
 * Runnable that ContactsFilter posts to the UI thread for a non-empty query. It hides the index
 * bar until an empty query shows it again.
 */
package com.app.voixme.ui.contacts;

import android.view.View;
import android.widget.LinearLayout;

import com.app.voixme.R;

class FilterStartRunnable implements Runnable {

	final ContactsFilter filter;

	FilterStartRunnable(ContactsFilter filter){
		this.filter = filter;
	}
	@Override
	public void run() {

		LinearLayout indexLayout = (LinearLayout)filter.activity.findViewById(R.id.list_index);
		indexLayout.setVisibility(View.GONE);
	}

}
