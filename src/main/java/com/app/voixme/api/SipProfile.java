/*
 * Maps one row of the accounts table to public fields and back. getProfileFromDbId queries the
 * provider by id, and fill copies whichever projected columns exist, derives domain from the
 * registrar URI and splits the proxy list. toContentValues turns the fields back into a row for
 * insert or update. Columns missing from the projection read as null or 0 instead of failing, so a
 * partial projection yields a partly filled profile. The id stays -1 until a row is read, and
 * callers test that value to learn whether an account is stored.
 */
package com.app.voixme.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account as stored in the accounts table of DBProvider.
 */
public class SipProfile {

	public static final String AUTHORITY = "com.app.voixme.db";
	/**
	 * ACCOUNT_URI is the whole table, the URI the provider notifies on. ACCOUNT_ID_URI_BASE gets a
	 * row id appended to address one row.
	 */
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/accounts/");

	public static final String FIELD_ID = "id";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_PASSWORD = "password";
	public static final String FIELD_PUBLIC_IDENTITY = "public_identity";
	public static final String FIELD_IDENTITY_URI = "identity_uri";
	public static final String FIELD_REGISTRAR_URI = "registrar_uri";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_PASSWORD_TYPE = "password_type";
	public static final String FIELD_TRANSPORT = "transport";
	public static final String FIELD_PROXIES = "proxies";
	public static final String FIELD_RTRP = "rtrp";
	public static final String FIELD_REREG_INTERVAL = "rereg_interval";
	public static final String FIELD_RETRY_INTERVAL = "retry_interval";
	/** Written by the SIP service: the outcome of the last registration. */
	public static final String FIELD_REG_STATUS = "reg_status";

	/** -1 while the profile is not stored. */
	public long id = -1;
	public String username, password, publicIdentity, identityUri, registrarUri, realm, scheme;
	/** Host of the registrar URI, filled when the profile is read. */
	public String domain;
	public int passwordType, transport, rtrp, reregInterval, retryInterval;
	public String[] proxies;

	/**
	 * The stored profile with this id, reading the given columns; a new profile (id -1) when
	 * none is stored.
	 */
	public static SipProfile getProfileFromDbId(Context context, long id, String[] projection) {
		SipProfile profile = new SipProfile();
		Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id), projection, null, null, null);
		// A null or empty cursor leaves the profile unfilled, so its id stays -1.
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					profile.fill(c);
				}
			} finally {
				c.close();
			}
		}
		return profile;
	}

	private void fill(Cursor c) {
		// Unlike the other columns, id has no fallback for a missing column, so the projection
		// must include FIELD_ID.
		id = c.getLong(c.getColumnIndex(FIELD_ID));
		username = string(c, FIELD_USERNAME);
		password = string(c, FIELD_PASSWORD);
		publicIdentity = string(c, FIELD_PUBLIC_IDENTITY);
		identityUri = string(c, FIELD_IDENTITY_URI);
		registrarUri = string(c, FIELD_REGISTRAR_URI);
		realm = string(c, FIELD_REALM);
		scheme = string(c, FIELD_SCHEME);
		passwordType = number(c, FIELD_PASSWORD_TYPE);
		transport = number(c, FIELD_TRANSPORT);
		rtrp = number(c, FIELD_RTRP);
		reregInterval = number(c, FIELD_REREG_INTERVAL);
		retryInterval = number(c, FIELD_RETRY_INTERVAL);
		String proxyList = string(c, FIELD_PROXIES);
		// Proxies are stored as one string joined by '|'. An empty or absent value gives null, not
		// an empty array, so callers test for null before taking proxies[0].
		proxies = TextUtils.isEmpty(proxyList) ? null : proxyList.split("\\|");
		if (registrarUri != null) {
			// Strips a leading sip: or sips: scheme and cuts at the first ':' or ';'. For example,
			// 'sip:host:5060;transport=udp' gives 'host'.
			domain = registrarUri.replaceFirst("^sips?:", "").split("[:;]")[0];
		}
	}

	private static String string(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		// A column absent from the cursor reads as null instead of throwing.
		return index < 0 ? null : c.getString(index);
	}

	private static int number(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		// A column absent from the cursor reads as 0.
		return index < 0 ? 0 : c.getInt(index);
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// An unsaved profile leaves the id out, so the table's autoincrement assigns one on
		// insert.
		if (id != -1) {
			values.put(FIELD_ID, id);
		}
		values.put(FIELD_USERNAME, username);
		values.put(FIELD_PASSWORD, password);
		values.put(FIELD_PUBLIC_IDENTITY, publicIdentity);
		values.put(FIELD_IDENTITY_URI, identityUri);
		values.put(FIELD_REGISTRAR_URI, registrarUri);
		values.put(FIELD_REALM, realm);
		values.put(FIELD_SCHEME, scheme);
		values.put(FIELD_PASSWORD_TYPE, passwordType);
		values.put(FIELD_TRANSPORT, transport);
		// Joins the proxies with '|', the separator fill splits on. Neither domain nor reg_status
		// is ever written from here.
		values.put(FIELD_PROXIES, proxies == null ? null : TextUtils.join("|", proxies));
		values.put(FIELD_RTRP, rtrp);
		values.put(FIELD_REREG_INTERVAL, reregInterval);
		values.put(FIELD_RETRY_INTERVAL, retryInterval);
		return values;
	}
}
