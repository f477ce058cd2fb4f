/*
 * Gives each HomeSIP tab a fixed title and a way to reach the home screen's slide menu. The title
 * resource comes through the constructor and is applied in onCreate.
 */
package com.app.voixme.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * A tab of HomeSIP; the slide menu it opens lives in HomeSIP, its parent.
 */
public class BaseActivity extends Activity {

	/**
	 * String resource id that onCreate passes to setTitle.
	 */
	private final int titleRes;

	public BaseActivity(int titleRes) {
		this.titleRes = titleRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleRes);
	}

	/**
	 * The slide menu of the home screen.
	 */
	public SlideMenu getSlidingMenu() {
		// The parent must be a HomeSIP. Started outside its tab host, this cast or the field read
		// fails.
		return ((HomeSIP) getParent()).slideMenu;
	}
}
