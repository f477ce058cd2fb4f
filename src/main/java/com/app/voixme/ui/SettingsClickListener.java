/*
 * A click handler that saves the Settings_Tab's profile editor.
 */
package com.app.voixme.ui;

import android.annotation.TargetApi;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {

	final Settings_Tab tab;

	SettingsClickListener(Settings_Tab tab) {
		this.tab = tab;
	}

	@TargetApi(5)
	@Override
	public void onClick(View v) {
		tab.getProfileEditor().save();

	}

}
