/*
 * Runnable that refreshes a Dialerpage's balance view through AppConfig.updateBalance, passing the
 * page's SIP profile credentials. It does nothing while no profile is set.
 */
package com.app.voixme.ui;

import com.app.voixme.config.AppConfig;

class DialerInitRunnable implements Runnable {

	final Dialerpage dialer;

	DialerInitRunnable(Dialerpage dialer){
		this.dialer = dialer;
	}


	@Override
	public void run() {
		if(dialer.sipProfile!=null) {
			AppConfig.updateBalance(Dialerpage.balance, Splash.serverAddress, dialer.sipProfile.username, dialer.sipProfile.password, dialer.sipProfile.domain, dialer.getApplicationContext());
		}

	}
}
