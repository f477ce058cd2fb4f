/*
 * List adapter for contact rows. With an empty search query, row i shows entry i of the static
 * ContactsActivity.contactMaps, so items must follow that list's order. With a query, items holds
 * the matching names, and each row is filled from every map entry whose name equals its item.
 * getFilter returns a new ContactsFilter on each call.
 */
package com.app.voixme.ui.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.voixme.R;

import java.util.ArrayList;
import java.util.HashMap;

class ContactsAdapter extends BaseAdapter implements Filterable {
	final ContactsActivity activity;

	private final ArrayList items;

	public ContactsAdapter(ContactsActivity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		return new ContactsFilter(activity);
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.contactlist_item, null);
		}

		// set the row content
		TextView nameView = (TextView) view.findViewById(R.id.row_title); // contact name
		TextView numberView = (TextView) view.findViewById(R.id.row_id);
		ImageView contactImage=(ImageView)view.findViewById(R.id.contact_image);
		// set row elements value
		if(activity.searchQuery.getText().length() == 0) {
			if(nameView != null)
				nameView.setText((CharSequence) ((HashMap) ContactsActivity.contactMaps.get(position)).get("nameView"));
			if(numberView!=null){
				numberView.setText((CharSequence) ((HashMap) ContactsActivity.contactMaps.get(position)).get("numberView"));

				if(contactImage!=null)
				{
					try
					{
						// A contact's photo is loaded and decoded twice: once for the null check
						// and again for cropping to a 300-pixel circle.
						if(activity.loadContactPhoto(numberView.getText().toString())!=null) {

							contactImage.setImageBitmap(ContactsActivity.cropCircle((activity.loadContactPhoto(numberView.getText().toString())), 300
							));
						}else{
							contactImage.setImageBitmap(null);
						}
					}
					catch(Exception e){
						contactImage.setImageBitmap(null);
					}
				}
			}
		} else {

			// Scans every entry; when two contacts share a name, each match overwrites the row's
			// views, so the last one wins.
			for(int i =0;i<ContactsActivity.contactMaps.size();i++) {
				HashMap map = (HashMap) ContactsActivity.contactMaps.get(i);
				if (items != null) {
					if (items.size() > 0) {
						if (items.get(position).equals(map.get("nameView"))) {

							nameView.setText((CharSequence) map.get("nameView"));
							numberView.setText((CharSequence) map.get("numberView"));
							// When the photo is null, cropCircle returns a blank transparent
							// bitmap.
							contactImage.setImageBitmap(ContactsActivity.cropCircle((activity.loadContactPhoto((String)map.get("numberView"))), 300
							));
						}
					}
				}
			}
		}

		return view;
	}
}
