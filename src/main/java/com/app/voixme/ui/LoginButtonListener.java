/*
 * On click it sets Login's static loginClicked flag, hides the keyboard from the password field's
 * window when an input method manager exists, and then starts the login attempt.
 */
package com.app.voixme.ui;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {

	final Login login;

	LoginButtonListener(Login login) {
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		Login.loginClicked = true;
		if (login.inputMethodManager != null) {
			login.inputMethodManager.hideSoftInputFromWindow(login.passwordField.getWindowToken(), 0);
		}

		login.attemptLogin();
	}

}
