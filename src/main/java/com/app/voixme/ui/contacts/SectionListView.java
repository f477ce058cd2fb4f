/*
 * A ListView with no behaviour of its own; the two-argument constructor lets it be inflated from a
 * layout.
 */
package com.app.voixme.ui.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The contacts list, its rows given by a SectionAdapter (letter headers and contacts).
 */
public class SectionListView extends ListView {
	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
