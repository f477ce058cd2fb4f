/*
 * Switches the Login password field between plain and masked text as the show-password box is
 * checked or unchecked, and swaps the box's drawable to match.
 */
package com.app.voixme.ui;

import android.graphics.Typeface;
import android.text.InputType;
import android.widget.CompoundButton;

import com.app.voixme.R;

class PasswordVisibilityListener implements
		CompoundButton.OnCheckedChangeListener {

	final Login login;

	PasswordVisibilityListener(Login login) {

		this.login = login;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The cursor position is saved before the input type changes and restored at the end, so
		// toggling does not move the caret.
		int startSelection = login.passwordField.getSelectionStart();
		if (isChecked) {

			login.showPasswordBox.setButtonDrawable(R.drawable.show_hover);
			login.passwordField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// The typeface is set to DEFAULT in both branches, so the visible and masked states
			// use the same face.
			login.passwordField.setTypeface(Typeface.DEFAULT);

		}

		else {
			login.showPasswordBox.setButtonDrawable(R.drawable.show_normal);
			login.passwordField
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			login.passwordField.setTypeface(Typeface.DEFAULT);
		}

		login.passwordField.setSelection(startSelection);

	}

}
