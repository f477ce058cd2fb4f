/*
 * Runs the Settings tab's account check off the main thread. onPreExecute reads the form and shows
 * progress, doInBackground queries the server and may switch the stored link and method, and
 * onPostExecute either stores the account and goes home or shows an alert.
 */
package com.app.voixme.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.app.voixme.api.SipProfile;
import com.app.voixme.config.AppConfig;

import java.util.HashMap;

/**
 * The Settings tab's Submit: asks the provisioning server for the entered user; on status 5
 * saves the settings, stores account 1, has the service register it again and returns to the
 * dialer; otherwise alerts as RegistrationTask does.
 */
class LoginTask extends AsyncTask<Void, Void, Integer> {
	final Settings_Tab tab;
	private ProgressDialog progressDialog;
	private final HashMap userInfo = new HashMap();

	LoginTask(Settings_Tab tab) {
		this.tab = tab;
	}

	@Override
	protected void onPreExecute() {
		// Disables Submit so a second task cannot start while this one runs. Only the failure path
		// turns it back on.
		tab.btnSubmit.setEnabled(false);
		userInfo.put("username", tab.username);
		// The form is read here, on the main thread, not in doInBackground.
		userInfo.put("password", tab.editTextPassword.getText().toString().trim());
		progressDialog = ProgressDialog.show(tab, null, "Registering ...", false);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Status 5 means success. The other values end in an alert.
		int status = AppConfig.fetchUserInfo(Splash.opxmlLink, Splash.methodName, userInfo);
		// As at login: the next link and method are kept when the server answered the link asked.
		if (status == 5 && AppConfig.requestedLink.equals(Splash.opxmlLink)) {
			tab.site_name.edit().putString("opxmllink", AppConfig.newOpxmlLink).commit();
			tab.meth_name.edit().putString("method_name", AppConfig.newMethodName).commit();
			Splash.opxmlLink = AppConfig.newOpxmlLink;
			Splash.methodName = AppConfig.newMethodName;
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		progressDialog.dismiss();
		if (status == 5) {
			tab.saveSettings();
			// An id of -1 means the account has no row yet, so one is inserted; otherwise the
			// existing row is updated.
			if (tab.account.id != -1) {
				tab.getContentResolver().update(
						ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, tab.account.id),
						tab.account.toContentValues(), null, null);
			} else {
				tab.getContentResolver().insert(SipProfile.ACCOUNT_URI, tab.account.toContentValues());
			}
			// saveSettings had the service reload before the row was stored: reload the new row.
			if (HomeSIP.sipService != null) {
				try {
					HomeSIP.sipService.reload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			tab.goToHome();
		} else {
			// The network check comes first, so a lost connection shows that message whatever the
			// status. Status 2 shows "Inactive Dialer" and any other status shows "Server Error".
			String message = "Server Error";
			if (!Splash.isNetworkAvailable(tab)) {
				message = "Please make sure your Network Connection is ON";
			} else if (status == 2) {
				message = "Inactive Dialer";
			}
			tab.btnSubmit.setEnabled(true);
			new AlertDialog.Builder(tab).setTitle("ALERT").setMessage(message).show();
		}
	}
}
