/*
 * Posted as a Runnable, it shows a yes/no dialog asking the user to confirm the ZRTP SAS of one
 * call, and it is also that dialog's button listener. Yes asks the bound service to confirm the
 * SAS for the session's call id, then dismisses. No only dismisses.
 */
package com.app.voixme.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.RemoteException;

import com.app.voixme.R;
import com.app.voixme.api.SipCallSession;
import com.app.voixme.utils.AppLog;

class ZrtpConfirmDialog implements DialogInterface.OnClickListener, Runnable {
	private SipCallSession session;
	private String sas;

	final InCallActivity22 activity;

	public ZrtpConfirmDialog(InCallActivity22 activity,
			SipCallSession session, String sas) {

		this.activity = activity;
		this.session = session;
		this.sas = sas;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) { // Yes
			AppLog.debug("InCallActivity", "ZRTP confirmed");
			if (InCallActivity22.service != null) {
				try {
					// A RemoteException is logged, and the dialog is still dismissed below.
					InCallActivity22.service.confirmZrtpSas(session.getCallId());
				} catch (RemoteException e) {
					AppLog.error("InCallActivity", "Error while calling service",
							e);
				}

				dialog.dismiss();
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) { // No

			dialog.dismiss();
		}
	}

	public void run() {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		Resources r = activity.getResources();

		ad.setTitle("ZRTP supported by remote party");
		ad.setMessage("Do you confirm the SAS : " + sas);
		ad.setPositiveButton(r.getString(R.string.yes), this);
		ad.setNegativeButton(r.getString(R.string.no), this);
		ad.create().show();
	}
}
