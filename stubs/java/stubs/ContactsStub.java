/*
 * Stand-in for the system's contacts provider, a part of the host (not of the app): tests and the
 * start program install it for ContactsContract.AUTHORITY. It answers from stubs/contacts.txt
 * (`id|name|number[,number...]|photo file in stubs/photos/ or -`): the contacts, their phones and
 * the photo that Contacts.openContactPhotoInputStream asks for (contacts/ID/photo, column data15).
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactsStub extends ContentProvider {

	public boolean onCreate() {
		return true;
	}

	/** The file's contacts, each a map from column name to value, in the file's order. */
	static List<HashMap<String, Object>> contacts() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			for (String line : Files.readAllLines(new File("stubs/contacts.txt").toPath())) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put(Contacts._ID, f[0]);
				row.put(Contacts.DISPLAY_NAME, f[1]);
				row.put(Contacts.HAS_PHONE_NUMBER, f[2].length() > 0 ? "1" : "0");
				row.put("numbers", f[2]);
				row.put("photo", f[3]);
				list.add(row);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		List<HashMap<String, Object>> contacts = contacts();
		if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals(
				Contacts.Photo.CONTENT_DIRECTORY)) {
			MatrixCursor cursor = new MatrixCursor(projection == null
					? new String[] { Contacts.Photo.PHOTO } : projection);
			for (HashMap<String, Object> c : contacts) {
				if (c.get(Contacts._ID).equals(path.get(1)) && !c.get("photo").equals("-")) {
					try {
						c.put(Contacts.Photo.PHOTO, Files.readAllBytes(
								new File("stubs/photos/" + c.get("photo")).toPath()));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					add(cursor, c);
				}
			}
			return cursor;
		}
		if (uri.equals(Contacts.CONTENT_URI)) {
			// Sorting happens only for an order starting with DISPLAY_NAME and is always ascending
			// and case-insensitive, whereas the system provider applies any SQL ORDER BY.
			if (sortOrder != null && sortOrder.startsWith(Contacts.DISPLAY_NAME)) {
				Collections.sort(contacts, new Comparator<HashMap<String, Object>>() {
					public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
						return ((String) a.get(Contacts.DISPLAY_NAME)).compareToIgnoreCase(
								(String) b.get(Contacts.DISPLAY_NAME));
					}
				});
			}
			MatrixCursor cursor = new MatrixCursor(projection == null ? new String[] {
					Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER } : projection);
			for (HashMap<String, Object> c : contacts) {
				add(cursor, c);
			}
			return cursor;
		}
		if (uri.equals(Phone.CONTENT_URI)) {
			// The only selection asked for is CONTACT_ID = ?; without one, every phone.
			MatrixCursor cursor = new MatrixCursor(projection == null ? new String[] {
					Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME } : projection);
			for (HashMap<String, Object> c : contacts) {
				// Only selectionArgs[0] is matched against the contact id and the selection text
				// is ignored, unlike the system provider, which applies the selection as an SQL
				// WHERE clause.
				if (selection != null && !c.get(Contacts._ID).equals(selectionArgs[0])) {
					continue;
				}
				for (String number : ((String) c.get("numbers")).split(",")) {
					if (number.length() > 0) {
						HashMap<String, Object> phone = new HashMap<String, Object>(c);
						phone.put(Phone.CONTACT_ID, c.get(Contacts._ID));
						phone.put(Phone.NUMBER, number);
						add(cursor, phone);
					}
				}
			}
			return cursor;
		}
		throw new IllegalArgumentException("Not served by the stand-in: " + uri);
	}

	private static void add(MatrixCursor cursor, HashMap<String, Object> values) {
		MatrixCursor.RowBuilder row = cursor.newRow();
		for (String column : cursor.getColumnNames()) {
			row.add(values.get(column));
		}
	}

	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes are ignored here: insert gives null and delete and update change nothing, whereas the
	 * system provider stores them.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
