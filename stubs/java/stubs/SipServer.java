/*
 * Replacement for the operator's SIP server (registrar, proxy and the far end of every call),
 * on JAIN-SIP over UDP 127.0.0.1:5070. REGISTER: digest challenge, then a check against
 * stubs/users.txt (unknown user or wrong password: 403); keeps the bindings (Expires 0 drops
 * one). INVITE: proxy challenge and the same check, then answers as the called party (100, 180,
 * then 200 with an SDP offering ZRTP); ACK, BYE and CANCEL as SIP says. REFER with Replaces: 202,
 * then, the two parties being connected to each other, BYE on both legs.
 */
package stubs;

import com.app.voixme.api.StringHasher;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ReferToHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class SipServer implements SipListener {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 5070;
	static final String USERS = "stubs/users.txt";
	/** How long the called party rings before it answers. */
	static final long RING_MS = 300;
	private static SipServer instance;

	private final SipProvider provider;
	private final AddressFactory addresses;
	private final HeaderFactory headers;
	private final MessageFactory messages;
	private final String secret = String.valueOf(System.nanoTime());
	private final Map bindings = new HashMap();
	private final List refers = new ArrayList();
	/** INVITEs ringing, by Call-ID. */
	private final Map ringing = new HashMap();
	/** Answered calls, by Call-ID. */
	private final Map dialogs = new HashMap();
	private final Timer timer = new Timer(true);

	/** Starts the server unless it runs already; returns it. */
	public static synchronized SipServer start() {
		if (instance == null) {
			try {
				instance = new SipServer();
			} catch (Exception e) {
				throw new IllegalStateException("SIP server", e);
			}
		}
		return instance;
	}

	private SipServer() throws Exception {
		SipFactory factory = SipFactory.getInstance();
		factory.setPathName("gov.nist");
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "stub-sip-server");
		properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		SipStack stack = factory.createSipStack(properties);
		addresses = factory.createAddressFactory();
		headers = factory.createHeaderFactory();
		messages = factory.createMessageFactory();
		provider = stack.createSipProvider(stack.createListeningPoint(HOST, PORT, "udp"));
		provider.addSipListener(this);
		stack.start();
	}

	/** Registered contacts by user name. */
	public synchronized Map getBindings() {
		return new HashMap(bindings);
	}

	/** Refer-To values of the REFERs taken, Replaces decoded. */
	public synchronized List getRefers() {
		return new ArrayList(refers);
	}

	public synchronized void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		String method = request.getMethod();
		try {
			if (method.equals(Request.ACK)) {
				return;
			}
			ServerTransaction transaction = event.getServerTransaction();
			if (transaction == null) {
				transaction = provider.getNewServerTransaction(request);
			}
			if (method.equals(Request.REGISTER)) {
				register(request, transaction);
			} else if (method.equals(Request.INVITE)) {
				invite(request, transaction);
			} else if (method.equals(Request.CANCEL)) {
				ServerTransaction invite = (ServerTransaction) ringing.remove(callId(request));
				if (invite == null) {
					transaction.sendResponse(messages.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, request));
					return;
				}
				transaction.sendResponse(messages.createResponse(Response.OK, request));
				invite.sendResponse(answer(invite.getRequest(), Response.REQUEST_TERMINATED));
			} else if (method.equals(Request.BYE)) {
				dialogs.remove(callId(request));
				transaction.sendResponse(messages.createResponse(Response.OK, request));
			} else if (method.equals(Request.REFER)) {
				refer(request, transaction);
			} else {
				// This stub sends the 405 without an Allow header and answers OPTIONS with it too,
				// whereas RFC 3261 requires a 405 to list the allowed methods.
				transaction.sendResponse(messages.createResponse(Response.METHOD_NOT_ALLOWED, request));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void register(Request request, ServerTransaction transaction) throws Exception {
		AuthorizationHeader credentials = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
		if (credentials == null) {
			transaction.sendResponse(challenge(request, Response.UNAUTHORIZED));
			return;
		}
		String user = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
		if (!user.equals(credentials.getUsername()) || !authentic(request, credentials)) {
			transaction.sendResponse(messages.createResponse(Response.FORBIDDEN, request));
			return;
		}
		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		// Only the Expires header sets the lifetime, defaulting to 3600 seconds; an expires
		// parameter on the Contact is ignored in this stub, unlike an RFC 3261 registrar, which
		// honors that parameter per contact.
		int expires = request.getExpires() != null ? request.getExpires().getExpires() : 3600;
		Response ok = messages.createResponse(Response.OK, request);
		if (expires == 0) {
			bindings.remove(user);
		} else {
			// This stub keeps one contact per user, and a new REGISTER replaces the old one; an
			// RFC 3261 registrar keeps every contact registered for the address of record until
			// each one expires.
			bindings.put(user, contact.getAddress().getURI().toString());
			ok.addHeader(contact);
			ok.addHeader(headers.createExpiresHeader(expires));
		}
		transaction.sendResponse(ok);
	}

	private void invite(final Request request, final ServerTransaction transaction) throws Exception {
		AuthorizationHeader credentials = (AuthorizationHeader) request.getHeader(ProxyAuthorizationHeader.NAME);
		if (credentials == null) {
			transaction.sendResponse(challenge(request, Response.PROXY_AUTHENTICATION_REQUIRED));
			return;
		}
		if (!authentic(request, credentials)) {
			transaction.sendResponse(messages.createResponse(Response.FORBIDDEN, request));
			return;
		}
		final String sdp = sdp(request);
		if (sdp == null) {
			transaction.sendResponse(messages.createResponse(Response.NOT_ACCEPTABLE_HERE, request));
			return;
		}
		transaction.sendResponse(messages.createResponse(Response.TRYING, request));
		transaction.sendResponse(answer(request, Response.RINGING));
		final String callId = callId(request);
		ringing.put(callId, transaction);
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (SipServer.this) {
					if (ringing.remove(callId) != transaction) {
						return;
					}
					try {
						Response ok = answer(request, Response.OK);
						ok.setContent(sdp, headers.createContentTypeHeader("application", "sdp"));
						transaction.sendResponse(ok);
						dialogs.put(callId, transaction.getDialog());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, RING_MS);
	}

	/**
	 * REFER with Replaces naming another answered call: the referring party and the replaced
	 * call's party now talk to each other, so both of the caller's legs end.
	 */
	private void refer(Request request, ServerTransaction transaction) throws Exception {
		ReferToHeader referTo = (ReferToHeader) request.getHeader(ReferToHeader.NAME);
		String target = URLDecoder.decode(referTo.getAddress().getURI().toString(), "UTF-8");
		String replaces = String.valueOf(((SipURI) referTo.getAddress().getURI()).getHeader("Replaces"));
		replaces = URLDecoder.decode(replaces, "UTF-8");
		String replacedId = replaces.split(";")[0];
		Dialog referring = (Dialog) dialogs.get(callId(request));
		Dialog replaced = (Dialog) dialogs.get(replacedId);
		if (referring == null || replaced == null || !replaces.equals(replacedId + ";to-tag="
				+ replaced.getLocalTag() + ";from-tag=" + replaced.getRemoteTag())) {
			transaction.sendResponse(messages.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, request));
			return;
		}
		transaction.sendResponse(messages.createResponse(Response.ACCEPTED, request));
		refers.add(target);
		dialogs.remove(callId(request));
		dialogs.remove(replacedId);
		referring.sendRequest(provider.getNewClientTransaction(referring.createRequest(Request.BYE)));
		replaced.sendRequest(provider.getNewClientTransaction(replaced.createRequest(Request.BYE)));
	}

	/** A response of the called party: its tag, computed from the call, and its contact. */
	private Response answer(Request request, int code) throws Exception {
		Response response = messages.createResponse(code, request);
		String fromTag = ((FromHeader) request.getHeader(FromHeader.NAME)).getTag();
		((ToHeader) response.getHeader(ToHeader.NAME)).setTag(StringHasher.hash(callId(request) + fromTag).substring(0, 8));
		response.addHeader(headers.createContactHeader(addresses.createAddress("sip:"
				+ ((SipURI) request.getRequestURI()).getUser() + "@" + HOST + ":" + PORT)));
		return response;
	}

	/** The called party's SDP answer to the offer (its first audio codec), offering ZRTP; null without audio. */
	private String sdp(Request request) throws Exception {
		String offer = request.getRawContent() == null ? "" : new String(request.getRawContent(), "UTF-8");
		Matcher audio = Pattern.compile("m=audio (\\d+) RTP/AVP (\\d+)").matcher(offer);
		if (!audio.find()) {
			return null;
		}
		byte[] hello = MessageDigest.getInstance("SHA-256").digest((callId(request) + offer).getBytes("UTF-8"));
		return "v=0\r\no=" + ((SipURI) request.getRequestURI()).getUser() + " " + offer.length()
				+ " 1 IN IP4 " + HOST + "\r\ns=-\r\nc=IN IP4 " + HOST + "\r\nt=0 0\r\nm=audio "
				+ (Integer.parseInt(audio.group(1)) + 2) + " RTP/AVP " + audio.group(2)
				+ "\r\na=zrtp-hash:1.10 " + String.format("%064x", new BigInteger(1, hello)) + "\r\n";
	}

	private Response challenge(Request request, int code) throws Exception {
		Response response = messages.createResponse(code, request);
		WWWAuthenticateHeader header = code == Response.UNAUTHORIZED
				? headers.createWWWAuthenticateHeader("Digest")
				: headers.createProxyAuthenticateHeader("Digest");
		header.setRealm(HOST);
		header.setNonce(nonce(request));
		header.setAlgorithm("MD5");
		response.setHeader(header);
		return response;
	}

	/** The nonce of a challenge, tied to the call. */
	private String nonce(Request request) {
		return StringHasher.hash(callId(request) + ":" + secret);
	}

	/** Whether the digest answers this call's nonce with the user's password from users.txt. */
	private boolean authentic(Request request, AuthorizationHeader credentials) throws Exception {
		String password = (String) users().get(credentials.getUsername());
		// The nonce is derived from the Call-ID and the secret and carries no time, so it never
		// expires in this stub; RFC 3261 digest servers can mark a nonce stale and issue a new
		// one.
		if (password == null || !nonce(request).equals(credentials.getNonce())) {
			return false;
		}
		String ha1 = StringHasher.hash(credentials.getUsername() + ":" + HOST + ":" + password);
		String ha2 = StringHasher.hash(request.getMethod() + ":" + credentials.getURI());
		return StringHasher.hash(ha1 + ":" + credentials.getNonce() + ":" + ha2).equals(credentials.getResponse());
	}

	/** User name to SIP password, from users.txt (inactive users too). */
	private static Map users() throws Exception {
		Map users = new HashMap();
		BufferedReader in = new BufferedReader(new FileReader(USERS));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length >= 2 && !fields[0].startsWith("#")) {
				users.put(fields[0], fields[1]);
			}
		}
		in.close();
		return users;
	}

	private static String callId(Request request) {
		return ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
	}

	public void processResponse(ResponseEvent event) {
	}

	public void processTimeout(TimeoutEvent event) {
	}

	public void processIOException(IOExceptionEvent event) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
