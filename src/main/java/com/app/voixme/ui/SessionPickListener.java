/*
 * Handles a pick from a dialog listing call sessions. The tapped index selects the target in
 * sessions, and the bound service gets transferReplace with the held session's call id, the chosen
 * session's call id and 1. A RemoteException is logged. The dialog is dismissed whether or not a
 * service is bound.
 */
package com.app.voixme.ui;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.app.voixme.api.SipCallSession;
import com.app.voixme.utils.AppLog;

import java.util.ArrayList;

class SessionPickListener implements DialogInterface.OnClickListener {

	final InCallActivity22 activity;
	private final SipCallSession session;
	private final ArrayList sessions;

	SessionPickListener(InCallActivity22 activity, SipCallSession session,
			ArrayList sessions) {
		this.activity = activity;
		this.session = session;
		this.sessions = sessions;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (InCallActivity22.service != null) {

			try {
				InCallActivity22.service.transferReplace(session.getCallId(), ((SipCallSession) sessions
						.get(which)).getCallId(), 1);
			} catch (RemoteException e) {
				AppLog.error("InCallActivity",
						"Was not able to call service method", e);
			}

		}
		dialog.dismiss();

	}

}
