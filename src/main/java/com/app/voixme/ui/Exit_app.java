/*
 * Shows an exit confirmation dialog each time this activity resumes, choosing its message from the
 * first byte of the private file abc.txt. A byte other than 0 asks the user to disconnect the call
 * first; a missing or empty file gives the standard disconnect explanation. The dialog's buttons
 * hand off to ExitButtonListener and ExitDismissListener. disconnectAndExit drops registration of
 * account 1, broadcasts an outgoing unregister action naming HomeSIP, and finishes the HomeSIP
 * instance.
 */
package com.app.voixme.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.voixme.R;
import com.app.voixme.utils.AppLog;
import com.app.voixme.utils.PrefStore;

import java.io.FileInputStream;

public class Exit_app extends Activity {
	Dialog exitDialog;
	String tabNum;
	int tabIndex;
	PrefStore prefsHelper;

	final void disconnectAndExit() {
		AppLog.info("HomeSIP", "True disconnection...");

		try {
			HomeSIP.sipService.setAccountRegistration(1, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		sendBroadcast(new Intent(
				"com.app.voixme.service.ACTION_OUTGOING_UNREGISTER")
				.putExtra("outgoing_activity", new ComponentName(this,
						HomeSIP.class)));
		// HomeSIP is finished only after the unregister broadcast is sent.
		HomeSIP.getInstance().finish();

	}

	private void showExitDialog(String title) {

		exitDialog = new ExitDialog(this, this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.dialog);
		// Not cancelable, so the dialog closes only through its buttons or the dismiss calls in
		// onPause and onDestroy.
		exitDialog.setCancelable(false);
		TextView txt_alert_title = (TextView) exitDialog
				.findViewById(R.id.tv_alert_title);
		Button btn_exit = (Button) exitDialog.findViewById(R.id.btn_alert_ok);
		Button btn_go_back = (Button) exitDialog
				.findViewById(R.id.btn_alert_cancel);
		txt_alert_title.setText(title);

		// The title is passed to ExitButtonListener along with this activity.
		btn_exit.setOnClickListener(new ExitButtonListener(this, title));

		btn_go_back.setOnClickListener(new ExitDismissListener(this));
		exitDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Sub activity will use Activity onBackPressed
		super.getParent().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_home);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// exitDialog is null if onResume never ran; the exception is swallowed.
			exitDialog.dismiss();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			exitDialog.dismiss();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		prefsHelper = new PrefStore(this.getApplicationContext());

		tabNum = prefsHelper.getString("tab_num", "0");
		// tab_num defaults to "0"; Dialerpage stores "1".
		tabIndex = Integer.parseInt(tabNum);
		int status = 0;
		try {
			// A missing file leaves status at 0, and an empty file makes read return -1; both
			// select the standard message.
			FileInputStream fis = openFileInput("abc.txt");
			status = fis.read();
			fis.close();
		} catch (Exception e) {
		}

		if (status != 0 && status != -1) {
			showExitDialog("Please disconnect the call first");

		}

		else {
			showExitDialog(this
					.getString(R.string.disconnect_and_incoming_explaination));

		}
	}

}
