/*
 * Makes the service's binder object implement the interface itself. A bind within the same process
 * therefore gets the service back from asInterface by a plain cast.
 */
package com.app.voixme.api;

import android.os.Binder;
import android.os.IBinder;

/**
 * The SIP service's binder.
 */
public abstract class SipServiceStub extends Binder implements SipService2 {

	/** The service behind a binder, null for a null or foreign binder. */
	public static SipService2 asInterface(IBinder binder) {
		return binder instanceof SipService2 ? (SipService2) binder : null;
	}
}
