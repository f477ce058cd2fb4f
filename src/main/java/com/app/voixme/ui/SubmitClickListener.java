/*
 * Click handler that hides the soft keyboard through the tab's input manager, skipping that step
 * when it is null, and then runs the tab's attemptLogin.
 */
package com.app.voixme.ui;

import android.view.View;

/**
 * The Settings tab's Submit: hides the keyboard and checks and sends the fields.
 */
class SubmitClickListener implements View.OnClickListener {
	final Settings_Tab tab;

	SubmitClickListener(Settings_Tab tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		if (tab.mgr != null) {
			tab.mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		tab.attemptLogin();
	}
}
