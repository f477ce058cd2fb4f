/*
 * Toggles the settings password field between plain and masked input when the show-password box
 * changes, and updates the box drawable to match.
 */
package com.app.voixme.ui;

import android.text.InputType;
import android.text.Selection;
import android.widget.CompoundButton;

import com.app.voixme.R;

class SettingsPasswordToggle implements CompoundButton.OnCheckedChangeListener {

	final Settings_Tab tab;

	SettingsPasswordToggle(Settings_Tab tab) {

		this.tab = tab;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		int startSelection = tab.editTextPassword.getSelectionStart();
		if (isChecked) {

			tab.imgShowPassword.setButtonDrawable(R.drawable.show_hover);

			tab.editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Each branch first moves the cursor to the end of the text, but the setSelection
			// after the branches puts it back at the saved start. For example, with the text "abc"
			// and the cursor at 1, the cursor goes to 3 and then back to 1.
			int pos = tab.editTextPassword.getText().toString()
					.length();
			Selection.setSelection(
					tab.editTextPassword.getText(),
					pos);
		}

		else {
			tab.imgShowPassword.setButtonDrawable(R.drawable.show_normal);

			tab.editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			int pos = tab.editTextPassword.getText().toString()
					.length();
			Selection.setSelection(
					tab.editTextPassword.getText(),
					pos);
		}

		tab.editTextPassword.setSelection(startSelection);

	}

}
