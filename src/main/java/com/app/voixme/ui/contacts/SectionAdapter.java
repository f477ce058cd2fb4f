/*
 * List adapter that flattens the wrapped contacts adapter into a fixed row list, built once in the
 * constructor. Before each contact whose upper-cased first letter differs from the one before, it
 * inserts a header row holding that letter. Contacts must already be ordered so that equal
 * initials are adjacent; otherwise a letter gets several headers. A changed contacts adapter needs
 * a new SectionAdapter. Header rows are TextViews built here, and contact rows come from the
 * wrapped adapter's getView.
 */
package com.app.voixme.ui.contacts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps the contacts adapter and puts a letter header row before each new upper-cased initial,
 * the rows ContactsActivity.buildIndex counts. Headers are not clickable.
 */
class SectionAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0, TYPE_ITEM = 1;

	private final Context context;
	private final ContactsAdapter adapter;
	// One entry a row: the header's letter (String) or the contact's position in adapter (Integer).
	private final ArrayList rows = new ArrayList();

	SectionAdapter(Context context, LayoutInflater inflater, ContactsAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		String last = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			// Example: "bea" followed by "Bob" both upper-case to B, so they share one header, and
			// the rows read "B", 0, 1.
			String initial = ((String) adapter.getItem(i)).substring(0, 1).toUpperCase();
			if (!initial.equals(last)) {
				rows.add(initial);
				last = initial;
			}
			rows.add(Integer.valueOf(i));
		}
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		Object row = rows.get(position);
		return row instanceof String ? row : adapter.getItem((Integer) row);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Integer) {
			// Headers and contacts have separate view types, so a recycled convertView passed here
			// was made by the wrapped adapter for a contact row.
			return adapter.getView((Integer) row, convertView, parent);
		}
		TextView header = (TextView) convertView;
		if (header == null) {
			header = new TextView(context);
			header.setBackgroundColor(Color.LTGRAY);
			header.setPadding(12, 4, 12, 4);
		}
		header.setText((String) row);
		return header;
	}
}
