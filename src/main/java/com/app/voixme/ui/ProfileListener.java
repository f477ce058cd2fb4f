/*
 * Callback interface through which a chosen SipProfile is handed back.
 */
package com.app.voixme.ui;

import com.app.voixme.api.SipProfile;

public interface ProfileListener {
	public void onProfileSelected(final SipProfile profile);
}
