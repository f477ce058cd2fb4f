/*
 * Collects a username and password and starts RegistrationTask with them in userInfo. saveAccount
 * and openMainScreen are there for the next steps after the check. saveAccount fills the fields of
 * account, which must already be set, from the entered values and AppConfig.
 */
package com.app.voixme.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.voixme.R;
import com.app.voixme.api.SipProfile;
import com.app.voixme.config.AppConfig;

import java.util.HashMap;

/**
 * The first screen without a stored account: username and password, checked by the
 * provisioning server (RegistrationTask), which stores the account and opens HomeSIP.
 */
public class Login extends Activity {
	/**
	 * Static fields shared with other classes. isShowing is true only between onResume and
	 * onPause.
	 */
	static int status;
	static boolean isShowing, loginClicked;
	HashMap userInfo = new HashMap();
	SharedPreferences opxmlPrefs, methodPrefs;
	SipProfile account;
	Button loginButton;
	Context context;
	InputMethodManager inputMethodManager;
	EditText passwordField;
	CheckBox showPasswordBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		opxmlPrefs = getSharedPreferences("opxmllink", MODE_PRIVATE);
		methodPrefs = getSharedPreferences("method_name", MODE_PRIVATE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		passwordField = (EditText) findViewById(R.id.login_password);
		showPasswordBox = (CheckBox) findViewById(R.id.login_show_password);
		loginButton = (Button) findViewById(R.id.login_button);
		showPasswordBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
		loginButton.setOnClickListener(new LoginButtonListener(this));
		findViewById(R.id.login_cancel).setOnClickListener(new CancelButtonListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
	}

	@Override
	protected void onPause() {
		isShowing = false;
		super.onPause();
	}

	void attemptLogin() {
		String username = ((EditText) findViewById(R.id.login_username)).getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		// Both values are trimmed first, so input made only of spaces counts as empty and only
		// shows the alert.
		if (username.length() == 0 || password.length() == 0) {
			new AlertDialog.Builder(this).setTitle("ALERT")
					.setMessage("Please enter the credentials").show();
		} else {
			userInfo.put("username", username);
			userInfo.put("password", password);
			new RegistrationTask(this).execute();
		}
	}

	/** Fills account from the entered values and AppConfig, as Settings_Tab.saveSettings does. */
	void saveAccount() {
		String username = (String) userInfo.get("username");
		account.publicIdentity = username;
		account.username = username;
		account.password = (String) userInfo.get("password");
		// A blank AppConfig value falls back to a default: rtrp 4000, re-registration 1800, retry
		// 5. A non-numeric value makes parseInt throw.
		account.rtrp = Integer.parseInt(AppConfig.rtrp.trim().length() != 0 ? AppConfig.rtrp.trim() : "4000");
		account.reregInterval = Integer.parseInt(AppConfig.rereg.trim().length() != 0
				? AppConfig.rereg.trim() : "1800");
		account.retryInterval = Integer.parseInt(AppConfig.retryInterval.trim().length() != 0
				? AppConfig.retryInterval.trim() : "5");
		account.registrarUri = "sip:" + AppConfig.registrar.trim();
		// No phone field here: the display part before "<" stays empty.
		account.identityUri = "<sip:" + Uri.encode(username) + "@"
				+ account.registrarUri.split(":")[1].trim() + ">";
		account.realm = "*";
		account.scheme = "Digest";
		account.passwordType = 0;
		account.transport = 0;
		// A proxy is set only when AppConfig.vpn is "on" in any case. Otherwise the proxy list is
		// cleared.
		if (AppConfig.vpn.trim().equalsIgnoreCase("on")) {
			account.proxies = new String[] { "sip:" + AppConfig.proxy.trim() };
		} else {
			account.proxies = null;
		}
	}

	void openMainScreen() {
		startActivity(new Intent(this, HomeSIP.class));
		// Finishes the login screen so that Back from HomeSIP does not return to it.
		finish();
	}
}
