package com.app.voixme.ui;

import android.view.View;

/** SKELETON */
class SubmitClickListener implements View.OnClickListener {
	final Settings_Tab tab;

	SubmitClickListener(Settings_Tab tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
	}
}
