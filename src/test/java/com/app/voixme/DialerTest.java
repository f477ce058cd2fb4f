/*
 * Robolectric tests of the dialer tab, reached by logging in through Host. press clicks keypad
 * buttons found by the resource id name screen_tab_dialer_button_ followed by the key, so a new
 * key needs a matching id. The number field and the header texts are read through Dialerpage's
 * static views. Tests that place calls first wait for the registration status through
 * RegistrationTest, and toasts are checked through ShadowToast's latest text.
 */
package com.app.voixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.app.voixme.ui.DigitsEditText;
import com.app.voixme.ui.Dialerpage;
import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.InCallActivity22;
import com.app.voixme.utils.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {

	HomeSIP home;
	Dialerpage dialer;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = Host.login("alice", "alice123");
		dialer = (Dialerpage) Host.shown(home);
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	void press(String... keys) {
		for (String key : keys) {
			Host.click(dialer, "screen_tab_dialer_button_" + key);
		}
	}

	String number() {
		return Dialerpage.numberEditText.getText().toString();
	}

	@Test
	public void keypadEditsAtTheCursor() {
		assertTrue(Dialerpage.numberEditText instanceof DigitsEditText);
		// With the cursor set after 1, star and sharp are inserted there in order, giving 1*#23
		// instead of appending them.
		press("1", "2", "3");
		Dialerpage.numberEditText.setSelection(1);
		press("star", "sharp");
		assertEquals("1*#23", number());
		// Delete removes the character before the cursor, the #, and the cursor moves back from 3
		// to 2.
		press("del");
		assertEquals("1*23", number());
		assertEquals(2, Dialerpage.numberEditText.getSelectionStart());
		dialer.findViewById(R.id.screen_tab_dialer_button_del).performLongClick();
		assertEquals("", number());
		// Thirty presses of 9 leave 25 characters, so the field holds at most 25.
		for (int i = 0; i < 30; i++) {
			press("9");
		}
		assertEquals(25, number().length());
	}

	@Test
	public void addContactSendsTheNumber() {
		// Without a number the video key only shows a toast; with 42 entered it starts the
		// contacts insert action carrying the number as the phone extra.
		press("video");
		assertEquals("Please Enter Number", ShadowToast.getTextOfLatestToast());
		press("4", "2");
		press("video");
		Intent insert = shadowOf(dialer).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		assertEquals("42", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void callGoesOutWhenRegistered() throws Exception {
		RegistrationTest.waitForStatus("Registered");
		press("5", "5", "1", "audio");
		// Host.next builds the in-call screen that the dial started.
		assertTrue(Host.next() instanceof InCallActivity22);
		assertEquals("sip:551@127.0.0.1", HomeSIP.sipService.getCalls()[0].getRemoteContact());
		HomeSIP.sipService.hangup(1, 0);
		press("audio");
		assertEquals("551", number());
	}

	@Test
	public void callIsRefusedWithItsReason() throws Exception {
		// The refusals are checked in turn: an empty field, a number with no digits, a cellular
		// call reported as active, and lost registration, each identified by its toast.
		RegistrationTest.waitForStatus("Registered");
		press("audio");
		assertEquals("Please Enter Number", ShadowToast.getTextOfLatestToast());
		Dialerpage.numberEditText.setText("+ *");
		press("audio");
		assertEquals("Please Enter Valid Number", ShadowToast.getTextOfLatestToast());
		// An OFFHOOK phone-state broadcast marks a cellular call as active; Host.idle delivers it
		// before the next press.
		dialer.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(
				TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		Host.idle();
		press("1", "audio");
		assertEquals("GSM call is active please try after ending the GSM call",
				ShadowToast.getTextOfLatestToast());
		// Waiting until the status reads Unregistered makes sure the next press sees the dropped
		// registration.
		HomeSIP.sipService.setAccountRegistration(1, 0);
		RegistrationTest.waitForStatus("Unregistered");
		press("audio");
		assertEquals("Please Register", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headerFooterAndBalanceAfterACall() throws Exception {
		// The header greets the logged-in username, and the footer names the operator link loaded
		// at launch.
		assertEquals("Welcome alice", Dialerpage.titleText.getText().toString());
		assertEquals("Served by http://127.0.0.1:8085/opxml", Dialerpage.footerText.getText().toString());
		RegistrationTest.waitForStatus("Registered");
		// Setting call_ended and taking the dialer tab through pause and resume makes it fetch the
		// balance, which is polled until it reads 12.50.
		new PrefStore(dialer).putBoolean("call_ended", true);
		Host.tabs[1].pause().resume();
		Host.waitFor("the balance", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Dialerpage.balanceText.getText().toString().equals("12.50");
			}
		});
	}
}
