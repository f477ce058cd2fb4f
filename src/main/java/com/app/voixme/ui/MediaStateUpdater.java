/*
 * A Runnable posted to the UI thread. It pushes the activity's current media state into the
 * in-call controls and refreshes the screen helper.
 */
package com.app.voixme.ui;

class MediaStateUpdater implements Runnable {

	final InCallActivity22 activity;

	MediaStateUpdater(InCallActivity22 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.inCallControls.setMediaState(activity.mediaState);
		activity.screenHelper.updateState();
	}

}
