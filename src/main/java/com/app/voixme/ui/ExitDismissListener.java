package com.app.voixme.ui;

import android.view.View;

class ExitDismissListener implements View.OnClickListener{

	final Exit_app exitApp;

	ExitDismissListener(Exit_app exitApp){
		this.exitApp = exitApp;
	}


	@Override
	public void onClick(View v) {
		// Closes the exit dialog and shows again the tab the user came from. Any exception is
		// ignored.
		try{

			exitApp.exitDialog.dismiss();
			HomeSIP.getInstance().getTabHost().setCurrentTab(exitApp.tabIndex);
		}
		catch (Exception e) {
		}
	}

}
