package com.app.voixme.ui;

import android.view.View;

class ExitDismissListener implements View.OnClickListener{

	final Exit_app exitApp;

	ExitDismissListener(Exit_app exitApp){
		this.exitApp = exitApp;
	}


	@Override
	public void onClick(View v) {
		// Closes the exit dialog. Any exception from dismissing is ignored.
		try{

			exitApp.exitDialog.dismiss();
		}
		catch (Exception e) {
		}
	}

}
