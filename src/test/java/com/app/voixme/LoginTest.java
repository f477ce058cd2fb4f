/*
 * Tests the start and login flow: Splash starts Login until an account is stored and HomeSIP
 * after, and Login submits the credentials and alerts on failure. The alert helper builds Splash,
 * takes the Login it started, optionally points Splash.opxmlLink at another server, fills the
 * fields, clicks login and polls for an alert other than the progress spinner. The other tests
 * build Splash the same way and check the started class, the stored SipProfile, the password
 * field's input type, the spinner or Cancel.
 */
package com.app.voixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.widget.TextView;

import com.app.voixme.api.SipProfile;
import com.app.voixme.db.DBProvider;
import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.Login;
import com.app.voixme.ui.Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Start and login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	static String started() {
		Robolectric.buildActivity(Splash.class).setup();
		// The started intent is consumed here, so a later call sees only activities started after
		// it.
		return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
	}

	/** The login screen with these credentials submitted; the message of the alert it shows. */
	static String alert(String username, String password, String link) throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		Activity login = Host.next();
		// A null link keeps the default server; a link to port 1 reaches nothing, so the request
		// fails.
		if (link != null) {
			Splash.opxmlLink = link;
		}
		((TextView) login.findViewById(R.id.login_username)).setText(username);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		Host.click(login, "login_button");
		Host.waitFor("an alert", new Callable<Boolean>() {
			public Boolean call() {
				// ProgressDialog extends AlertDialog, so the spinner must be skipped or the wait
				// would end on it.
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startOpensLoginThenHomeOnceStored() throws Exception {
		assertEquals(Login.class.getName(), started());
		Host.login("alice", "alice123");
		// Once Host.login has stored an account, Splash starts HomeSIP instead of Login.
		assertEquals(HomeSIP.class.getName(), started());
	}

	@Test
	public void loginStoresAccountAndOpensHome() throws Exception {
		assertTrue(Host.login("alice", "alice123") instanceof HomeSIP);
		// Database id 1 is the first account stored after setUp.
		SipProfile account = SipProfile.getProfileFromDbId(Host.app(), 1,
				DBProvider.ACCOUNT_FULL_PROJECTION);
		assertEquals("alice", account.username);
		// Registrar and identity point at the local server, the registrar on port 5070.
		assertEquals("sip:127.0.0.1:5070", account.registrarUri);
		assertEquals("<sip:alice@127.0.0.1>", account.identityUri);
	}

	@Test
	public void inactiveUserIsRefused() throws Exception {
		assertEquals("Inactive Dialer", alert("carol", "carol789", null));
	}

	@Test
	public void emptyPasswordAlerts() throws Exception {
		assertEquals("Please enter the credentials", alert("alice", "", null));
	}

	@Test
	public void serverDownAlerts() throws Exception {
		assertEquals("Server Error", alert("alice", "alice123", "http://127.0.0.1:1/opxml"));
	}

	@Test
	public void offlineShowsNetworkMessage() throws Exception {
		// With no active network the same failing request must give the network message instead of
		// Server Error.
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Offline the server is out of reach: a closed port stands for it.
		assertEquals("Please make sure your Network Connection is ON",
				alert("alice", "alice123", "http://127.0.0.1:1/opxml"));
	}

	@Test
	public void showPasswordKeepsTextEntry() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		Activity login = Host.next();
		Host.click(login, "login_show_password");
		// Showing the password must keep plain text entry, so both the class and the variation
		// flag must be set.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((TextView) login.findViewById(R.id.login_password)).getInputType());
	}

	@Test
	public void failureAfterLeavingClosesSpinner() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		final Activity login = Host.next();
		Splash.opxmlLink = "http://127.0.0.1:1/opxml";
		((TextView) login.findViewById(R.id.login_username)).setText("alice");
		((TextView) login.findViewById(R.id.login_password)).setText("alice123");
		login.findViewById(R.id.login_button).performClick();
		// Taken right after the click, the latest dialog is the spinner shown while the request
		// runs.
		final Dialog spinner = ShadowAlertDialog.getLatestDialog();
		Host.cover(login, true); // before the task's result is handed to the UI thread
		Host.waitFor("the spinner to close", new Callable<Boolean>() {
			public Boolean call() {
				return !spinner.isShowing();
			}
		});
		// Once the spinner closes the login button must be enabled again, so a new attempt can be
		// made.
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void cancelCloses() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		Activity login = Host.next();
		Host.click(login, "login_cancel");
		// Cancel must finish Login at once, without an idle loop being run.
		assertTrue(login.isFinishing());
	}
}
