/*
 * Compound view that inflates its layout into itself, shows one call session and reports button
 * presses for that session. setCallState stores the session, fills the remote and state texts, and
 * enables both buttons only when a session is present. The constructor calls it with null, so a
 * new card starts empty and disabled. A click passes HANGUP for the hang-up button, or TRANSFER
 * for any other view, to the listener together with the stored session. The listener must
 * therefore be set through setOnTriggerListener before the first click.
 */
package com.app.voixme.ui.incall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.voixme.R;
import com.app.voixme.api.SipCallSession;
import com.app.voixme.utils.CallStateFormatter;

/**
 * One call: the contact's photo, the remote party, the state, and the hang-up and transfer buttons
 * that hand the call to the listener.
 */
public class InCallCard extends LinearLayout implements View.OnClickListener {
	/** The photo of the card made last. */
	public static ImageView photoView;

	private final TextView remoteText, stateText;
	private final View hangupButton, transferButton;
	private SipCallSession session;
	private OnTriggerListener listener;

	public interface OnTriggerListener {
		int HANGUP = 1, TRANSFER = 2;

		void onTrigger(int whichAction, SipCallSession call);
	}

	public InCallCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.incall_card, this, true);
		photoView = (ImageView) findViewById(R.id.card_photo);
		remoteText = (TextView) findViewById(R.id.card_remote);
		stateText = (TextView) findViewById(R.id.card_state);
		hangupButton = findViewById(R.id.card_hangup);
		transferButton = findViewById(R.id.card_transfer);
		hangupButton.setOnClickListener(this);
		transferButton.setOnClickListener(this);
		setCallState(null);
	}

	/** Shows the call; null clears the card. */
	public void setCallState(SipCallSession session) {
		this.session = session;
		remoteText.setText(session == null ? "" : session.getRemoteContact());
		stateText.setText(CallStateFormatter.format(session, getContext()));
		hangupButton.setEnabled(session != null);
		transferButton.setEnabled(session != null);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		listener.onTrigger(v == hangupButton ? OnTriggerListener.HANGUP
				: OnTriggerListener.TRANSFER, session);
	}
}
