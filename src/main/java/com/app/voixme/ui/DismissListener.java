/*
 * A dialog button handler that simply dismisses the dialog for any button pressed.
 */
package com.app.voixme.ui;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final InCallActivity22 activity;

	DismissListener(InCallActivity22 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

	}

}
