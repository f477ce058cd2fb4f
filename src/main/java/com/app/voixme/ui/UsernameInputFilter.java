/*
 * Reuses the password filter's behaviour unchanged and passes the Settings tab to its constructor.
 */
package com.app.voixme.ui;

/**
 * Drops from the Settings tab's username what cannot be in a SIP username, as the password's
 * filter does. Spaces stay, for attemptLogin's own check.
 */
class UsernameInputFilter extends PasswordInputFilter {

	UsernameInputFilter(Settings_Tab tab) {
		super(tab);
	}
}
