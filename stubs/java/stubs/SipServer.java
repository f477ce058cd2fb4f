package stubs;

/** SKELETON */
public class SipServer {
	/** Starts the SIP registrar and called party on UDP 127.0.0.1:5070 unless it runs already. */
	public static SipServer start() {
		return null;
	}
}
