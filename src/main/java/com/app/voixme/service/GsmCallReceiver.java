/*
 * Records in preferences whether the phone has a telephony call. Ringing or off-hook sets
 * isGSMCall true, and idle clears it.
 */
package com.app.voixme.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.app.voixme.utils.PrefStore;

/**
 * Keeps "isGSMCall" set while a phone (GSM) call rings or runs; the dialer refuses calls then.
 */
public class GsmCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// A missing state extra does not equal idle, so it sets the flag true.
		new PrefStore(context).putBoolean("isGSMCall",
				!TelephonyManager.EXTRA_STATE_IDLE.equals(state));
	}
}
