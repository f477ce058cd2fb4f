package com.app.voixme.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

/** SKELETON */
public class SipService extends Service {

	public static void setVideoWindow(int callId, View window, boolean before) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
