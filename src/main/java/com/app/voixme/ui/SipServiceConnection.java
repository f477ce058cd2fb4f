/*
 * Service connection that stores the bound SIP service interface in HomeSIP's static sipService on
 * connect and sets it to null on disconnect. Readers of that field can therefore find it null.
 */
package com.app.voixme.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.app.voixme.api.SipServiceStub;

class SipServiceConnection implements ServiceConnection {

	final HomeSIP homeSip;

	SipServiceConnection(HomeSIP homeSip){this.homeSip = homeSip;
	}


	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder){
		HomeSIP.sipService = SipServiceStub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName){
		HomeSIP.sipService = null;
	}
}
