/*
 * Stand-in for the audio, video and ZRTP engine that a real dialer runs beside its SIP stack:
 * it plays no sound and shows no video. It remembers the video window it is given, derives a
 * short authentication string (SAS) for a call whose answer offers ZRTP, and records when the
 * user confirms that SAS.
 */
package stubs;

import android.view.View;

import com.app.voixme.api.StringHasher;

import java.util.HashMap;
import java.util.HashSet;

public class MediaEngine {

	private static final String B32 = "ybndrfg8ejkmcpqxot1uwisza345h769";
	private static View videoWindow;
	private static final HashMap sas = new HashMap();
	private static final HashSet confirmed = new HashSet();

	public static synchronized void setVideoWindow(int callId, View window) {
		videoWindow = window;
	}

	/**
	 * Starts ZRTP for the call whose answer carried this a=zrtp-hash value; returns the SAS: the
	 * first 20 bits of a hash of the call and the peer's hash, as 4 base-32 characters.
	 */
	public static synchronized String startZrtp(int callId, String zrtpHash) {
		int bits = Integer.parseInt(StringHasher.hash(callId + ":" + zrtpHash).substring(0, 5), 16);
		String s = "";
		for (int shift = 15; shift >= 0; shift -= 5) {
			s += B32.charAt((bits >> shift) & 31);
		}
		sas.put(Integer.valueOf(callId), s);
		confirmed.remove(Integer.valueOf(callId));
		return s;
	}

	public static synchronized void confirmSas(int callId) {
		if (sas.containsKey(Integer.valueOf(callId))) {
			confirmed.add(Integer.valueOf(callId));
		}
	}

	/** Whether the user confirmed the SAS of this call. */
	public static synchronized boolean isSasConfirmed(int callId) {
		return confirmed.contains(Integer.valueOf(callId));
	}
}
