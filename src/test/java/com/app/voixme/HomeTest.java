/*
 * Robolectric tests of HomeSIP's slide menu, the exit dialog shown on Back, and logout, each
 * starting from a fresh login. The exit tests run against the SIP server started by Host, so they
 * first wait for registration. An exit is then confirmed by three things: the server drops the
 * user's binding, the service stops itself, and HomeSIP finishes.
 */
package com.app.voixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.voixme.ui.Exit_app;
import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.contacts.ContactsActivity;
import com.app.voixme.utils.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubs.SipServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	HomeSIP home;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = Host.login("alice", "alice123");
		Host.shown(home);
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void slideMenuSwitchesTabs() {
		// The slide button on the shown tab toggles the menu between VISIBLE and GONE.
		ListView menu = (ListView) home.findViewById(R.id.slide_menu);
		Host.click(Host.shown(home), "slide_btn");
		assertEquals(View.VISIBLE, menu.getVisibility());
		Host.click(Host.shown(home), "slide_btn");
		assertEquals(View.GONE, menu.getVisibility());

		Host.click(Host.shown(home), "slide_btn");
		// Measuring and laying out the list gives it child views, so getChildAt(2) returns the row
		// to click.
		menu.measure(0, 0);
		menu.layout(0, 0, 200, 800);
		// Choosing item 2 switches to the contacts tab, closes the menu, stores 2 as list_position
		// and draws that row's name in black.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		Activity contacts = Host.shown(home);
		assertTrue(contacts instanceof ContactsActivity);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals("2", new PrefStore(home).getString("list_position", ""));
		TextView row = (TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.name);
		assertEquals(Color.BLACK, row.getCurrentTextColor());

		// The button is looked up in the newly shown tab activity, so it also works from the
		// contacts tab.
		Host.click(contacts, "slide_btn");
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	/** Back on a tab shows the exit dialog, whose button is clicked; its title. Closed without
	 * exiting, the tab shows again. */
	String backAndExit(String button) {
		Activity tab = Host.shown(home);
		tab.onBackPressed();
		assertTrue(Host.shown(home) instanceof Exit_app);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		String title = ((TextView) dialog.findViewById(R.id.tv_alert_title)).getText().toString();
		dialog.findViewById(button.equals("ok") ? R.id.btn_alert_ok : R.id.btn_alert_cancel).performClick();
		// The dialog stays open exactly when HomeSIP keeps running, so one assertion covers both
		// outcomes of a click.
		assertEquals(home.isFinishing(), dialog.isShowing());
		if (!home.isFinishing()) {
			// Staying means the same tab activity instance is shown again, not a rebuilt one.
			assertSame(tab, Host.shown(home));
		}
		return title;
	}

	void assertExited() throws Exception {
		// The binding leaves the server only some time after the exit, so the server's bindings
		// are polled until the user is gone.
		Host.waitFor("the binding dropped", new Callable<Boolean>() {
			public Boolean call() {
				return !SipServer.start().getBindings().containsKey("alice");
			}
		});
		assertTrue(shadowOf(Host.service.get()).isStoppedBySelf());
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAsksThenExits() throws Exception {
		RegistrationTest.waitForStatus("Registered");
		assertEquals(home.getString(R.string.disconnect_and_incoming_explaination), backAndExit("cancel"));
		assertFalse(home.isFinishing());
		// While abc.txt exists among the app's files, the dialog is titled with the disconnect
		// message and OK does not exit; once the file is deleted, OK exits.
		FileOutputStream callRuns = home.openFileOutput("abc.txt", 0);
		callRuns.write(1);
		callRuns.close();
		home.getTabHost().setCurrentTab(2);
		assertEquals("Please disconnect the call first", backAndExit("ok"));
		assertFalse(home.isFinishing());
		home.deleteFile("abc.txt");
		backAndExit("ok");
		assertExited();
	}

	@Test
	public void logoutExits() throws Exception {
		RegistrationTest.waitForStatus("Registered");
		// The logout view ends the app with the same three signs as OK on the exit dialog.
		home.findViewById(R.id.logout).performClick();
		assertExited();
	}
}
