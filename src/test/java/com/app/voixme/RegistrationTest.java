/*
 * Logs in, shows the home screen, and checks that the dialer's registration status reaches
 * Registered and that SipServer holds a binding for the user.
 */
package com.app.voixme;

import static org.junit.Assert.assertTrue;

import com.app.voixme.ui.RegistrationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.SipServer;

/** Registration: the dialer shows what the SIP server answered. */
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

	/**
	 * Polls RegistrationState's static status view for an exact match; InCallTest reuses it before
	 * every call.
	 */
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
}
