package com.app.voixme.ui;

import android.view.View;

class ExitButtonListener implements View.OnClickListener{
	private final String message;

	final Exit_app exitApp;

	ExitButtonListener(Exit_app exitApp, String message){
		this.exitApp = exitApp;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		// The message decides the role. One starting with "Please" only closes the dialog and
		// shows again the tab the user came from. Any other message quits.
		if(message.startsWith("Please"))
		{
			exitApp.exitDialog.dismiss();
			HomeSIP.getInstance().getTabHost().setCurrentTab(exitApp.tabIndex);
		}else
		{
			exitApp.prefsHelper.putBoolean("has_been_quit", true);
			exitApp.disconnectAndExit();
		}
	}
}
