/*
 * Shows a settings screen for editing the SIP account stored with database id 1: username,
 * password and phone number. onCreate binds the views, loads that profile into account and
 * attaches listeners. onResume either fills the fields from the profile or shows hints, and copies
 * several private preference files into static Splash fields. Submit leads to attemptLogin, which
 * checks the input and starts a LoginTask when the network is up. saveSettings copies AppConfig
 * values and the entered credentials into PrefStore and account, then asks HomeSIP.sipService to
 * change registration and reload. account, userName, password and strPhoneNumber are shared
 * between these methods, so onCreate and attemptLogin must run before saveSettings.
 */
package com.app.voixme.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.voixme.R;
import com.app.voixme.api.SipProfile;
import com.app.voixme.api.SipService2;
import com.app.voixme.config.AppConfig;
import com.app.voixme.db.DBProvider;
import com.app.voixme.utils.AppLog;
import com.app.voixme.utils.PrefStore;

public class Settings_Tab extends BaseActivity {


	private EditText editTextIMPU, editTextPhone, editTextIMPI;
	EditText editTextPassword;
	boolean ready = true;
	InputMethodManager mgr;
	CheckBox imgShowPassword;
	TextView txtPIN;
	private TextView txtVersion;
	Button btnSubmit, btnCancel;

	SharedPreferences site_name, meth_name;
	private SharedPreferences key, coun_key, isp_key, imei_key, version_key;
	String username;
	private String userName, password, strPhoneNumber;
	SipProfile account;
	Context cxt;
	PrefStore prefs;
	Activity cd;
	public Settings_Tab() {
		super(R.string.title_bar_slide);
	}

	String tabNumber;
	/**
	 * Static flag that is set to true in onCreate and onResume.
	 */
	static boolean active = false;
	public static SipService2 service;
	static int tab_values= 0;
	/**
	 * Asks the static service, when it is set, to change account registration, printing any
	 * RemoteException. It then broadcasts an outgoing-unregister action naming HomeSIP and
	 * finishes. The broadcast is sent even when service is null.
	 */
	final void disconnectSip(){
		AppLog.debug("HomeSIP","True disconnection...");
		if (service != null) {
			try {
				service.setAccountRegistration(1,0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		Intent outgoingUnreg = new Intent("com.app.voixme.service.ACTION_OUTGOING_UNREGISTER");
		outgoingUnreg.putExtra("outgoing_activity",
				new ComponentName(this, HomeSIP.class));
		sendBroadcast(outgoingUnreg);
		finish();
	}
	final void goToHome(){
		prefs.putValue("set_tab", "1");
		// Any exception from the static balance view is swallowed, so the navigation below still
		// runs.
		try{
			Dialerpage.balanceText.setVisibility(View.INVISIBLE);
			
		}catch (Exception e) {
		}
		Intent loginPage = new Intent(Settings_Tab.this, HomeSIP.class);
		// CLEAR_TOP finishes any activities above an existing HomeSIP in the task and brings that
		// HomeSIP forward instead of stacking a new one.
		loginPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginPage);
	}

	private void fillFields() {
		editTextIMPU.setText(account.publicIdentity);
		editTextIMPI.setText(account.username);
		editTextPassword.setText(account.password);
		editTextPhone.setText(prefs.getValue("phonevalue"));
		// The display part before "<" holds the phone number
		String respName = account.identityUri.substring(0, account.identityUri.indexOf("<"));

		// For an identity of 5551234<sip:bob@host>, the phone field shows 5551234 and replaces the
		// phonevalue set above. When nothing comes before the "<", the hint is shown instead.
		if (respName != null && respName.length() > 0) {
			editTextPhone.setText(respName);
		} else {
			editTextPhone.setHint("Phone Number");
		}
	}

	private void setHints() {
		editTextIMPU.setHint("BrandPin");
		editTextIMPI.setHint("Username");
		editTextPassword.setHint("Password");
		editTextPhone.setHint("Phone Number");
	}

	/** This tab is the profile editor. */
	Settings_Tab getProfileEditor() {
		return this;
	}

	/** Checks and saves the values in the fields, as Submit does. */
	void save() {
		attemptLogin();
	}

	/**
	 * Both userName and username are read from the same IMPI field.
	 */
	protected void attemptLogin() {
		PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		userName = editTextIMPI.getText().toString().trim();
		username = editTextIMPI.getText().toString().trim();
		password = editTextPassword.getText().toString().trim();
		// All spaces are removed from the phone number, so "555 123 4" becomes "5551234".
		strPhoneNumber = editTextPhone.getText().toString().trim().replace(" ", "");

		// Because the password is trimmed, a password made only of spaces counts as empty.
		if (userName.trim().length() == 0 || username.trim().length() == 0
				|| password.length() == 0) {

			new AlertDialog.Builder(this).setTitle("ALERT")
					.setMessage(" Please enter the credentials ").show();

		} else if (userName.contains(" ") || username.contains(" ")) {
			new AlertDialog.Builder(this).setTitle("ALERT")
					.setMessage("Please enter the valid credentials").show();
		} else {
			// cxt is assigned in onCreate, so this check needs onCreate to have run.
			if (Splash.isNetworkAvailable(cxt)) {
				new LoginTask(Settings_Tab.this).execute();
			} else {
				Toast.makeText(cxt,"Please make sure your Network Connection is ON", Toast.LENGTH_SHORT).show();
			}

		}
	}

	
	/**
	 * Expects account to be loaded and userName, password and strPhoneNumber to have been set by
	 * attemptLogin.
	 */
	protected void saveSettings() {
		prefs = new PrefStore(getApplicationContext());

		prefs.putValue("ptime", AppConfig.ptime.trim());
		prefs.putValue("vpn", AppConfig.vpn.trim());
		prefs.putValue("newkey", AppConfig.newKey.trim());
		prefs.putValue("en_pref", AppConfig.enPref);
		prefs.putValue("pref", AppConfig.pref.trim());
		prefs.putValue("oldkey", AppConfig.oldKey.trim());
		prefs.putValue("webcdr", AppConfig.webCdr);
		prefs.putValue("phonevalue", editTextPhone.getText().toString());

		// When sprt is empty, the stored default is 2635.
		if (AppConfig.sprt != null && AppConfig.sprt.length() != 0) {
			prefs.putValue("sprt", AppConfig.sprt.trim());
		} else {
			prefs.putValue("sprt", "2635");
		}

		// An empty value falls back to 4000. A non-numeric value makes parseInt throw, which ends
		// the save before the credentials below are set.
		if( AppConfig.rtrp.trim() != null && AppConfig.rtrp.trim().length() != 0){
			prefs.putValue("rtrp", AppConfig.rtrp.trim());
			account.rtrp = Integer.parseInt(AppConfig.rtrp.trim());
		}else{
			prefs.putValue("rtrp", "4000");
			account.rtrp = 4000;
		}
		
		
		account.publicIdentity = userName;
		account.username = userName;
		account.password = password;

		// The re-registration interval defaults to 1800 and is written to both the preferences and
		// the account.
		if (AppConfig.rereg.trim() != null
				&& AppConfig.rereg.trim().length() != 0) {
			prefs.putValue("rereg", AppConfig.rereg.trim());
			account.reregInterval =Integer.parseInt(AppConfig.rereg.trim()); 
		} else {
			prefs.putValue("rereg","1800");
			account.reregInterval = 1800;
		}

		// The retry interval only goes to the account and is never stored in the preferences. It
		// defaults to 5.
		if( AppConfig.retryInterval.trim() != null && AppConfig.retryInterval.trim().length() != 0){	
			account.retryInterval = Integer.parseInt(AppConfig.retryInterval.trim());
		}else{
			account.retryInterval = 5;
			
		}
		
		account.registrarUri = "sip:" + AppConfig.registrar.trim();
		// With a registrar of host:5060, registrarUri is sip:host:5060 and tmp is [sip, host,
		// 5060], so the identity becomes 5551234<sip:bob@host> and the port is dropped.
		String tmp[] = account.registrarUri.split(":");
		// fillFields parses this number<sip:...> layout back. Uri.encode escapes special
		// characters in the username.
		account.identityUri = strPhoneNumber + "<sip:" + Uri.encode(userName)+ "@"+tmp[1].trim()+">";

		account.realm = "*";
		account.scheme = "Digest";
		account.passwordType = 0;
		account.transport = 0;

		// A proxy is set only when vpn equals "on", ignoring case.
		if (AppConfig.vpn.trim().equalsIgnoreCase("on")) {
			account.proxies = new String[] { "sip:" + AppConfig.proxy.trim() };
		} else {
			account.proxies = null;
		}

			// The service is contacted only when the account has a database id and HomeSIP's
			// service is bound. Each call's RemoteException is printed separately, so reload is
			// still attempted if the first call fails.
			if ((account.id != -1) && (HomeSIP.sipService != null)) {
				try {
					HomeSIP.sipService.setAccountRegistration(1,0);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

				try {
					HomeSIP.sipService.reload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		
			
	}
	@Override
	public void onBackPressed() {
	        // Back is handed to the parent activity, so this screen has to be hosted inside
	        // another activity.
	        super.getParent().onBackPressed();

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_tab);
		active = true;
		cd = this;
		cxt = this;

		prefs= new PrefStore(getApplicationContext());
		
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView txtTitle = (TextView)findViewById(R.id.title_text);
		txtTitle.setText("SETTINGS");
		
		
		
		View v = findViewById(R.id.slide_btn);
		
		
		v.setOnClickListener(new SettingsClickListener(this));
		
		editTextIMPU = (EditText) findViewById(R.id.brandpin);
		editTextIMPI = (EditText) findViewById(R.id.screen_identity_editText_impi);
		editTextPhone = (EditText) findViewById(R.id.screen_identity_editText_phone);
		editTextPassword = (EditText) findViewById(R.id.screen_identity_editText_password);
		
		imgShowPassword = (CheckBox) findViewById(R.id.screen_identity_checkBox_showPassword);
		txtVersion  = (TextView)findViewById(R.id.version);
		btnSubmit = (Button) findViewById(R.id.screen_identity_btnsubmit);
		btnCancel = (Button) findViewById(R.id.screen_identity_btncancel);
		txtPIN = (TextView) findViewById(R.id.screen_identity_text_brandpin);
		
		btnCancel.setVisibility(View.INVISIBLE);

		// onResume uses account.id to choose between fillFields and setHints.
		account = SipProfile.getProfileFromDbId(this, 1L, DBProvider.ACCOUNT_PROJECTION);
		
		
		
		// If the version cannot be read, the version text is simply left unset.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			txtVersion.setText("Version:"+pinfo.versionName);
		} catch (Exception e) {
		}
		
		
		
		  try {

		  DisplayMetrics metrics =
		  getApplicationContext().getResources().getDisplayMetrics(); int width =
		  metrics.widthPixels;
		  
		  // Only exact widths are matched. At 480 the PIN label stays in the layout but is
		  // invisible, at 320 and 240 it is removed, and at any other width it stays visible.
		  if(width==480){ txtPIN.setVisibility(View.INVISIBLE);
		  System.out.println("widthhhh480");
		  
		  } else if(width==320){ txtPIN.setVisibility(View.GONE);
		  System.out.println("widthhhh320"); } else if(width==240){
		  txtPIN.setVisibility(View.GONE); System.out.println("widthhhh240"); }
		  
		  } catch (Exception e) {
			 }

		imgShowPassword.setOnCheckedChangeListener(new SettingsPasswordToggle(this));
		btnSubmit.setOnClickListener(new SubmitClickListener(this));

		 // This prefill can be overwritten in onResume when the profile's identity carries a
		 // number.
		 String pinFromPrefs = prefs.getString("phonevalue", "");
		 editTextPhone.setText(pinFromPrefs);
		 
		 // setFilters replaces any filters already set on these fields.
		 editTextPassword.setFilters(new InputFilter[] {new PasswordInputFilter(this)});
		 editTextIMPI.setFilters(new InputFilter[] {new UsernameInputFilter(this)});
	}

	
	@Override
	protected void onResume() {

		active = true;

		if (mgr != null) {
			mgr.hideSoftInputFromWindow(editTextIMPI.getWindowToken(), 0);
		}

		PrefStore tabPrefs = new PrefStore(
				getApplicationContext());
		// The previous tab number is saved in tabNumber before this screen records itself as tab
		// 3.
		tabNumber = tabPrefs.getString("tab_num", "0");
		tabPrefs.putValue("tab_num", "3");
		
		btnSubmit.setEnabled(true);

		// An id of -1 means no stored account, so only the hints are shown.
		if (account.id != -1) { 
			fillFields();
		} else {
			setHints();
		}
		site_name = getApplicationContext().getSharedPreferences("opxmllink", MODE_PRIVATE);
		meth_name = getApplicationContext().getSharedPreferences("method_name", MODE_PRIVATE);
		key = getApplicationContext().getSharedPreferences("key", MODE_PRIVATE);
		coun_key = getApplicationContext().getSharedPreferences("counrtkey", MODE_PRIVATE);
		isp_key = getApplicationContext().getSharedPreferences("ispkey", MODE_PRIVATE);
		imei_key = getApplicationContext().getSharedPreferences("imeikey", MODE_PRIVATE);
		version_key = getApplicationContext().getSharedPreferences("versionkey", MODE_PRIVATE);

		// The Splash statics are refreshed on every resume. Missing keys become empty strings.
		Splash.opxmlLink = site_name.getString("opxmllink", "");
		Splash.methodName = meth_name.getString("method_name", "");
		// activeMethod is reset to the stored method name each time.
		Splash.activeMethod = Splash.methodName;
		Splash.webKey = key.getString("webkey", "").trim();
		Splash.countryKey = coun_key.getString("save_country_key", "").trim();
		Splash.carrierKey = isp_key.getString("save_carrier_key", "").trim();
		Splash.imeiKey = imei_key.getString("save_imei_key", "").trim();
		Splash.versionKey = version_key.getString("save_version_key", "").trim();
		
		
		
		super.onResume();
	}

}
