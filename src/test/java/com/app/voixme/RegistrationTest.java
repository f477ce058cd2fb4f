package com.app.voixme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;

import com.app.voixme.api.SipProfile;
import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.RegistrationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.SipServer;

/** J3 registration: the dialer shows what the SIP server answered. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.shown(Host.login("alice", "alice123"));
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	static void waitForStatus(final String status) throws Exception {
		Host.waitFor(status, new Callable<Boolean>() {
			public Boolean call() {
				return RegistrationState.statusText.getText().toString().equals(status);
			}
		});
	}

	@Test
	public void dialerShowsRegistered() throws Exception {
		waitForStatus("Registered");
		assertTrue(SipServer.start().getBindings().containsKey("alice"));
	}

	@Test
	public void wrongSipPasswordShowsFailure() throws Exception {
		waitForStatus("Registered");
		ContentValues values = new ContentValues();
		values.put(SipProfile.FIELD_PASSWORD, "alice124");
		Host.app().getContentResolver().update(
				ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, 1), values, null, null);
		HomeSIP.sipService.reload();
		waitForStatus("Registration failed: 403 Forbidden");
	}

	@Test
	public void unregisterDropsBinding() throws Exception {
		waitForStatus("Registered");
		HomeSIP.sipService.setAccountRegistration(1, 0);
		waitForStatus("Unregistered");
		assertFalse(SipServer.start().getBindings().containsKey("alice"));
		HomeSIP.sipService.setAccountRegistration(1, 1);
		waitForStatus("Registered");
		assertTrue(SipServer.start().getBindings().containsKey("alice"));
	}
}
