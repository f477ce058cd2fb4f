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
		// Back dismisses the exit popup and shows again the tab the user came from.
		try{

			exitApp.exitDialog.dismiss();
			HomeSIP.getInstance().getTabHost().setCurrentTab(exitApp.tabIndex);
		}
		catch(Exception e){}
	}
}
