/*
 * Shows account 1's stored registration status and refreshes it when account rows change. The
 * content observer is registered while the view is attached, and its handler uses the main looper,
 * so refresh runs on the UI thread.
 */
package com.app.voixme.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.voixme.api.SipProfile;

/**
 * Shows account 1's registration state, as the SIP service stores it, and follows its changes.
 */
public class RegistrationState extends LinearLayout {

	/**
	 * Static, so it points to the TextView of the most recently built instance.
	 */
	public static TextView statusText;
	private final AccountsObserver observer = new AccountsObserver(this,
			new Handler(Looper.getMainLooper()));

	public RegistrationState(Context context, AttributeSet attrs) {
		super(context, attrs);
		statusText = new TextView(context);
		addView(statusText);
		refresh();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// true also reports changes to row URIs under ACCOUNT_URI, such as row 1.
		getContext().getContentResolver().registerContentObserver(SipProfile.ACCOUNT_URI, true,
				observer);
		// Refreshes again because changes made while detached were not observed.
		refresh();
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().getContentResolver().unregisterContentObserver(observer);
		super.onDetachedFromWindow();
	}

	public void refresh() {
		String status = null;
		Cursor c = getContext().getContentResolver().query(
				ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, 1),
				new String[] { SipProfile.FIELD_REG_STATUS }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				status = c.getString(0);
			}
			c.close();
		}
		// A null cursor, no row or an empty value all show "Not Registered".
		statusText.setText(TextUtils.isEmpty(status) ? "Not Registered" : status);
	}
}
