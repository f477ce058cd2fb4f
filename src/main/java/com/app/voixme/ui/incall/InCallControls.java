package com.app.voixme.ui.incall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.app.voixme.api.SipCallSession;

/** SKELETON */
public class InCallControls extends LinearLayout {
	public static MenuItem bluetoothItem;

	public InCallControls(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallState(SipCallSession session) {
	}

	public void setMediaState(boolean bluetoothOn) {
	}
}
