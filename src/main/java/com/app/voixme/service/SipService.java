/*
 * Runs the app's SIP side on a JAIN-SIP stack built in onCreate: registration, outgoing calls,
 * hang-up and transfer. A single worker thread sends requests in order, while JAIN-SIP's own
 * threads deliver responses into Events. The two sides meet in the shared call list and the
 * registration fields, guarded by lock. The worker blocks on a latch that Events releases when a
 * final REGISTER response arrives. Screens learn of changes through ACTION_CALL_CHANGED broadcasts
 * and through reg_status written to account row 1 on the main thread, and they pull call states
 * with getCalls.
 */
package com.app.voixme.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.app.voixme.R;
import com.app.voixme.api.SipCallSession;
import com.app.voixme.api.SipProfile;
import com.app.voixme.api.SipServiceStub;
import com.app.voixme.db.DBProvider;
import com.app.voixme.ui.InCallActivity22;
import com.app.voixme.utils.ApiLevelUtils;
import com.app.voixme.utils.AppLog;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.RouteHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import stubs.MediaEngine;

/**
 * The dialer's SIP side, on JAIN-SIP: registers account 1 with its registrar (digest auth),
 * places, ends and transfers calls (INVITE, ACK, BYE, CANCEL, REFER with Replaces) and tells the
 * screens through account 1's reg_status column and broadcasts. Media goes to the stand-in engine.
 */
public class SipService extends Service {

	/**
	 * These broadcasts carry no call data; receivers call getCalls to read the new states.
	 */
	public static final String ACTION_CALL_CHANGED = "com.app.voixme.service.CALL_CHANGED";
	public static final String ACTION_MEDIA_CHANGED = "com.app.voixme.service.MEDIA_CHANGED";
	public static final String ACTION_ZRTP_SAS = "com.app.voixme.service.ZRTP_SAS";
	/**
	 * Receiving this action stops the service. From API 33 the receiver is registered as not
	 * exported, so other apps cannot reach it there.
	 */
	public static final String ACTION_OUTGOING_UNREGISTER = "com.app.voixme.service.ACTION_OUTGOING_UNREGISTER";
	/**
	 * Counts service instances in this process so each stack gets a distinct STACK_NAME.
	 */
	private static int stacks;

	/** One call: the session the screens see and its SIP side. */
	private static class Call {
		final SipCallSession session = new SipCallSession();
		String sipCallId;
		ClientTransaction invite;
		Dialog dialog;
		boolean answered, cancelled;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Sends the requests in the order they were asked for. */
	private final ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1);
	/**
	 * Guards calls, each Call's fields and refresh across the binder, worker, main and JAIN-SIP
	 * listener threads.
	 */
	private final Object lock = new Object();
	private final ArrayList calls = new ArrayList();
	private final Random random = new Random();
	private SipStackImpl stack;
	private SipProvider provider;
	private AddressFactory addresses;
	private HeaderFactory headers;
	private MessageFactory messages;
	private AuthenticationHelper auth;
	private String host;
	private int port;
	/**
	 * Volatile because binder threads and the worker read it while loadAccount replaces it. It
	 * stays null until a stored account 1 is found.
	 */
	private volatile SipProfile account;
	/**
	 * The Call-ID, From tag and rising CSeq are reused across refreshes so the registrar sees one
	 * binding. regCode and regReason hold the last outcome.
	 */
	private String regCallId, regTag, regReason;
	private long regCseq;
	private int regCode, lastCallId;
	/**
	 * A new latch is made for each REGISTER; Events counts it down on a final response or a
	 * timeout.
	 */
	private volatile CountDownLatch regDone;
	/**
	 * The pending re-registration, cancelled whenever a new register is asked for so that only one
	 * refresh chain runs.
	 */
	private ScheduledFuture refresh;

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	private final SipServiceStub binder = new SipServiceStub() {
		// Only the loaded account is handled; accountId is not consulted. renew 0 sends expires 0
		// on the existing Call-ID, and any other value registers again with the account's
		// interval.
		public void setAccountRegistration(int accountId, int renew) {
			if (account != null) {
				register(account, false, renew == 0 ? 0 : account.reregInterval);
			}
		}

		public void reload() {
			loadAccount();
		}

		public void makeCall(String number, int accountId, Bundle extras) {
			placeCall(number);
		}

		// Returns copies carrying id, state, media status and remote contact, so callers never see
		// fields change under them.
		public SipCallSession[] getCalls() {
			synchronized (lock) {
				SipCallSession[] sessions = new SipCallSession[calls.size()];
				for (int i = 0; i < sessions.length; i++) {
					SipCallSession s = ((Call) calls.get(i)).session;
					sessions[i] = new SipCallSession();
					sessions[i].callId = s.callId;
					sessions[i].callState = s.callState;
					sessions[i].mediaStatus = s.mediaStatus;
					sessions[i].remoteContact = s.remoteContact;
				}
				return sessions;
			}
		}

		public void hangup(int callId, int code) {
			// With a null SIP Call-ID, find looks the call up by its number. An unknown number
			// gives null, which endCall ignores.
			endCall(find(callId, null));
		}

		public void setBluetoothOn(boolean on) {
			AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (on) {
				audio.startBluetoothSco();
			} else {
				audio.stopBluetoothSco();
			}
			audio.setBluetoothScoOn(on);
			// The new setting travels as the "bluetooth" extra.
			broadcast(new Intent(ACTION_MEDIA_CHANGED).putExtra("bluetooth", on));
		}

		public void transferReplace(int callId, int otherCallId, int options) {
			refer(find(callId, null), find(otherCallId, null));
		}

		public void confirmZrtpSas(int callId) {
			MediaEngine.confirmSas(callId);
		}
	};

	/** Hands the video window on to the media engine. */
	public static void setVideoWindow(int callId, View window, boolean before) {
		MediaEngine.setVideoWindow(callId, window);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Made directly rather than through SipFactory, which loads the implementation with
			// its own class loader (not the app's under a test host).
			Properties properties = new Properties();
			properties.setProperty("javax.sip.STACK_NAME", "voixme-" + (++stacks));
			properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
			stack = new SipStackImpl(properties);
			addresses = new AddressFactoryImpl();
			headers = new HeaderFactoryImpl();
			messages = new MessageFactoryImpl();
			host = getString(R.string.sip_local_address);
			// Binding port 0 lets the system pick a free port. The socket is closed at once and
			// that port is handed to the listening point, so host must be an address of this
			// device.
			DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(host));
			port = socket.getLocalPort();
			socket.close();
			provider = stack.createSipProvider(stack.createListeningPoint(host, port, "udp"));
			provider.addSipListener(new Events());
			// Credentials are taken from whichever account is current when a challenge arrives, so
			// a reload takes effect at the next challenge.
			auth = stack.getAuthenticationHelper(new AccountManager() {
				public UserCredentials getCredentials(ClientTransaction transaction, String realm) {
					final SipProfile profile = account;
					return new UserCredentials() {
						public String getUserName() {
							return profile.username;
						}

						public String getPassword() {
							return profile.password;
						}

						public String getSipDomain() {
							return profile.domain;
						}
					};
				}
			}, headers);
			// Any setup failure aborts service creation, since nothing here works without the
			// stack.
			stack.start();
		} catch (Exception e) {
			throw new IllegalStateException("SIP stack", e);
		}
		// Delayed tasks, such as a pending refresh, are dropped at shutdown. Tasks already queued
		// with execute still run.
		worker.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		IntentFilter filter = new IntentFilter(ACTION_OUTGOING_UNREGISTER);
		if (ApiLevelUtils.isAtLeast(33)) {
			registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(stopReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command reloads account 1 and registers it afresh. START_STICKY asks the
		// system to restart the service after it is killed.
		loadAccount();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The order matters: stop accepting stop requests, let the worker drain, then stop the
		// stack the worker sends through.
		unregisterReceiver(stopReceiver);
		worker.shutdown();
		try {
			// A queued unregister still goes out before the stack stops.
			worker.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			AppLog.error("SipService", "Interrupted while stopping", e);
		}
		stack.stop();
		super.onDestroy();
	}

	/** Reads account 1 again and, when it is stored, starts a new registration of it. */
	private void loadAccount() {
		SipProfile profile = SipProfile.getProfileFromDbId(this, 1, DBProvider.ACCOUNT_FULL_PROJECTION);
		// A missing row leaves the current account and registration as they were.
		if (profile.id != -1) {
			account = profile;
			// fresh drops the old Call-ID and its cached credentials, since the stored account may
			// have changed.
			register(profile, true, profile.reregInterval);
		}
	}

	/** Queues a REGISTER (expires 0: unregister); fresh starts a new Call-ID without cached credentials. */
	private void register(final SipProfile profile, final boolean fresh, final int expires) {
		// The cancel does not interrupt, so a refresh already sending runs to its end and the new
		// request queues behind it on the single worker.
		synchronized (lock) {
			if (refresh != null) {
				refresh.cancel(false);
			}
		}
		worker.execute(new Runnable() {
			public void run() {
				sendRegister(profile, fresh, expires);
			}
		});
	}

	/** Runs on the worker: sends the REGISTER, waits for its outcome and stores it. */
	private void sendRegister(final SipProfile profile, boolean fresh, final int expires) {
		// Defaults to 408, so a wait that ends with no response reports Request Timeout. That
		// covers a latch timeout and a countDown by processTimeout.
		regCode = 408;
		regReason = "Request Timeout";
		try {
			// A first registration has no Call-ID yet, even when fresh is false.
			if (fresh || regCallId == null) {
				if (regCallId != null) {
					auth.removeCachedAuthenticationHeaders(regCallId);
				}
				regCallId = provider.getNewCallId().getCallId();
				regTag = tag();
			}
			Address aor = addresses.createAddress("sip:" + profile.username + "@" + profile.domain);
			// To and From both carry the address of record sip:user@domain. To has no tag, as fits
			// a REGISTER outside a dialog.
			Request request = messages.createRequest(addresses.createURI(profile.registrarUri),
					Request.REGISTER, headers.createCallIdHeader(regCallId),
					headers.createCSeqHeader(++regCseq, Request.REGISTER),
					headers.createFromHeader(aor, regTag), headers.createToHeader(aor, null), vias(),
					headers.createMaxForwardsHeader(70));
			request.addHeader(contact(profile));
			// expires 0 asks the registrar to remove the binding.
			request.addHeader(headers.createExpiresHeader(expires));
			if (profile.proxies != null) {
				// Only the first proxy is used, as a loose-routing Route.
				request.addHeader(route(profile.proxies[0]));
			}
			// Credentials of this Call-ID's last challenge go out at once: an unregister needs no
			// second round trip, so it lands even when the service stops right after.
			auth.setAuthenticationHeaders(request);
			regDone = new CountDownLatch(1);
			provider.getNewClientTransaction(request).sendRequest();
			// Blocks the worker for up to 40 seconds, so later requests wait behind this one.
			// regCode is read afterwards whether or not the latch was released.
			regDone.await(40, TimeUnit.SECONDS);
		} catch (Exception e) {
			AppLog.error("SipService", "REGISTER failed", e);
			regReason = e.toString();
		}
		String status;
		if (regCode == Response.OK) {
			// A 200 to an expires-0 request means unregistered.
			status = expires == 0 ? "Unregistered" : "Registered";
			if (expires > 0) {
				synchronized (lock) {
					// Refreshes at three quarters of the interval: expires 3600 gives a refresh
					// after 2700 seconds. fresh is false, so the Call-ID and cached credentials
					// carry over.
					refresh = worker.schedule(new Runnable() {
						public void run() {
							sendRegister(profile, false, expires);
						}
					}, expires * 3 / 4, TimeUnit.SECONDS);
				}
			}
		} else {
			// A 403 Forbidden stores "Registration failed: 403 Forbidden". An exception stores 408
			// and the exception's text.
			status = "Registration failed: " + regCode + " " + regReason;
		}
		final ContentValues values = new ContentValues();
		values.put(SipProfile.FIELD_REG_STATUS, status);
		// The row update runs on the main thread and notifies the table URI, so cursors on
		// accounts refresh and pick up the status.
		handler.post(new Runnable() {
			public void run() {
				getContentResolver().update(
						ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, 1), values, null, null);
			}
		});
	}

	private void placeCall(String number) {
		final SipProfile profile = account;
		final Call call = new Call();
		synchronized (lock) {
			// Ended calls are dropped before the new call is added. The list therefore holds only
			// live calls plus those that ended since the last call was placed.
			for (int i = calls.size() - 1; i >= 0; i--) {
				if (((Call) calls.get(i)).session.isAfterEnded()) {
					calls.remove(i);
				}
			}
			// Call numbers start at 1 and only grow within this service instance; sendInvite also
			// uses them to pick each call's RTP port.
			call.session.callId = ++lastCallId;
			call.session.callState = SipCallSession.STATE_CALLING;
			// The dialed number becomes the request URI at the account's domain: 100 with domain
			// host gives sip:100@host.
			call.session.remoteContact = "sip:" + number + "@" + profile.domain;
			calls.add(call);
		}
		// The in-call screen opens before the INVITE is sent. Starting an activity from a service
		// needs FLAG_ACTIVITY_NEW_TASK.
		handler.post(new Runnable() {
			public void run() {
				startActivity(new Intent(SipService.this, InCallActivity22.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		changed();
		worker.execute(new Runnable() {
			public void run() {
				sendInvite(call, profile);
			}
		});
	}

	private void sendInvite(Call call, SipProfile profile) {
		try {
			Address to = addresses.createAddress(call.session.remoteContact);
			// A minimal SDP offer: one audio stream at host offering PCMU (0) and PCMA (8). The
			// port is rtrp plus twice the call number, so with rtrp 4000 call 1 uses 4002 and call
			// 2 uses 4004.
			String sdp = "v=0\r\no=" + profile.username + " " + System.currentTimeMillis()
					+ " 1 IN IP4 " + host + "\r\ns=voixme\r\nc=IN IP4 " + host + "\r\nt=0 0\r\nm=audio "
					+ (profile.rtrp + 2 * call.session.callId)
					+ " RTP/AVP 0 8\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\n";
			CallIdHeader callId = provider.getNewCallId();
			Request request = messages.createRequest(to.getURI(), Request.INVITE, callId,
					headers.createCSeqHeader(1L, Request.INVITE),
					headers.createFromHeader(addresses.createAddress("sip:" + profile.username + "@"
							+ profile.domain), tag()), headers.createToHeader(to, null), vias(),
					headers.createMaxForwardsHeader(70),
					headers.createContentTypeHeader("application", "sdp"), sdp.getBytes("UTF-8"));
			request.addHeader(contact(profile));
			// Without a proxy, the registrar is the first hop.
			request.addHeader(route(profile.proxies != null ? profile.proxies[0] : profile.registrarUri));
			// Checked under lock so that a hang-up which came while the request was being built
			// sends nothing. endCall then finds invite null and sends no CANCEL.
			synchronized (lock) {
				if (call.session.isAfterEnded()) {
					return;
				}
				call.sipCallId = callId.getCallId();
				call.invite = provider.getNewClientTransaction(request);
				call.invite.sendRequest();
			}
		} catch (Exception e) {
			AppLog.error("SipService", "INVITE failed", e);
			// Any failure building or sending the INVITE ends the call, and the screens learn of
			// it through the broadcast.
			setState(call, SipCallSession.STATE_DISCONNECTED);
		}
	}

	/** Local hang-up: the call ends now; CANCEL goes out before the answer, BYE after it. */
	private void endCall(final Call call) {
		// setState returns false for a call already ended, so repeated hang-ups send only one
		// CANCEL or BYE.
		if (call == null || !setState(call, SipCallSession.STATE_DISCONNECTED)) {
			return;
		}
		worker.execute(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						// These flags are read and set under the same lock as in answered(). If
						// the 200 was handled first, a BYE goes out here. Otherwise cancelled is
						// set, and if a 200 still arrives despite the CANCEL, answered() sends a
						// BYE after its ACK.
						if (call.answered) {
							bye(call.dialog);
						} else if (call.invite != null) {
							call.cancelled = true;
							provider.getNewClientTransaction(call.invite.createCancel()).sendRequest();
						}
					} catch (Exception e) {
						AppLog.error("SipService", "Hang-up failed", e);
					}
				}
			}
		});
	}

	/** Asks call's party to take other's place: REFER whose Refer-To replaces other's dialog. */
	private void refer(final Call call, final Call other) {
		worker.execute(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						Dialog replaced = other.dialog;
						// The value is Call-ID;to-tag;from-tag, seen from this side of the other
						// dialog: its remote tag becomes to-tag and its local tag becomes
						// from-tag.
						String replaces = replaced.getCallId().getCallId() + ";to-tag="
								+ replaced.getRemoteTag() + ";from-tag=" + replaced.getLocalTag();
						SipURI target = (SipURI) replaced.getRemoteParty().getURI().clone();
						// Replaces travels as a header of the Refer-To URI and is URL-encoded
						// because it contains ';' and '='.
						target.setHeader("Replaces", URLEncoder.encode(replaces, "UTF-8"));
						// The REFER is sent inside call's dialog, so call must already be
						// answered.
						Request refer = call.dialog.createRequest(Request.REFER);
						refer.addHeader(headers.createReferToHeader(addresses.createAddress(target)));
						refer.setHeader(contact(account));
						call.dialog.sendRequest(provider.getNewClientTransaction(refer));
					} catch (Exception e) {
						AppLog.error("SipService", "REFER failed", e);
					}
				}
			}
		});
	}

	private void bye(Dialog dialog) throws Exception {
		// A BYE created from the dialog takes the dialog's Call-ID, tags, route set and next CSeq.
		dialog.sendRequest(provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
	}

	/** The call with this number, or with this SIP Call-ID when callId is null. */
	private Call find(int callId, String sipCallId) {
		synchronized (lock) {
			for (int i = 0; i < calls.size(); i++) {
				Call call = (Call) calls.get(i);
				// Matching by Call-ID skips calls whose INVITE has not gone out yet, since their
				// sipCallId is still null.
				if (sipCallId == null ? call.session.callId == callId : sipCallId.equals(call.sipCallId)) {
					return call;
				}
			}
			return null;
		}
	}

	/** Moves the call to a new state (never out of disconnected); true when it changed. */
	private boolean setState(Call call, int state) {
		synchronized (lock) {
			// Disconnected is final. Late responses or a repeated hang-up can neither revive nor
			// re-announce an ended call.
			if (call.session.isAfterEnded() || call.session.callState == state) {
				return false;
			}
			call.session.callState = state;
		}
		// The broadcast is made outside the lock, since it is posted to the main thread anyway.
		changed();
		return true;
	}

	private void changed() {
		broadcast(new Intent(ACTION_CALL_CHANGED));
	}

	private void broadcast(final Intent intent) {
		// Broadcasts go out from the main thread in the order they were posted.
		handler.post(new Runnable() {
			public void run() {
				sendBroadcast(intent);
			}
		});
	}

	private ArrayList vias() throws Exception {
		ArrayList vias = new ArrayList();
		// A single Via with this listening point's host and port; the null branch lets the stack
		// generate one.
		vias.add(headers.createViaHeader(host, port, "udp", null));
		return vias;
	}

	private ContactHeader contact(SipProfile profile) throws Exception {
		// Contact names this device's listening point rather than the account domain, so requests
		// inside a dialog reach it directly.
		return headers.createContactHeader(addresses.createAddress("sip:" + profile.username + "@"
				+ host + ":" + port));
	}

	private RouteHeader route(String uri) throws Exception {
		SipURI next = (SipURI) addresses.createURI(uri);
		// The lr parameter marks loose routing, so the request URI stays the callee and the proxy
		// only forwards.
		next.setLrParam();
		return headers.createRouteHeader(addresses.createAddress(next));
	}

	private String tag() {
		// A random 32-bit value in hex, one to eight digits, used as a From tag.
		return Integer.toHexString(random.nextInt());
	}

	/** JAIN-SIP's events, on its own threads. */
	private class Events implements SipListener {

		public void processResponse(ResponseEvent event) {
			Response response = event.getResponse();
			int code = response.getStatusCode();
			CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
			ClientTransaction transaction = event.getClientTransaction();
			// Responses are told apart by their CSeq method. REGISTER responses feed the waiting
			// worker, and INVITE responses drive the matching call's state.
			if (Request.REGISTER.equals(cseq.getMethod())) {
				try {
					if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
							&& transaction != null) {
						// A 401 or 407 is answered by resending with credentials on a new
						// transaction. The latch keeps waiting for the retry's response.
						auth.handleChallenge(response, transaction, provider, -1, true).sendRequest();
						return;
					}
				} catch (Exception e) {
					AppLog.error("SipService", "REGISTER challenge", e);
				}
				// Only final responses release the worker. The CSeq is taken from the response
				// because the challenge retry raised it, so the next REGISTER continues after it.
				if (code >= 200) {
					regCseq = cseq.getSeqNumber();
					regCode = code;
					regReason = response.getReasonPhrase();
					regDone.countDown();
				}
			} else if (Request.INVITE.equals(cseq.getMethod())) {
				// INVITE responses are matched by Call-ID; a response for an unknown call is
				// dropped.
				Call call = find(0, ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId());
				if (call == null) {
					return;
				}
				if (code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) {
					synchronized (lock) {
						try {
							// A call hung up in the meantime is not retried and simply ends.
							if (transaction != null && !call.session.isAfterEnded()) {
								// The retried transaction replaces invite, so a later CANCEL
								// targets the request that is actually pending.
								call.invite = auth.handleChallenge(response, transaction, provider, -1, true);
								call.invite.sendRequest();
								return;
							}
						} catch (Exception e) {
							AppLog.error("SipService", "INVITE challenge", e);
						}
					}
					setState(call, SipCallSession.STATE_DISCONNECTED);
				} else if (code < 200 && code > 100) {
					setState(call, SipCallSession.STATE_EARLY);
				} else if (code < 300 && code >= 200) {
					answered(call, event.getDialog(), response);
				} else if (code >= 300) {
					setState(call, SipCallSession.STATE_DISCONNECTED);
				}
			}
		}

		/** 200 to the INVITE: ACK; BYE when the call was cancelled meanwhile; else confirmed. */
		private void answered(Call call, Dialog dialog, Response response) {
			synchronized (lock) {
				// A second 200 for the same call returns here without another ACK.
				if (call.answered) {
					return;
				}
				call.answered = true;
				call.dialog = dialog;
				try {
					dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME))
							.getSeqNumber()));
					if (call.cancelled) {
						bye(dialog);
					}
				} catch (Exception e) {
					AppLog.error("SipService", "ACK failed", e);
				}
				call.session.mediaStatus = SipCallSession.MEDIA_ACTIVE;
			}
			// For a call already ended locally, setState fails, so ZRTP is never started for it.
			if (setState(call, SipCallSession.STATE_CONFIRMED) && response.getRawContent() != null) {
				// Takes the rest of the first a=zrtp-hash: line in the answer's body and starts
				// ZRTP with it. The engine's result is broadcast as the "sas" extra, together with
				// "call_id".
				Matcher zrtp = Pattern.compile("a=zrtp-hash:(.+)").matcher(new String(response.getRawContent()));
				if (zrtp.find()) {
					broadcast(new Intent(ACTION_ZRTP_SAS).putExtra("call_id", call.session.callId)
							.putExtra("sas", MediaEngine.startZrtp(call.session.callId, zrtp.group(1).trim())));
				}
			}
		}

		public void processRequest(RequestEvent event) {
			Request request = event.getRequest();
			// Only BYE is handled; other requests get no answer here.
			if (!Request.BYE.equals(request.getMethod())) {
				return;
			}
			try {
				ServerTransaction transaction = event.getServerTransaction();
				if (transaction == null) {
					// A request that arrived without a server transaction gets one, so the 200 can
					// be sent.
					transaction = provider.getNewServerTransaction(request);
				}
				// The 200 goes out before the call lookup, so a BYE for an unknown call is
				// answered too.
				transaction.sendResponse(messages.createResponse(Response.OK, request));
			} catch (Exception e) {
				AppLog.error("SipService", "BYE answer failed", e);
			}
			Call call = find(0, ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
			if (call != null) {
				setState(call, SipCallSession.STATE_DISCONNECTED);
			}
		}

		public void processTimeout(TimeoutEvent event) {
			ClientTransaction transaction = event.getClientTransaction();
			if (transaction == null) {
				return;
			}
			Request request = transaction.getRequest();
			if (Request.REGISTER.equals(request.getMethod())) {
				// A REGISTER timeout releases the worker with regCode still 408.
				regDone.countDown();
			} else if (Request.INVITE.equals(request.getMethod())) {
				Call call = find(0, ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
				if (call != null) {
					setState(call, SipCallSession.STATE_DISCONNECTED);
				}
			}
		}

		public void processIOException(IOExceptionEvent event) {
			AppLog.error("SipService", "I/O error with " + event.getHost() + ":" + event.getPort());
		}

		public void processTransactionTerminated(TransactionTerminatedEvent event) {
		}

		public void processDialogTerminated(DialogTerminatedEvent event) {
		}
	}
}
