/*
 * Linear layout holding one Menu button that opens a popup menu with a single checkable Bluetooth
 * item. setCallState enables the layout and the button only for a non-null, active session, and
 * the null passed at construction leaves them disabled. setMediaState sets the item's check mark.
 * Choosing the item asks the service held in InCallActivity22 for the opposite of the current mark
 * and does nothing when there is no service. The mark itself is never changed in the click
 * handler.
 */
package com.app.voixme.ui.incall;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.app.voixme.api.SipCallSession;
import com.app.voixme.ui.InCallActivity22;
import com.app.voixme.utils.AppLog;

/**
 * The in-call controls: a "Menu" button whose menu holds the Bluetooth item.
 */
public class InCallControls extends LinearLayout implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener {
	/** The Bluetooth item of the controls made last; checked while Bluetooth audio is on. */
	public static MenuItem bluetoothItem;

	private final Button menuButton;
	private final PopupMenu menu;

	public InCallControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		menuButton = new Button(context);
		menuButton.setText("Menu");
		menuButton.setOnClickListener(this);
		addView(menuButton);
		menu = new PopupMenu(context, menuButton);
		bluetoothItem = menu.getMenu().add("Bluetooth").setCheckable(true);
		menu.setOnMenuItemClickListener(this);
		setCallState(null);
	}

	/** Enables the controls while the call is active. */
	public void setCallState(SipCallSession session) {
		boolean active = session != null && session.isActive();
		setEnabled(active);
		menuButton.setEnabled(active);
	}

	public void setMediaState(boolean bluetoothOn) {
		bluetoothItem.setChecked(bluetoothOn);
	}

	@Override
	public void onClick(View v) {
		menu.show();
	}

	/** The Bluetooth item switches Bluetooth audio; the service's media broadcast checks it. */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (InCallActivity22.service != null) {
			try {
				InCallActivity22.service.setBluetoothOn(!item.isChecked());
			} catch (RemoteException e) {
				AppLog.error("InCallControls", "Can't switch Bluetooth", e);
			}
		}
		return true;
	}
}
