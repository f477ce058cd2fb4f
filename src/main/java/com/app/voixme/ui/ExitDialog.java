package com.app.voixme.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Back on this dialog closes the exit popup held by Exit_app.
 */
class ExitDialog extends Dialog {

	final Exit_app exitApp;

	ExitDialog(Exit_app exitApp, Context context){
		super(context);
		this.exitApp = exitApp;
	}


	@Override
	public void onBackPressed() {
		// Back only dismisses the exit popup.
		try{

			exitApp.exitDialog.dismiss();
		}
		catch(Exception e){}
	}
}
