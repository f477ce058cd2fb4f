/*
 * Maps a session's call state number to a label by indexing the array, so state 5 reads Confirmed;
 * a null session gives an empty string.
 */
package com.app.voixme.utils;

import android.content.Context;

import com.app.voixme.api.SipCallSession;

/**
 * Readable name of a call's state.
 */
public class CallStateFormatter {

	private static final String[] STATES = { "", "Calling", "Incoming", "Ringing", "Connecting",
			"Confirmed", "Disconnected" };

	public static String format(SipCallSession session, Context context) {
		if (session == null) {
			return "";
		}
		return STATES[session.getCallState()];
	}
}
