/*
 * Lists one contact's phone numbers and hands the tapped number to the dialer tab. onCreate
 * queries the phone rows whose CONTACT_ID equals the "contact_id" extra and collects them into
 * numbers. The list adapter shows that same list, so a row's position indexes numbers directly.
 * onItemClick stores the number and a pending tab of "1", then returns to HomeSIP, whose onResume
 * picks that tab.
 */
package com.app.voixme.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.voixme.R;
import com.app.voixme.utils.PrefStore;

import java.util.ArrayList;

/**
 * A contact's name and phone numbers (extras "contact_name", "contact_id"); a tapped number goes
 * into the dialer (pref "number") and the dialer tab is shown.
 */
public class ContactDetails extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Filled once in onCreate and shared with onItemClick. Its order is the order of the list
	 * rows.
	 */
	ArrayList numbers = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_details);
		((TextView) findViewById(R.id.details_name)).setText(getIntent().getStringExtra("contact_name"));

		Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { getIntent().getStringExtra("contact_id") }, null);
		// A contact with no phone rows leaves numbers empty and shows an empty list.
		while (phones.moveToNext()) {
			numbers.add(phones.getString(phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		}
		phones.close();

		ListView list = (ListView) findViewById(R.id.details_numbers);
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, numbers));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PrefStore prefs = new PrefStore(getApplicationContext());
		prefs.putString("number", (String) numbers.get(position));
		// Read and cleared by HomeSIP.onResume, so the switch to tab 1 happens once.
		prefs.putValue("set_tab", "1");
		Intent home = new Intent(this, HomeSIP.class);
		// CLEAR_TOP returns to the running HomeSIP, whose onResume shows the dialer tab.
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(home);
		// Closes the details screen so that Back from the dialer does not come back to it.
		finish();
	}
}
