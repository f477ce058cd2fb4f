package com.app.voixme.ui.incall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.voixme.api.SipCallSession;

/** SKELETON */
public class InCallCard extends LinearLayout {
	public static ImageView photoView;

	public interface OnTriggerListener {
		int HANGUP = 1, TRANSFER = 2;

		void onTrigger(int whichAction, SipCallSession call);
	}

	public InCallCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallState(SipCallSession session) {
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
	}
}
