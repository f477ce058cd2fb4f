/*
 * Shows and drives the calls of the SIP service. onCreate builds the views and wake locks, marks a
 * call as running, registers the broadcast and Bluetooth receivers, and binds the service. The
 * service receiver turns each call-change broadcast into a fresh callsInfo array and posts UI
 * updaters to the main thread. callMutex guards callsInfo between the receiver and onTrigger.
 * delayedQuit undoes the call marks and the wake locks before finishing. onDestroy unregisters and
 * unbinds in the reverse order of onCreate.
 */
package com.app.voixme.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.app.voixme.R;
import com.app.voixme.api.SipCallSession;
import com.app.voixme.api.SipProfile;
import com.app.voixme.api.SipService2;
import com.app.voixme.api.StringHasher;
import com.app.voixme.db.DBProvider;
import com.app.voixme.service.SipService;
import com.app.voixme.ui.incall.InCallCard;
import com.app.voixme.ui.incall.InCallControls;
import com.app.voixme.ui.incall.IncomingCallPanel;
import com.app.voixme.ui.incall.ScreenHelper;
import com.app.voixme.utils.ApiLevelUtils;
import com.app.voixme.utils.AppLog;
import com.app.voixme.utils.PrefStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The in-call screen, started by the SIP service: the active call's card, the list of calls and
 * the controls. It binds the service, follows its call, media and SAS broadcasts and Bluetooth
 * links, and quits when no call is left.
 */
public class InCallActivity22 extends Activity implements InCallCard.OnTriggerListener {
	/**
	 * Lock for every read or replacement of callsInfo.
	 */
	final Object callMutex = new Object();
	/**
	 * The service's current calls, replaced whole on each refresh rather than edited in place.
	 */
	SipCallSession[] callsInfo;
	public static SipService2 service;
	PrefStore prefs;
	InCallControls inCallControls;
	InCallCard activeCallCard;
	IncomingCallPanel incomingCallPanel;
	int callMode, callType;
	CallListAdapter activeCallsAdapter, incomingCallsAdapter;
	PowerManager.WakeLock wakeLock, videoWakeLock;
	SharedPreferences publicIpPrefs;
	/**
	 * serviceConnected gates the receiver until the binding is up. quitPending is set by
	 * delayedQuit.
	 */
	boolean quitPending, serviceConnected;
	boolean mediaState;
	SipCallSession currentSession;
	ScreenHelper screenHelper;
	View videoView;

	private final CallServiceConnection connection = new CallServiceConnection(this);
	private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver(this);
	private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (SipService.ACTION_MEDIA_CHANGED.equals(action)) {
				// Media changes are applied even before the service is bound, since they need no
				// call list.
				mediaState = intent.getBooleanExtra("bluetooth", false);
				runOnUiThread(new MediaStateUpdater(InCallActivity22.this));
				return;
			}
			// Until bound, CallServiceConnection reads the calls.
			if (!serviceConnected) {
				return;
			}
			if (SipService.ACTION_ZRTP_SAS.equals(action)) {
				// A missing extra gives -1, which matches only a session whose id is -1. Every
				// matching session gets its own dialog.
				int callId = intent.getIntExtra("call_id", -1);
				synchronized (callMutex) {
					for (SipCallSession session : callsInfo) {
						if (session.getCallId() == callId) {
							runOnUiThread(new ZrtpConfirmDialog(InCallActivity22.this, session,
									intent.getStringExtra("sas")));
						}
					}
				}
			} else {
				// Any other action, in practice ACTION_CALL_CHANGED, reloads the whole call list
				// and redraws.
				try {
					synchronized (callMutex) {
						callsInfo = service.getCalls();
					}
					runOnUiThread(new CallUiUpdater(InCallActivity22.this));
				} catch (RemoteException e) {
					AppLog.error("InCallActivity", "Can't get back the calls", e);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall);
		prefs = new PrefStore(this);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A dim screen lock that also wakes the screen when acquired, plus a separate bright lock
		// for video. Both are only released here, in delayedQuit.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "voixme:incall");
		videoWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"voixme:video");

		activeCallCard = (InCallCard) findViewById(R.id.activeCallCard);
		activeCallCard.setOnTriggerListener(this);
		inCallControls = (InCallControls) findViewById(R.id.inCallControls);
		incomingCallPanel = (IncomingCallPanel) findViewById(R.id.incomingCallPanel);
		videoView = findViewById(R.id.video_view);
		screenHelper = new ScreenHelper(getWindow(), inCallControls);
		activeCallsAdapter = new CallListAdapter(this, true);
		((ListView) findViewById(R.id.calls_list)).setAdapter(activeCallsAdapter);
		incomingCallsAdapter = new CallListAdapter(this, false);
		((ListView) findViewById(R.id.incoming_calls_list)).setAdapter(incomingCallsAdapter);

		// Exit_app reads this file: a call runs until delayedQuit.
		HomeSIP.inCall = true;
		writeCallFlag(1);

		IntentFilter filter = new IntentFilter(SipService.ACTION_CALL_CHANGED);
		filter.addAction(SipService.ACTION_MEDIA_CHANGED);
		filter.addAction(SipService.ACTION_ZRTP_SAS);
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (ApiLevelUtils.isAtLeast(33)) {
			registerReceiver(serviceReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(serviceReceiver, filter);
		}
		IntentFilter bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(bluetoothReceiver, bluetoothFilter);
		bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(serviceReceiver);
		unregisterReceiver(bluetoothReceiver);
		unbindService(connection);
		super.onDestroy();
	}

	/** The call to show: a live call before an ended one, a confirmed call before the others. */
	SipCallSession selectActiveCall(SipCallSession candidate, SipCallSession current) {
		// Reads as current == null || (current.isAfterEnded() && !candidate.isAfterEnded()). For
		// example, an ended current and a live candidate give the candidate. Two live calls where
		// only the candidate is confirmed also give the candidate. In every other case current is
		// kept, so among equal calls the one already chosen stays.
		if (current == null || current.isAfterEnded() && !candidate.isAfterEnded()) {
			return candidate;
		}
		if (candidate.getCallState() == SipCallSession.STATE_CONFIRMED
				&& current.getCallState() != SipCallSession.STATE_CONFIRMED) {
			return candidate;
		}
		return current;
	}

	/** No call is left: marks it in abc.txt and HomeSIP, lets the screen sleep and closes. */
	void delayedQuit() {
		// Marks the quit first, then clears both call marks and releases only the locks that are
		// held. Releasing a lock that is not held would throw.
		quitPending = true;
		writeCallFlag(0);
		HomeSIP.inCall = false;
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (videoWakeLock.isHeld()) {
			videoWakeLock.release();
		}
		finish();
	}

	/**
	 * Overwrites abc.txt with one byte, the low byte of flag (1 while in a call, 0 after).
	 * Failures are only logged, so the activity goes on either way.
	 */
	private void writeCallFlag(int flag) {
		try {
			FileOutputStream out = openFileOutput("abc.txt", MODE_PRIVATE);
			out.write(flag);
			out.close();
		} catch (Exception e) {
			AppLog.error("InCallActivity", "Can't write abc.txt", e);
		}
	}

	/**
	 * The photo of the phone contact whose number, called as "sip:NUMBER@DOMAIN", hashes to key;
	 * null when none has one.
	 */
	Bitmap loadContactBitmap(String key) throws IOException {
		// The domain comes from account row 1.
		String domain = SipProfile.getProfileFromDbId(this, 1, DBProvider.ACCOUNT_PROJECTION).domain;
		Cursor phones = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		long contactId = -1;
		// Stops at the first match. Each number keeps only its digits, so "(01) 23-45" becomes
		// "012345" and is hashed as "sip:012345@" plus the domain.
		while (contactId < 0 && phones.moveToNext()) {
			String number = phones.getString(1).replaceAll("[^0-9]", "");
			if (StringHasher.hash("sip:" + number + "@" + domain).equals(key)) {
				contactId = phones.getLong(0);
			}
		}
		phones.close();
		// No matching contact, or a contact without a photo stream, gives null.
		if (contactId < 0) {
			return null;
		}
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		if (input == null) {
			return null;
		}
		Bitmap photo = BitmapFactory.decodeStream(input);
		input.close();
		return photo;
	}

	static Bitmap scaleBitmap(Bitmap bitmap, int size) {
		// Scales to a square of size by size pixels with filtering, ignoring the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	@Override
	public void onTrigger(int whichAction, SipCallSession call) {
		if (whichAction == HANGUP) {
			try {
				// Hangs up the given call with code 0. A RemoteException is only logged.
				service.hangup(call.getCallId(), 0);
			} catch (RemoteException e) {
				AppLog.error("InCallActivity", "Can't hang up", e);
			}
		} else if (whichAction == TRANSFER) {
			// The other live calls, in the order of the list's items.
			ArrayList sessions = new ArrayList();
			// Filled in step with sessions, so the index of the picked dialog item is also the
			// index of its session.
			ArrayList names = new ArrayList();
			synchronized (callMutex) {
				for (SipCallSession session : callsInfo) {
					if (session.isActive() && session.getCallId() != call.getCallId()) {
						sessions.add(session);
						names.add(session.getRemoteContact());
					}
				}
			}
			new AlertDialog.Builder(this).setTitle("Transfer to")
					.setItems((CharSequence[]) names.toArray(new CharSequence[0]),
							new SessionPickListener(this, call, sessions))
					.setNegativeButton("Cancel", new DismissListener(this)).show();
		}
	}
}
