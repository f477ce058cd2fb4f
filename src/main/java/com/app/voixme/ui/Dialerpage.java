/*
 * Drives the dial pad screen. Keypad buttons insert characters into a number field that cannot
 * take focus, and placeCall strips separators from that text and asks the shared SIP service in
 * HomeSIP to call it once the registration label reads "Registered". Contact picks arriving in
 * onActivityResult and a pending number stored under the "number" preference both fill the same
 * field. onResume checks the network, refreshes the balance once after a call has ended, and
 * records the tab index that Exit_app reads. Several fields are public static so other classes can
 * reach the latest views and call flags.
 */
package com.app.voixme.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.voixme.R;
import com.app.voixme.api.SipCallSession;
import com.app.voixme.api.SipProfile;
import com.app.voixme.config.AppConfig;
import com.app.voixme.db.DBProvider;
import com.app.voixme.utils.AppLog;
import com.app.voixme.utils.CallStatusParams;
import com.app.voixme.utils.PrefStore;

/**
 * 
 * This activity shows the keypad and handles all the operations which are
 * associated with calling.
 * 
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class Dialerpage extends BaseActivity {
	/**
	 * Static references to the views of the latest onCreate; each new creation replaces them.
	 */
	public static TextView balanceText, footerText, titleText;
	private InputMethodManager inputMethodManager;
	/**
	 * Call flags shared as statics; callPlaced is reset in onResume and set once makeCall is
	 * reached.
	 */
	public static boolean callInProgress = false, callPlaced = false;
	public static EditText numberEditText;
	/**
	 * balance holds the "balance" preference value loaded in onCreate.
	 */
	public static String pendingNumber, balance;
	private SharedPreferences prefs;
	PrefStore prefsHelper;
	SipProfile sipProfile = null;
	/**
	 * One click listener serves every keypad button; only the clear key also gets the long-click
	 * listener.
	 */
	private final View.OnClickListener keypadClickListener = new DialerKeyListener(
			this);
	private final View.OnLongClickListener keypadLongClickListener = new DialerClearListener(
			this);

	/**
	 * Passes the slide title resource to BaseActivity.
	 */
	public Dialerpage() {
		super(R.string.title_bar_slide);
	}

	/**
	 * Registration widget from the layout; placeCall and onResume read its statusText label to
	 * decide whether the account is registered.
	 */
	public static RegistrationState accountChooser;

	/**
	 * This method is used to place the call which is available in the editText.
	 * 
	 * @param extra
	 *            extra call options, may be null
	 * 
	 */
	private void placeCall(Bundle extra) {

		// Without a bound SIP service nothing happens, not even the empty-number toast.
		if (HomeSIP.sipService != null) {
			// Makes a call with the number which is provided by the editText.

			String tempString = numberEditText.getText().toString().trim();
			// Strips spaces, plus signs, commas, hash and star, so "+1 234#" becomes "1234"; a
			// field holding only "*#" yields an empty string.
			tempString = tempString.replace(" ", "");
			tempString = tempString.replace("+", "");
			tempString = tempString.replace(",", "");
			tempString = tempString.replace("#", "");
			tempString = tempString.replace("*", "");

			// An empty result only shows a toast; the field keeps its text.
			if (tempString.length() == 0) {
				callPlaced = false;
				Toast.makeText(getApplicationContext(),
						"Please Enter Valid Number", Toast.LENGTH_SHORT).show();
			}
			if (!TextUtils.isEmpty(tempString)) {

				// The field is cleared before the registration check, so the typed number is gone
				// even when the "Please Register" toast follows.
				numberEditText.getText().clear();

				// Registration is judged by comparing the status label text with "Registered".
				if (RegistrationState.statusText.getText().equals("Registered")) {

					try {
						callPlaced = false;
						HomeSIP.callStarted = true;
						if (!callPlaced) {
							callPlaced = true;
							// The cleaned number is stored as LastCall before makeCall, so it is
							// saved even if the remote call throws.
							prefsHelper.putString("LastCall", tempString);
							// Account id 1 matches the profile loaded from the database in
							// onCreate; extra may be null.
							HomeSIP.sipService.makeCall(tempString,
									1, extra);
						}

					} catch (RemoteException e) {
						AppLog.error("DialerFragment",
								"Service can't be called to make the call");
					}
				} else {
					Toast.makeText(this.getApplicationContext(),
							"Please Register", Toast.LENGTH_SHORT).show();
				}

			}

		}
	}

	/**
	 * Writes totalCalls as "0" into callStatusParams when the service reports no calls or its
	 * first call is not active; with an active first call, or on a RemoteException, nothing is
	 * written.
	 */
	private void putCallCount(CallStatusParams callStatusParams) {
		if (HomeSIP.sipService != null) {

			// Check whether a call is active.
			try {

				SipCallSession[] tabSession = HomeSIP.sipService.getCalls();

				if (tabSession.length > 0) {

					if (!tabSession[0].isActive()) {

						callStatusParams.put("totalCalls", "0");

					}

				} else {
					callStatusParams.put("totalCalls", "0");
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * This method is used to insert the given digit at the cursor position of
	 * the editText.
	 * 
	 * @param value
	 */
	void appendDigit(String value) {

		// Insert the given digit into the number which is available
		// in the editText

		if (numberEditText.getText().toString().length() <= 24) {

			// Input stops once the field exceeds 24 characters. Inserts at the cursor and moves it
			// one past the insertion: text "12" with the cursor at 1 and value "5" gives "152"
			// with the cursor at 2.
			int indexCharacter = numberEditText.getSelectionStart();
			StringBuffer b = new StringBuffer(numberEditText.getText()
					.toString());
			b.insert(indexCharacter, value);
			numberEditText.setText(b.toString());
			numberEditText.setSelection(indexCharacter + 1);

		}
	}

	private void refreshBalance() {
		// The refresh runs on a new thread, so DialerInitRunnable's work stays off the UI thread.
		new Thread(new DialerInitRunnable(this)).start();
	}

	private void disconnect() {

		AppLog.info("HomeSIP", "True disconnection...");
		if (HomeSIP.sipService != null) {
			try {
				// Drops registration of account id 1 through the SIP service; a RemoteException is
				// only printed.
				HomeSIP.sipService.setAccountRegistration(1, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	public void placeCallFromHome() {
		// The flag is set before placeCall and stays set even when placeCall returns without
		// calling.
		HomeSIP.callFromHome = true;
		placeCall(null);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri contactData;
		String contact_id, number = "";

		// Request code 0 is the contact pick; other codes are ignored.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				contactData = data.getData();
				Cursor areaData = managedQuery(contactData, null, null, null,
						null);
				// Each row of the picked contact is read; a contact with several phone rows leaves
				// the last number found.
				while (areaData.moveToNext()) {
					contact_id = areaData.getString(areaData
							.getColumnIndex(ContactsContract.Contacts._ID));

					areaData.getString(areaData
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

					String hasPhone = areaData
							.getString(areaData
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					// HAS_PHONE_NUMBER is compared as the string "1"; otherwise number keeps its
					// earlier value, which is empty for the first row.
					boolean has = hasPhone
							.equalsIgnoreCase("1");

					if (has) {
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { contact_id },
								null);

						while (phones.moveToNext()) {
							number = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						}
						phones.close();
					}

					// Strips punctuation and the letter N, so "(555) 123-4567" becomes "555
					// 1234567"; spaces remain until placeCall removes them.
					number = number.replace("+", "");

					number = number.replace("(", "");
					number = number.replace("/", "");
					number = number.replace(")", "");

					number = number.replace("N", "");
					number = number.replace(",", "");
					number = number.replace(".", "");
					number = number.replace("*", "");
					number = number.replace(";", "");
					number = number.replace("#", "");
					number = number.replace("-", "");

					numberEditText.setText(number);
					numberEditText.setFocusable(true);
					// The cursor goes to the end so keypad input appends after the picked number.
					numberEditText.setSelection(numberEditText.getText()
							.length());

				}

			}
			break;
		}
	}

	/**
	 * Back presses are passed to the parent activity hosting this screen.
	 */
	@Override
	public void onBackPressed() {
		// Sub activity will use Activity onBackPressed
		super.getParent().onBackPressed();
	}

	/**
	 * This method will be called when the activity is created for the first
	 * time. This method will be called when the dialpad is first launched.
	 * Various view components of this activity are also configured.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initialize the views
		super.onCreate(savedInstanceState);
		// The soft keyboard stays hidden; digits come from the on-screen keypad.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.aa_dialer);

		balanceText = (TextView) findViewById(R.id.balance);
		footerText = (TextView) findViewById(R.id.footer);
		titleText = (TextView) findViewById(R.id.title_text);

		findViewById(R.id.slide_btn).setOnClickListener(
				new DialerMenuListener(this));

		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		prefs = getApplicationContext().getSharedPreferences("headerkey",
				MODE_PRIVATE);
		// Both lookups assign prefs, so the header and footer are written to and read from the
		// "footerkey" file.
		prefs = getApplicationContext().getSharedPreferences("footerkey",
				MODE_PRIVATE);

		// Store the header and footer values in SharedPreferences.
		if (AppConfig.header.length() != 0 && !AppConfig.header.equals(null)) {
			// Header
			SharedPreferences.Editor editor = prefs.edit();
			// A non-empty AppConfig.header replaces the stored header; an empty one keeps the
			// previously stored value.
			editor.putString("header", AppConfig.header);
			editor.commit();
		}

		if (AppConfig.footer.length() != 0 && !AppConfig.footer.equals(null)) {
			// Footer
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("footer", AppConfig.footer);
			editor.commit();
		}

		// Binding the TextView with the values from SharedPreferences.
		String header = prefs.getString("header", "");
		// Stored values are trimmed before display; missing ones show as empty text.
		header = header.trim();
		String footer = prefs.getString("footer", "");
		footer = footer.trim();

		titleText.setText(header);
		footerText.setText(footer);

		prefsHelper = new PrefStore(this);

		balance = prefsHelper.getString("balance", "");

		// sipProfile is used right away, so the profile with database id 1 must exist; its
		// username is saved in PrefStore.
		sipProfile = SipProfile.getProfileFromDbId(this.getApplicationContext(), 1L,
				DBProvider.ACCOUNT_PROJECTION);
		prefsHelper.putString("username", sipProfile.username);

		accountChooser = (RegistrationState) findViewById(R.id.accountChooserButton);
		numberEditText = (EditText) findViewById(R.id.screen_tab_dialer_editText_number);
		numberEditText.setCursorVisible(true);
		// The field cannot take focus, so its text comes from the keypad, contact picks and
		// onResume; touches go to DialerTouchListener.
		numberEditText.setFocusable(false);
		numberEditText.setFocusableInTouchMode(false);
		numberEditText.setOnTouchListener(new DialerTouchListener(this));
		numberEditText.addTextChangedListener(new DialerTextWatcher(this));

		// Based on the screen size, we will change the size of the buttons.
		float textSize = 38.0F;
		try {
			int iResolutionWidth = getApplicationContext().getResources()
					.getDisplayMetrics().widthPixels;

			// Only exact widths of 480, 320 and 240 pixels get smaller key text; any other width,
			// such as 720, keeps 38.
			if (iResolutionWidth == 480) {
				textSize = 30.0F;
			} else if (iResolutionWidth == 320) {
				textSize = 24.0F;
			} else if (iResolutionWidth == 240) {
				textSize = 18.0F;
			}
		} catch (Exception ex) {

		}

		// Configure the keypad buttons.
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_0, "0", "", 0,
				keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_1, "1", "", 1,
				keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_2, "2", "ABC",
				2, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_3, "3", "DEF",
				3, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_4, "4", "GHI",
				4, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_5, "5", "JKL",
				5, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_6, "6", "MNO",
				6, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_7, "7",
				"PQRS", 7, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_8, "8", "TUV",
				8, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_9, "9",
				"WXYZ", 9, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_star, "*", "",
				10, keypadClickListener, textSize);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_sharp, "#", "",
				11, keypadClickListener, textSize);

		// The call, add-contact and clear keys use drawables with codes 13 to 15, while the digit,
		// star and hash keys use 0 to 11.
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_audio,
				R.drawable.sel_keypad_image_call, 13, keypadClickListener);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_video,
				R.drawable.sel_keypad_add_contact, 14, keypadClickListener);
		KeypadButtons.setup(this, R.id.screen_tab_dialer_button_del,
				R.drawable.sel_keypad_clear, 15, keypadClickListener,
				keypadLongClickListener);

	}

	/**
	 * If we will come back to this activity from another activity then this
	 * method will be called. Here, we are checking the connection and the
	 * registration state. If the call has ended then the balance is refreshed.
	 * A pending number from the preferences is put into the editText.
	 */
	@Override
	public void onResume() {

		// Set again on each resume so the keyboard stays hidden after returning from another
		// activity.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();

		// Without network the status label is overwritten, the balance is cleared and registration
		// is dropped, so the "Registered" check below then fails.
		if (!Splash.isNetworkAvailable(getApplicationContext())) {

			RegistrationState.statusText
					.setText("Please check your internet connection");
			AppConfig.balanceMessage = "";
			balanceText.setText("");
			disconnect();
		}

		numberEditText.setCursorVisible(true);

		// Resets the call flag each time the screen returns.
		callPlaced = false;

		if (RegistrationState.statusText.getText().equals("Registered")
				&& !HomeSIP.inCall) {

			// Boolean to check whether the call is ended or not.

			if (prefsHelper.getBoolean("call_ended", false)) {

				// call_ended is cleared first, so the balance refresh runs once per ended call.
				prefsHelper.putBoolean("call_ended", false);
				// refresh the balance.

				refreshBalance();
				System.out.println("onresume checking");
				// Shows the balanceMessage present when this line runs; the thread just started
				// runs alongside it.
				balanceText.setText(AppConfig.balanceMessage);

			}
		}

		if (inputMethodManager != null) {
			// Hide soft keyboard, if visible
			inputMethodManager.hideSoftInputFromWindow(
					numberEditText.getWindowToken(), 0);
		}

		// This local PrefStore shadows the field.
		final PrefStore prefsHelper = new PrefStore(getApplicationContext());
		String number = prefsHelper.getString("number", "null");

		// The string "null" marks that no number is pending.
		if (!number.equals("null")) {

			// Removes the same separators as the contact path except plus, comma, star and hash;
			// placeCall strips those later.
			number = number.replace("(", "");
			number = number.replace("/", "");
			number = number.replace(")", "");
			number = number.replace("N", "");
			number = number.replace(".", "");
			number = number.replace(";", "");
			number = number.replace("-", "");

			numberEditText.setText(number);
			numberEditText.setSelection(numberEditText.getText().toString()
					.length());

			// Resetting to "null" makes the pending number fill the field only once.
			prefsHelper.putString("number", "null");

		}

		// Records this tab as 1 for Exit_app, which reads tab_num on resume.
		prefsHelper.putString("tab_num", "1");

		// Check the call status.
		CallStatusParams callStatusParams = new CallStatusParams(this);
		// Updates the call status parameters from the SIP service's current calls.
		putCallCount(callStatusParams);

	}

}
