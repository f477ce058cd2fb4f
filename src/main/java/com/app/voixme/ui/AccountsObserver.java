/*
 * Passes content-change notifications, delivered on the Handler it was built with, to the shared
 * RegistrationState: it logs each change, then asks that state to refresh.
 */
package com.app.voixme.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.app.voixme.utils.AppLog;

class AccountsObserver extends ContentObserver {

	final RegistrationState state;

	public AccountsObserver(
			RegistrationState state,
			Handler handler) {
		super(handler);

		this.state = state;
	}

	@Override
	public void onChange(boolean selfChange) {
		AppLog.debug("AccountChooserButton", "Accounts status.onChange( "
				+ selfChange + ")");
		state.refresh();
	}

}
