package com.app.voixme.ui.incall;

/** SKELETON */
public class ScreenHelper {
	public void updateState() {
	}
}
