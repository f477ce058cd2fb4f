/*
 * Clears Login's static isShowing flag, then finishes the login screen.
 */
package com.app.voixme.ui;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {

	final Login login;

	CancelButtonListener(Login login) {
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		Login.isShowing = false;
		login.finish();
	}

}
