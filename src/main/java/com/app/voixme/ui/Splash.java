/*
 * Launcher screen that does all its work in onCreate and then finishes. It writes the
 * string-resource defaults into the two preference files only when their key is absent, so stored
 * values survive later starts. It then copies them into the static fields that other screens read,
 * with activeMethod starting equal to methodName. The account with database id 1 picks the next
 * screen: an id of -1 from SipProfile opens Login, any other id opens HomeSIP.
 */
package com.app.voixme.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.app.voixme.R;
import com.app.voixme.api.SipProfile;
import com.app.voixme.db.DBProvider;

/**
 * The launcher: loads the provisioning link and method (stored defaults from the settings on
 * first start) and the balance server, then opens Login when no account is stored, else HomeSIP.
 */
public class Splash extends Activity {
	public static int launchState;
	public static String opxmlLink = "", methodName = "", activeMethod = "", webKey = "", countryKey = "",
			carrierKey = "", imeiKey = "", versionKey = "", serverAddress = "";

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences opxmlPrefs = getSharedPreferences("opxmllink", MODE_PRIVATE);
		SharedPreferences methodPrefs = getSharedPreferences("method_name", MODE_PRIVATE);
		if (!opxmlPrefs.contains("opxmllink")) {
			opxmlPrefs.edit().putString("opxmllink", getString(R.string.default_opxml_link)).commit();
		}
		if (!methodPrefs.contains("method_name")) {
			methodPrefs.edit().putString("method_name", getString(R.string.default_method_name))
					.commit();
		}
		opxmlLink = opxmlPrefs.getString("opxmllink", "");
		methodName = methodPrefs.getString("method_name", "");
		activeMethod = methodName;
		serverAddress = getString(R.string.balance_server);

		if (SipProfile.getProfileFromDbId(this, 1L, DBProvider.ACCOUNT_PROJECTION).id == -1) {
			startActivity(new Intent(this, Login.class));
		} else {
			startActivity(new Intent(this, HomeSIP.class));
		}
		// Finishing takes the launcher off the back stack, so Back from the next screen does not
		// return to it.
		finish();
	}
}
