/*
 * Runs login registration as an AsyncTask. onPreExecute checks for mobile or Wi-Fi, disables the
 * login button, loads account 1 and shows a progress dialog. doInBackground fetches user info
 * through AppConfig and leaves a result code in the static Login.status. onPostExecute, via
 * showResult, then saves the account and opens the main screen on success, or shows an alert. All
 * three steps share the account, the dialog and that status.
 */
package com.app.voixme.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.app.voixme.config.AppConfig;
import com.app.voixme.api.SipProfile;
import com.app.voixme.db.DBProvider;

class RegistrationTask extends AsyncTask<Void, Integer, Void> {
	private ProgressDialog progressDialog;

	final Login login;

	RegistrationTask(Login login) {
		this.login = login;
	}

	protected Void performRegistration(Void... noparam) {
		try {
			Splash.launchState = 11;

			// Login.status is the code read by showResult. 5 means success, 2 and 3 map to alert
			// messages, and 111 suppresses the alert.
			Login.status = AppConfig.fetchUserInfo(Splash.opxmlLink,
					Splash.methodName, login.userInfo);

			if (Login.status == 5) {
				// The new link and method name are stored only when the link just requested is
				// still the current one. They are then copied into Splash's statics, so later
				// fetches use them.
				if (AppConfig.requestedLink
						.equals(Splash.opxmlLink)) {
					try {
						// UpdateSharedPreferences
						SharedPreferences.Editor opxmlUrlEditor = login.opxmlPrefs
								.edit();
						opxmlUrlEditor.putString(
								"opxmllink",
								AppConfig.newOpxmlLink);
						opxmlUrlEditor.commit();

						SharedPreferences.Editor methodUrlEditor = login.methodPrefs
								.edit();
						methodUrlEditor.putString(
								"method_name",
								AppConfig.newMethodName);

						// iv and aes_enckey are written only when non-blank, so earlier saved
						// values survive a blank reply.
						if (AppConfig.iv
								.trim().length() > 0) {
							methodUrlEditor
									.putString(
											"iv",
											AppConfig.iv);
						}

						if (AppConfig.aesKey
								.trim().length() > 0) {
							methodUrlEditor
									.putString(
											"aes_enckey",
											AppConfig.aesKey);
						}

						methodUrlEditor
								.commit();

						Splash.opxmlLink = AppConfig.newOpxmlLink;
						Splash.methodName = AppConfig.newMethodName;

					} catch (Exception errj) {
						System.out
								.println("Responsedata Second:> JSON Parsing Error :: "
										+ errj.getLocalizedMessage());
					}
				}

			}

		} catch (Exception e) {
			System.out
					.println("Exception in Reading the Opxml UserInfo");
			// Any exception during the fetch becomes status 3, which showResult shows as "Server
			// Error".
			Login.status = 3;
			System.out.println("Exception in Readind status :: "
					+ Login.status);
		}
		return null;
	}

	protected void showResult(Void result) { // update the UI when
		// response got from
		// service
		if (Login.status == 5) {
			// An account id of -1 means there is no stored row, so a new row is inserted.
			// Otherwise the row at ACCOUNT_ID_URI_BASE/id is updated.
			login.saveAccount();

			// Check if a config already exists
			// for that profile

			if (login.account.id == -1) {
				login.getContentResolver()
						.insert(SipProfile.ACCOUNT_URI,
								login.account.toContentValues());
			} else {
				login.getContentResolver().update(
						ContentUris.withAppendedId(
								SipProfile.ACCOUNT_ID_URI_BASE,
								login.account.id),
						login.account.toContentValues(), null, null);
			}

			try {
				// The main screen opens only if the login screen is still showing. The progress
				// dialog is dismissed either way.
				if (Login.isShowing == true) {

					login.openMainScreen();
					progressDialog.dismiss();

				} else {
					progressDialog.dismiss();
				}
			} catch (Exception cErr) {
				System.out
						.println("Error displaying progress first");
			}

		} else if (Login.isShowing == true && Login.status != 111) {

			String message = "Server Error";
			// The network check wins: with no network, the message ignores the status. Otherwise 3
			// and 2 get their own text, and any other code keeps "Server Error".
			if (Splash
					.isNetworkAvailable(login.getApplicationContext()) == false) {
				message = "Please make sure your Network Connection is ON";
			} else {
				if (Login.status == 3) {
					message = "Server Error";
				} else if (Login.status == 2) {
					message = "Inactive Dialer";
				}
			}
			login.loginButton.setEnabled(true);

			try {
				new AlertDialog.Builder(login.context)
						.setTitle("ALERT")
						.setMessage(message)
						.show();
			} catch (Exception alertError) {
				Log.e("UserInfoActivity",
						"Error in alert first");
			}

			try {
				progressDialog.dismiss();
			} catch (Exception cErr) {
				System.out
						.println("Error displaying progress wrong");
			}

		} else {
			// Status 111, or the login screen is no longer showing: no alert, but the spinner closes.
			login.loginButton.setEnabled(true);
			try {
				progressDialog.dismiss();
			} catch (Exception cErr) {
				System.out
						.println("Error displaying progress wrong");
			}
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
		// do the work on here
		return performRegistration(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		// on UI Thread Display the result or
		// handled the result
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		// check for network availability
		ConnectivityManager cm = (ConnectivityManager) login
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile or Wi-Fi that is connected or connecting counts as online. getNetworkInfo can
		// return null for a network type the device lacks, so each result is null-checked.
		NetworkInfo mobileInfo = cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		boolean is3g = mobileInfo != null
				&& mobileInfo.isConnectedOrConnecting();
		NetworkInfo wifiInfo = cm.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		boolean isWifi = wifiInfo != null
				&& wifiInfo.isConnectedOrConnecting();
		if (is3g == false && isWifi == false) {
			// make a toast message n return
			Toast.makeText(login,
					"Please make sure your Network Connection is ON",
					Toast.LENGTH_LONG).show();
		} else {

			login.loginButton
					.setEnabled(false);
			AppConfig.statusMessage = "";

			// Account id 1 is loaded before the fetch. showResult saves into it and uses its id to
			// choose between insert and update.
			login.account = SipProfile.getProfileFromDbId(
					login, 1L,
					DBProvider.ACCOUNT_FULL_PROJECTION);
			// Register

			progressDialog = ProgressDialog.show(
					login, null,
					"Registering ...", false);

		}

	}

}
