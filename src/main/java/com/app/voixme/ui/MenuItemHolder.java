/*
 * Holds the views of one slide-menu row, which SlideMenuAdapter.getView fills after inflating the
 * row layout, along with the adapter that made it.
 */
package com.app.voixme.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MenuItemHolder {
	public LinearLayout menuLayout;
	public TextView name;
	public ImageView photo;
	public View divider;
	
	final SlideMenuAdapter adapter;

	MenuItemHolder(SlideMenuAdapter slideMenuAdapter) {
		this.adapter = slideMenuAdapter;
	}
}
