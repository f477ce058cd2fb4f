package com.app.voixme.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.view.View;

import com.app.voixme.api.SipCallSession;
import com.app.voixme.api.SipService2;
import com.app.voixme.ui.incall.InCallCard;
import com.app.voixme.ui.incall.InCallControls;
import com.app.voixme.ui.incall.IncomingCallPanel;
import com.app.voixme.ui.incall.ScreenHelper;
import com.app.voixme.utils.PrefStore;

/** SKELETON */
public class InCallActivity22 extends Activity implements InCallCard.OnTriggerListener {
	final Object callMutex = new Object();
	SipCallSession[] callsInfo;
	static SipService2 service;
	PrefStore prefs;
	InCallControls inCallControls;
	InCallCard activeCallCard;
	IncomingCallPanel incomingCallPanel;
	int callMode, callType;
	CallListAdapter activeCallsAdapter, incomingCallsAdapter;
	PowerManager.WakeLock wakeLock, videoWakeLock;
	SharedPreferences publicIpPrefs;
	boolean quitPending, serviceConnected;
	boolean mediaState;
	SipCallSession currentSession;
	ScreenHelper screenHelper;
	View videoView;

	SipCallSession selectActiveCall(SipCallSession candidate, SipCallSession current) {
		return current;
	}

	void delayedQuit() {
	}

	Bitmap loadContactBitmap(String key) {
		return null;
	}

	static Bitmap scaleBitmap(Bitmap bitmap, int size) {
		return bitmap;
	}

	@Override
	public void onTrigger(int whichAction, SipCallSession call) {
	}
}
