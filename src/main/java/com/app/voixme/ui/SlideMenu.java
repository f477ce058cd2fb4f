/*
 * Shows or hides the menu view by flipping its visibility; the view is fixed at construction.
 */
package com.app.voixme.ui;

import android.view.View;

/**
 * Opens and closes the home screen's menu list.
 */
public class SlideMenu {

	private final View menu;

	SlideMenu(View menu) {
		this.menu = menu;
	}

	/** Opens the menu when it is closed, else closes it. */
	public void toggle() {
		// Any state other than VISIBLE, INVISIBLE included, counts as closed and opens the menu.
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** The same; the menu has no animation to turn on or off. */
	public void toggle(boolean animate) {
		toggle();
	}
}
