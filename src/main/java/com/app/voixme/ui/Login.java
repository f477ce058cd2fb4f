package com.app.voixme.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.voixme.api.SipProfile;

import java.util.HashMap;

/** SKELETON */
public class Login extends Activity {
	static int status;
	static boolean isShowing, loginClicked;
	HashMap userInfo;
	SharedPreferences opxmlPrefs, methodPrefs;
	SipProfile account;
	Button login;
	Context context;
	InputMethodManager inputMethodManager;
	EditText passwordField;
	CheckBox showPasswordBox;

	void attemptLogin() {
	}

	void saveAccount() {
	}

	void openMainScreen() {
	}
}
