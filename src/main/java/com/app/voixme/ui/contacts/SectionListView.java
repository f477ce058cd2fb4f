package com.app.voixme.ui.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** SKELETON */
public class SectionListView extends ListView {
	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
