/*
 * Listens for broadcasts about ACL connections and disconnections. When the in-call service is
 * bound, it tells the static in-call service to turn Bluetooth on or off and updates the static
 * Bluetooth menu item on InCallControls. The item is always made visible, but it is only checkable
 * after a connect that succeeds.
 */
package com.app.voixme.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.voixme.ui.incall.InCallControls;

class BluetoothReceiver extends BroadcastReceiver {

	final InCallActivity22 activity;

	BluetoothReceiver(InCallActivity22 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		System.out.println("btconn :: " + action);

		// This is a substring match. "ACL_DISCONNECTED" does not contain "ACL_CONNECTED", because
		// "DIS" sits after "ACL_", so the two branches never overlap.
		if (action.contains("ACL_CONNECTED")) {
			try {

				if (InCallActivity22.service != null) {
					InCallActivity22.service.setBluetoothOn(true);
					InCallControls.bluetoothItem.setVisible(true).setCheckable(true);
				}
			} catch (Exception e) {
				InCallControls.bluetoothItem.setVisible(true).setCheckable(false);
			}

		} else if (action.contains("ACL_DISCONNECTED")) {
			try {

				if (InCallActivity22.service != null) {
					InCallActivity22.service.setBluetoothOn(false);
					InCallControls.bluetoothItem.setVisible(true).setCheckable(false);

				}
			} catch (Exception e) {
				InCallControls.bluetoothItem.setVisible(true).setCheckable(false);

			}

		}

		try {

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			}

		} catch (Exception e) {
			System.out.println("Broadcast Error : " + e.toString());
		}
	}
}
