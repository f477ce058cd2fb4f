package com.app.voixme.ui;

import android.os.AsyncTask;

/** SKELETON */
class LoginTask extends AsyncTask<Void, Void, Void> {
	final Settings_Tab tab;

	LoginTask(Settings_Tab tab) {
		this.tab = tab;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
