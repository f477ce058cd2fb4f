/*
 * Copies the controls' enabled state onto the window's keep-screen-on flag. updateState must be
 * called again after each change of that state, because nothing here observes it.
 */
package com.app.voixme.ui.incall;

import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the screen on while the controls are enabled, that is while a call is active.
 */
public class ScreenHelper {
	private final Window window;
	private final InCallControls controls;

	public ScreenHelper(Window window, InCallControls controls) {
		this.window = window;
		this.controls = controls;
	}

	public void updateState() {
		if (controls.isEnabled()) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
