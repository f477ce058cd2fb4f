/*
 * Tests the identity form on HomeSIP's Settings tab, index 3. Submitting stores the credentials,
 * starts HomeSIP and stores set_tab as 1; submit then selects tab 1 itself and polls the dialer's
 * status by prefix, so one helper covers both failed and successful registration. The other tests
 * check the form's alerts for bad usernames, the show-password checkbox and the offline toast.
 */
package com.app.voixme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.widget.TextView;

import com.app.voixme.api.SipProfile;
import com.app.voixme.db.DBProvider;
import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.RegistrationState;
import com.app.voixme.utils.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The Settings tab after login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	HomeSIP home;
	/**
	 * The current tab's activity as Host.shown returns it, the Settings form after setUp.
	 */
	Activity tab;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = Host.login("alice", "alice123");
		home.getTabHost().setCurrentTab(3);
		tab = Host.shown(home);
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** Submits the fields, back to the dialer; waits until it shows a state starting so. */
	void submit(String username, String password, final String state) throws Exception {
		((TextView) tab.findViewById(R.id.screen_identity_editText_impi)).setText(username);
		((TextView) tab.findViewById(R.id.screen_identity_editText_password)).setText(password);
		Host.click(tab, "screen_identity_btnsubmit");
		Host.waitFor("the dialer", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the next line can take it and check its class.
				return shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		});
		assertEquals(HomeSIP.class.getName(),
				shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", new PrefStore(Host.app()).getValue("set_tab"));
		// Robolectric does not run the started intent, so the test switches to the dialer tab
		// itself.
		home.getTabHost().setCurrentTab(1);
		Host.shown(home);
		Host.waitFor(state, new Callable<Boolean>() {
			public Boolean call() {
				// A prefix match lets a failed status carry more text after Registration failed.
				return RegistrationState.statusText.getText().toString().startsWith(state);
			}
		});
	}

	String alert(String username) {
		((TextView) tab.findViewById(R.id.screen_identity_editText_impi)).setText(username);
		Host.click(tab, "screen_identity_btnsubmit");
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim();
	}

	@Test
	public void submitStoresWrongPasswordThenRightOneRegisters() throws Exception {
		assertEquals("alice", ((TextView) tab.findViewById(R.id.screen_identity_editText_impi))
				.getText().toString());
		submit("alice", "wrong", "Registration failed");
		// The wrong password is stored although registration fails; the form must be shown again
		// before the second submit.
		assertEquals("wrong", SipProfile.getProfileFromDbId(Host.app(), 1,
				DBProvider.ACCOUNT_PROJECTION).password);
		home.getTabHost().setCurrentTab(3);
		Host.shown(home);
		submit("alice", "alice123", "Registered");
	}

	@Test
	public void badUsernamesAlert() {
		assertEquals("Please enter the credentials", alert(""));
		// getLatestAlertDialog returns the newest alert, so each call reads its own message; an
		// empty name and one with a space give different texts.
		assertEquals("Please enter the valid credentials", alert("al ice"));
	}

	@Test
	public void showPasswordKeepsTextEntry() {
		Host.click(tab, "screen_identity_checkBox_showPassword");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((TextView) tab.findViewById(R.id.screen_identity_editText_password)).getInputType());
	}

	@Test
	public void offlineToasts() {
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Host.click(tab, "screen_identity_btnsubmit");
		// Offline the form shows a toast rather than an alert.
		assertEquals("Please make sure your Network Connection is ON", ShadowToast.getTextOfLatestToast());
	}
}
