/*
 * Click handler for the dialer keypad, where each key's tag, parsed as an integer, selects the
 * action. Tag 15 deletes the character before the cursor and 13 places a call or recalls the last
 * number. Tag 14 opens the system insert-contact screen with the typed number, 10 and 11 append
 * '*' and '#', and any other tag appends its own number as a digit. Every branch works on
 * Dialerpage's static number field, and the call branch first checks the text of
 * RegistrationState's status view.
 */
package com.app.voixme.ui;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

class DialerKeyListener implements View.OnClickListener {

	final Dialerpage dialer;

	DialerKeyListener(Dialerpage dialer){
		this.dialer = dialer;
	}

	@Override
	public void onClick(View v) {
		// A tag whose text is not an integer makes parseInt throw here, before any branch runs.
		int id = Integer.parseInt(v.getTag().toString());
		String num = Dialerpage.numberEditText.getText().toString();
		if(id==15){ // Back
			int selectionStart = Dialerpage.numberEditText.getSelectionStart();
			if (selectionStart > 0) {
				StringBuffer sb = new StringBuffer(num);
				// Removes the single character left of the cursor. For example, text 123 with the
				// cursor at 3 becomes 12 with the cursor at 2; a cursor at 0 leaves the text
				// untouched.
				sb.delete(selectionStart - 1, selectionStart);
				Dialerpage.numberEditText.setText(sb.toString());
				Dialerpage.numberEditText.setSelection(selectionStart - 1);
			}
		}else if(id==13){ // Call

			// A call is tried only when the status view reads exactly Registered.
			if (RegistrationState.statusText.getText().equals("Registered")) {
				if (RegistrationState.statusText.getText().equals("Registered")) {
					if (Dialerpage.numberEditText.getText().length() > 0) {
						if (dialer.prefsHelper.getBoolean("isGSMCall", false)) {

							Dialerpage.callPlaced = false;
							Toast.makeText(dialer.getApplicationContext(), "GSM call is active please try after ending the GSM call", 100).show();
						} else {
							dialer.placeCallFromHome();
						}
					} else {
						String lastCall = dialer.prefsHelper.getString("LastCall", "");
						if (lastCall.length() == 0) {
							Toast.makeText(dialer.getApplicationContext(), "Please Enter Number", 100).show();
						}
						// An empty field is filled with the stored LastCall number and the cursor
						// is put at its end. The hint toast appears only when nothing is stored.
						Dialerpage.numberEditText.setText(dialer.prefsHelper.getString("LastCall", ""));
						int len = Dialerpage.numberEditText.getText().length();
						Dialerpage.numberEditText.setSelection(len);

					}
				} else {
					Toast.makeText(dialer.getApplicationContext(), "Please Register", 100).show();
				}
			} else {
				Toast.makeText(dialer.getApplicationContext(), "Please Register", 100).show();
			}
		}else if (id == 14) {
			if (Dialerpage.numberEditText.getText().length() != 0) {
				Intent i = new Intent(ContactsContract.Intents.Insert.ACTION);
				i.setType(ContactsContract.Contacts.CONTENT_TYPE);
				i.putExtra(ContactsContract.Intents.Insert.PHONE,Dialerpage.numberEditText.getText().toString());
				dialer.startActivityForResult(i, 2);
			}else {
				Toast.makeText(dialer.getApplicationContext(), "Please Enter Number", 100).show();
			}
		}else
		{
			String digit;
			if(id==10)
				digit = "*";
			else if(id==11)
				digit = "#";
			else
				digit = Integer.toString(id);

			dialer.appendDigit(digit);
		}
	}
}
