/*
 * Holds one call's number, state, media status, direction, video flag and remote contact as plain
 * public fields. The SIP service fills them in, hands copies to the screens, and the screens read
 * them through the getters.
 */
package com.app.voixme.api;

/**
 * State of one call, as the SIP service reports it.
 */
public class SipCallSession {

	/** Call states, the numbers the in-call screen switches on. */
	public static final int STATE_NULL = 0, STATE_CALLING = 1, STATE_INCOMING = 2, STATE_EARLY = 3,
			STATE_CONNECTING = 4, STATE_CONFIRMED = 5, STATE_DISCONNECTED = 6;
	/** Media states. */
	public static final int MEDIA_NONE = 0, MEDIA_ACTIVE = 1;

	public int callId;
	public int callState = STATE_NULL;
	public int mediaStatus = MEDIA_NONE;
	public boolean incoming, video;
	public String remoteContact;

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	/**
	 * True only in STATE_DISCONNECTED. The service treats such a call as final and drops it from
	 * its list when the next call is placed.
	 */
	public boolean isAfterEnded() {
		return callState == STATE_DISCONNECTED;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public boolean hasVideo() {
		return video;
	}

	/**
	 * Calling, incoming, early, connecting and confirmed all count as active; only the null and
	 * disconnected states do not.
	 */
	public boolean isActive() {
		return callState != STATE_NULL && callState != STATE_DISCONNECTED;
	}

	public String getRemoteContact() {
		return remoteContact;
	}
}
