/*
 * Serves the accounts table through a content provider. The helper creates the SQLite schema on
 * first open. query, insert, update and delete accept either the table URI or the table URI plus a
 * row id; where and whereArgs turn the id into an "id = ?" clause combined with the caller's
 * selection. Every write notifies observers of the table URI, and every query cursor watches that
 * same URI, so a change to any row refreshes every open cursor. SipService writes reg_status
 * through update in this way.
 */
package com.app.voixme.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.app.voixme.api.SipProfile;

/**
 * The app's accounts, in SQLite.
 */
public class DBProvider extends ContentProvider {

	/**
	 * Covers identity and credentials only; fields read through this projection stay null or 0 in
	 * the profile.
	 */
	public static final String[] ACCOUNT_PROJECTION = { SipProfile.FIELD_ID,
			SipProfile.FIELD_USERNAME, SipProfile.FIELD_PASSWORD,
			SipProfile.FIELD_PUBLIC_IDENTITY, SipProfile.FIELD_IDENTITY_URI,
			SipProfile.FIELD_REGISTRAR_URI };

	/**
	 * Includes every column, reg_status among them, although SipProfile.fill does not read
	 * reg_status into any field.
	 */
	public static final String[] ACCOUNT_FULL_PROJECTION = { SipProfile.FIELD_ID,
			SipProfile.FIELD_USERNAME, SipProfile.FIELD_PASSWORD,
			SipProfile.FIELD_PUBLIC_IDENTITY, SipProfile.FIELD_IDENTITY_URI,
			SipProfile.FIELD_REGISTRAR_URI, SipProfile.FIELD_REALM, SipProfile.FIELD_SCHEME,
			SipProfile.FIELD_PASSWORD_TYPE, SipProfile.FIELD_TRANSPORT,
			SipProfile.FIELD_PROXIES, SipProfile.FIELD_RTRP, SipProfile.FIELD_REREG_INTERVAL,
			SipProfile.FIELD_RETRY_INTERVAL, SipProfile.FIELD_REG_STATUS };

	private static final String TABLE = "accounts";
	/**
	 * ACCOUNTS matches the table and ACCOUNT_ID matches one row. The '#' in the pattern matches
	 * digits only, so a non-numeric segment is an unknown URI.
	 */
	private static final int ACCOUNTS = 1, ACCOUNT_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(SipProfile.AUTHORITY, TABLE, ACCOUNTS);
		MATCHER.addURI(SipProfile.AUTHORITY, TABLE + "/#", ACCOUNT_ID);
	}

	private SQLiteOpenHelper helper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The schema is version 1. onUpgrade is empty, so raising the version alone would not
			// alter an existing table.
			super(context, "voixme.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names come from SipProfile's constants, so reads and writes line up with the
			// schema. AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
			db.execSQL("CREATE TABLE " + TABLE + " (" + SipProfile.FIELD_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + SipProfile.FIELD_USERNAME + " TEXT, "
					+ SipProfile.FIELD_PASSWORD + " TEXT, " + SipProfile.FIELD_PUBLIC_IDENTITY + " TEXT, "
					+ SipProfile.FIELD_IDENTITY_URI + " TEXT, " + SipProfile.FIELD_REGISTRAR_URI + " TEXT, "
					+ SipProfile.FIELD_REALM + " TEXT, " + SipProfile.FIELD_SCHEME + " TEXT, "
					+ SipProfile.FIELD_PASSWORD_TYPE + " INTEGER, " + SipProfile.FIELD_TRANSPORT + " INTEGER, "
					+ SipProfile.FIELD_PROXIES + " TEXT, " + SipProfile.FIELD_RTRP + " INTEGER, "
					+ SipProfile.FIELD_REREG_INTERVAL + " INTEGER, " + SipProfile.FIELD_RETRY_INTERVAL
					+ " INTEGER, " + SipProfile.FIELD_REG_STATUS + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public void shutdown() {
		// Closes the database the helper holds open.
		helper.close();
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for either URI.
		return null;
	}

	/** The selection for the uri: the caller's, narrowed to the row id when the uri has one. */
	private String where(Uri uri, String selection) {
		// An unknown URI throws rather than falling through to the whole table.
		switch (MATCHER.match(uri)) {
		case ACCOUNTS:
			return selection;
		case ACCOUNT_ID:
			String byId = SipProfile.FIELD_ID + " = ?";
			// For accounts/7 with the selection "username = ?", this gives "id = ? AND (username =
			// ?)". The parentheses keep an OR in the caller's selection from escaping the id test.
			return selection == null ? byId : byId + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	/** The selection's values, with the row id first when the uri has one. */
	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != ACCOUNT_ID) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		// The id is bound first to match the leading "id = ?". For accounts/7 with args {"100"},
		// the result is {"7", "100"}.
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Cursors watch the table URI rather than the queried one, matching the URI that every
		// write notifies.
		c.setNotificationUri(getContext().getContentResolver(), SipProfile.ACCOUNT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		// The where call above runs only for its URI check. The insert ignores any id in the URI
		// and lets the table assign one.
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
		// SQLiteDatabase.insert returns -1 when the row could not be added, and that -1 then ends
		// the returned URI.
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection),
				whereArgs(uri, selectionArgs));
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection),
				whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
		return count;
	}
}
