/*
 * Logout click handler that records has_been_quit as true in preferences before calling HomeSIP's
 * disconnectAndExit.
 */
package com.app.voixme.ui;

import android.view.View;

class HomeLogoutListener implements View.OnClickListener{

	final HomeSIP homeSip;

	HomeLogoutListener(HomeSIP homeSip){
		this.homeSip = homeSip;
	}

	@Override
	public void onClick(View v) {
		homeSip.prefsHelper.putBoolean("has_been_quit", true);
		homeSip.disconnectAndExit();
	}

}
