/*
 * Filter that matches contact names against the search field's text as a case-insensitive
 * substring. performFiltering runs off the UI thread, so it posts FilterStartRunnable or
 * FilterResetRunnable to hide or show the index bar. publishResults then installs a new adapter
 * for a non-empty result or shows the empty view.
 */
package com.app.voixme.ui.contacts;

import android.view.View;
import android.widget.Filter;

import java.util.ArrayList;

public class ContactsFilter extends Filter {

	final ContactsActivity activity;

	public ContactsFilter(ContactsActivity activity){
		this.activity = activity;
	}

	@Override
	protected FilterResults performFiltering(CharSequence charSequence) {
		// The query is read from the field itself; the charSequence argument is ignored.
		CharSequence str = activity.searchQuery.getText().toString();
		FilterResults filterResults = new FilterResults();

		// search for filterString if it's available
		if(str != null && str.toString().length() > 0) {
			// hide index bar

			activity.runOnUiThread(new FilterStartRunnable(this));
			// create new list for found items
			ArrayList arrayList = new ArrayList();
			ArrayList names;
			// names refers to activity.names itself, not a copy.
			synchronized (this) {
				names = activity.names;
			}

			for(int i = 0;i<names.size();i++) {
				String name = ((String) names.get(i));
				// Example: the query AN matches Ann and Dan but not Amy.
				if(name.toLowerCase().contains(str.toString().toLowerCase())) {
					arrayList.add(name);
				}
			}

			filterResults.count = arrayList.size();
			filterResults.values = arrayList;


		}
		else{

			// no filter string: show the whole contacts list
			activity.runOnUiThread(new FilterResetRunnable(this));

			synchronized (this) {
				filterResults.count = activity.names.size();
				// With no query, the full names list is returned, so publishResults rebuilds the
				// unfiltered adapter.
				filterResults.values = activity.names;

			}

		}

		return filterResults;
	}

	@Override
	protected void publishResults(CharSequence constraint,
								  FilterResults results) {

		ArrayList arrayList = (ArrayList) results.values;

		if(arrayList != null) {
			if(arrayList.size() > 0) {
				// setup new adapter
				activity.adapter = new ContactsAdapter(activity, arrayList);

				activity.filterAdapter = new SectionAdapter(
						activity.getApplicationContext(),
						activity.getLayoutInflater(),
						activity.adapter);
				activity.sectionListView.setAdapter(activity.filterAdapter);

				activity.sectionListView.setVisibility(View.VISIBLE);
				activity.emptyView.setVisibility(View.GONE);



			}
			else {

				// When no name matches, the list is hidden and the empty view shown, while the
				// previous adapter stays in place.
				activity.sectionListView.setVisibility(View.GONE);
				activity.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

}
