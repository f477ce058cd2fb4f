/*
 * The calls a bound screen makes into the SIP service: account registration, placing, ending and
 * transferring calls, Bluetooth audio and ZRTP confirmation. Every method may throw
 * RemoteException, following the binder convention.
 */
package com.app.voixme.api;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * What the screens ask of the SIP service.
 */
public interface SipService2 {

	/** renew 0 unregisters the account, any other value registers it again. */
	void setAccountRegistration(int accountId, int renew) throws RemoteException;

	/** Reads the stored account again and registers it. */
	void reload() throws RemoteException;

	void makeCall(String number, int accountId, Bundle extras) throws RemoteException;

	SipCallSession[] getCalls() throws RemoteException;

	void hangup(int callId, int code) throws RemoteException;

	void setBluetoothOn(boolean on) throws RemoteException;

	/** Asks the party of callId to replace otherCallId's call with itself (REFER with Replaces). */
	void transferReplace(int callId, int otherCallId, int options) throws RemoteException;

	void confirmZrtpSas(int callId) throws RemoteException;
}
