package com.app.voixme.ui.contacts;

import android.view.View;
import android.widget.LinearLayout;

import com.app.voixme.R;

class FilterResetRunnable implements Runnable {

	final ContactsFilter filter;

	FilterResetRunnable(ContactsFilter filter){
		this.filter = filter;
	}
	@Override
	public void run() {

		// Posted for an empty query and runs on the UI thread: the whole list shows again, with its
		// index bar.
		LinearLayout indexLayout = (LinearLayout) filter.activity.findViewById(R.id.list_index);
		indexLayout.setVisibility(View.VISIBLE);
	}

}
