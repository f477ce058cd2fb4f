/*
 * Binds InCallActivity22 to the SIP service. On connect it stores the service interface in the
 * activity's static field, copies the call list, marks the activity connected, and posts the
 * call-UI and media refreshes to the UI thread. On disconnect it clears the flag and the call
 * list.
 */
package com.app.voixme.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.app.voixme.api.SipServiceStub;
import com.app.voixme.utils.AppLog;

class CallServiceConnection implements ServiceConnection {

	final InCallActivity22 activity;

	CallServiceConnection(InCallActivity22 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName classname, IBinder service) {
		InCallActivity22.service = SipServiceStub.asInterface(service);

		try {
			activity.callsInfo = InCallActivity22.service.getCalls();
			activity.serviceConnected = true;
			activity.runOnUiThread(new CallUiUpdater(activity));
			activity.runOnUiThread(new MediaStateUpdater(activity));
		} catch (RemoteException e) {
			// If getCalls throws, the static service stays set, but no refresh is posted.
			AppLog.error("InCallActivity", "Can't get back the call", e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName classname) {
		activity.serviceConnected = false;
		activity.callsInfo = null;
	}

}
