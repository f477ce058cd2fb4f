/*
 * Rebuilds the in-call screen from the activity's callsInfo. Under callMutex it counts the live
 * incoming and outgoing calls, notes any video, and lets the activity pick the active call. It
 * then pushes that call to the controls and the active card, and refreshes the incoming panel and
 * both adapters. Next it acts on the active call's state: a wake lock and a stored IP during
 * setup, or a delayed quit and a preference reset on disconnect. Last, it updates the screen
 * helper and the video view, and quits once no live call remains.
 */
package com.app.voixme.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.app.voixme.api.SipCallSession;
import com.app.voixme.service.SipService;
import com.app.voixme.utils.AppLog;
import com.app.voixme.utils.CallStateFormatter;
import com.app.voixme.utils.NetworkUtils;

class CallUiUpdater implements Runnable {

	final InCallActivity22 activity;

	CallUiUpdater(InCallActivity22 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SipCallSession activeCall = null;
		int okCalls = 0;
		int okIncomingCalls = 0;
		int totalCalls = 0;

		boolean videoCall = false;
		synchronized (activity.callMutex) {
			if (activity.callsInfo != null) {

				for (SipCallSession sipCallSession : activity.callsInfo) {
					AppLog.debug("InCallActivity", "We have a call "
							+ sipCallSession.getCallId() + " / "
							+ sipCallSession.getCallState() + "/"
							+ sipCallSession.getMediaStatus());

					if (sipCallSession.isAfterEnded() == false) {

						if (sipCallSession.isIncoming()) {
							okIncomingCalls += 1;
						} else {
							okCalls += 1;
						}

						if (sipCallSession.hasVideo()) {
							videoCall = true;
						}

					}
					// Every session is offered to selectActiveCall, including ended ones, so
					// activeCall may be an ended call.
					activeCall = activity.selectActiveCall(sipCallSession, activeCall);

				}
			}
		}

		// Only calls not yet ended are counted. For example, one live outgoing call plus one live
		// incoming call gives 2, which is stored as the string "2".
		totalCalls = okCalls + okIncomingCalls;

		// store the number of current calls
		activity.prefs.putString("totalCalls", totalCalls + "");

		if (totalCalls >= 1) {

			activity.inCallControls.setCallState(activeCall);
			activity.activeCallCard.setCallState(activeCall);

		} else {
			activity.inCallControls.setCallState(null);
			activity.activeCallCard.setCallState(null);

		}

		activity.incomingCallPanel.setVisibility(okIncomingCalls > 0 ? View.VISIBLE
				: View.GONE);
		// One call passes the activity's callType. More than one passes 9 in its place. Zero calls
		// leaves the panel's calls unchanged.
		if (totalCalls == 1) {
			activity.incomingCallPanel.updateCalls(activity.callMode, activity.callType, totalCalls);
		} else if (totalCalls > 1) {
			activity.incomingCallPanel.updateCalls(activity.callMode, 9, totalCalls);
		}
		activity.activeCallsAdapter.notifyDataSetChanged();

		activity.incomingCallsAdapter.notifyDataSetChanged();

		if (activeCall != null) {

			AppLog.debug("InCallActivity", "Active call is "
					+ activeCall.getCallId());

			AppLog.debug("InCallActivity", "Update ui from call "
					+ activeCall.getCallId()
					+ " state "

					+ CallStateFormatter.format(activeCall, activity));

			switch (activeCall.getCallState()) {

			case SipCallSession.STATE_CALLING:
			case SipCallSession.STATE_INCOMING:
			case SipCallSession.STATE_EARLY:
			case SipCallSession.STATE_CONNECTING:
			{
				AppLog.debug("InCallActivity", "Acquire wake up lock");
				if (activity.wakeLock != null && !activity.wakeLock.isHeld()) {
					activity.wakeLock.acquire();
				}

				// On each pass in a setup state, the IP from NetworkUtils.getIpAddress(true) is
				// written under "publicip" to the preferences file of the same name. commit writes
				// it synchronously.
				String ip = NetworkUtils.getIpAddress(true);
				activity.publicIpPrefs = activity.getApplicationContext()
						.getSharedPreferences("publicip", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = activity.publicIpPrefs.edit();
				editor.putString("publicip", ip);
				editor.commit();

			}
				break;
			case SipCallSession.STATE_NULL:
			case SipCallSession.STATE_DISCONNECTED:
				// Skipped once a quit is pending. The quit and the preference reset run only while
				// the service is bound.
				if (!activity.quitPending) {
					if (InCallActivity22.service != null) {
						activity.prefs.putBoolean("call_ended", true);
						System.out.println(" bal: Incall");
						AppLog.debug(
								"InCallActivity",
								"Active call session is disconnected or null wait for quit...");

						activity.delayedQuit();
						activity.prefs.putBoolean("speaker", false);
						activity.prefs.putBoolean("mute", false);
						activity.prefs.putBoolean("bluetooth", false);

						
						activity.prefs.putString("conf_timer", "123456");
						activity.prefs.putBoolean("second_call_HOLD", false);
					}
				}
				// Returns here, before the screen-helper update, the video update and the final
				// empty check, so a disconnected or null active call ends the pass.
				return;
			default:
				break;
			}

			AppLog.debug("InCallActivity",
					"we leave the update ui function");
		}

		activity.screenHelper.updateState();

		// While any live call has video, each pass acquires the video wake lock and attaches the
		// view as the video window. Otherwise the lock is released if held and the window is
		// detached.
		if (activity.videoView != null) {
			activity.videoView.setVisibility(videoCall ? View.VISIBLE
					: View.GONE);
			if (videoCall) {
				if (activity.videoWakeLock != null) {
					activity.videoWakeLock.acquire();
				}
				SipService.setVideoWindow(-1,
						activity.videoView, true);

			} else {
				if (activity.videoWakeLock != null && activity.videoWakeLock.isHeld()) {
					activity.videoWakeLock.release();
				}
				SipService.setVideoWindow(-1, null, true);
			}

		}

		// Finished ?
		if (okCalls + okIncomingCalls == 0) {
			activity.delayedQuit();
		}

	}

}
