/*
 * Drives the in-call screen end to end under Robolectric: each test logs in, waits for the dialer
 * to read Registered, taps digits and the audio key, then follows the InCallActivity22 that the
 * call starts. The helpers chain: call runs dial, takes the next started activity and waits
 * through waitForCards until its list holds one Confirmed card, while waitForQuit and the other
 * Host.waitFor polls let background SIP work catch up. Results are read from the screen's views,
 * from static fields of HomeSIP, InCallCard and InCallControls, from the app's file abc.txt and
 * preferences, and from what SipServer and MediaEngine recorded.
 */
package com.app.voixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.InCallActivity22;
import com.app.voixme.ui.incall.InCallCard;
import com.app.voixme.ui.incall.InCallControls;
import com.app.voixme.utils.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.util.concurrent.Callable;

import stubs.MediaEngine;
import stubs.SipServer;

/** The in-call screen of a call placed on the dialer. */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {

	/**
	 * The home screen from login, kept so dial can reach its current tab before every number.
	 */
	HomeSIP home;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = Host.login("alice", "alice123");
		Host.shown(home);
		// Every test dials, so setup waits until the dialer's status reads exactly Registered,
		// polling through RegistrationTest.waitForStatus.
		RegistrationTest.waitForStatus("Registered");
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	void dial(String number) {
		Activity dialer = Host.shown(home);
		for (char digit : number.toCharArray()) {
			// One key per character, looked up by the id name screen_tab_dialer_button_ plus the
			// digit, so 5550999 taps seven keys before the audio key places the call.
			Host.click(dialer, "screen_tab_dialer_button_" + digit);
		}
		Host.click(dialer, "screen_tab_dialer_button_audio");
	}

	/** Dials the number; the in-call screen the service starts, once the call is confirmed. */
	InCallActivity22 call(String number) throws Exception {
		dial(number);
		// The cast fails if the activity started next is not the in-call screen.
		InCallActivity22 screen = (InCallActivity22) Host.next();
		// A single Confirmed card means the call was answered; before that the card shows other
		// states, such as Ringing.
		waitForCards(screen, 1);
		return screen;
	}

	/** Waits until the screen's list shows so many cards, each of a confirmed call. */
	void waitForCards(final InCallActivity22 screen, final int count) throws Exception {
		// Counts only cards whose state text is exactly Confirmed, so with one call confirmed and
		// one still ringing, a wait for 2 keeps polling.
		Host.waitFor(count + " confirmed calls", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) screen.findViewById(R.id.calls_list);
				int confirmed = 0;
				for (int i = 0; i < list.getChildCount(); i++) {
					if (text(list.getChildAt(i), R.id.card_state).equals("Confirmed")) {
						confirmed++;
					}
				}
				return confirmed == count;
			}
		});
	}

	void waitForQuit(final Activity screen) throws Exception {
		Host.waitFor("the screen to quit", new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing turns true as soon as the screen calls finish, before it is
				// destroyed.
				return screen.isFinishing();
			}
		});
	}

	static String text(View view, int id) {
		// Throws ClassCastException if the id is not a TextView and NullPointerException if the
		// view lacks it.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int callFlag() throws Exception {
		// Reads one byte of the app's private file abc.txt: the tests expect 1 while a call is up
		// and 0 after it ends; read gives -1 if the file is empty.
		InputStream in = Host.app().openFileInput("abc.txt");
		int flag = in.read();
		in.close();
		return flag;
	}

	@Test
	public void hangUpEndsTheCallAndQuits() throws Exception {
		InCallActivity22 screen = call("5550999");
		View card = screen.findViewById(R.id.activeCallCard);
		assertEquals("sip:5550999@127.0.0.1", text(card, R.id.card_remote));
		assertEquals("Confirmed", text(card, R.id.card_state));
		// This number's card shows no photo, unlike the one in cardShowsTheContactsPhoto.
		assertEquals(null, InCallCard.photoView.getDrawable());
		assertTrue(HomeSIP.inCall);
		// While the call is up the flag byte is 1 and HomeSIP.inCall is true; hanging up must
		// reset both.
		assertEquals(1, callFlag());
		Host.click(screen, "card_hangup");
		waitForQuit(screen);
		// The service still lists the ended call; index 0 is the only call of this test.
		assertEquals(6, HomeSIP.sipService.getCalls()[0].getCallState());
		assertEquals(0, callFlag());
		assertFalse(HomeSIP.inCall);
		PrefStore prefs = new PrefStore(screen);
		assertEquals("0", prefs.getString("totalCalls", ""));
		assertTrue(prefs.getBoolean("call_ended", false));
	}

	/** Hang-up before the answer: the call is cancelled and the screen quits. */
	@Test
	public void hangUpWhileRinging() throws Exception {
		dial("5550555");
		final InCallActivity22 screen = (InCallActivity22) Host.next();
		// Waits for Ringing rather than Confirmed, so the hang-up lands before any answer.
		Host.waitFor("ringing", new Callable<Boolean>() {
			public Boolean call() {
				return text(screen.findViewById(R.id.activeCallCard), R.id.card_state).equals("Ringing");
			}
		});
		Host.click(screen, "card_hangup");
		waitForQuit(screen);
		// A cancelled call leaves the flag at 0, as an answered and ended one does.
		assertEquals(0, callFlag());
	}

	/** Transfer: Cancel leaves both calls; picking the first replaces it with the second's party. */
	@Test
	public void transferJoinsTheTwoCalls() throws Exception {
		InCallActivity22 screen = call("5550111");
		dial("5550222");
		// The screen runs already (singleTask): the service's second start reaches it.
		shadowOf(Host.app()).getNextStartedActivity();
		waitForCards(screen, 2);
		ListView list = (ListView) screen.findViewById(R.id.calls_list);
		// Cards follow call order, so row 1 belongs to the second dial.
		View second = list.getChildAt(1);
		assertEquals("sip:5550222@127.0.0.1", text(second, R.id.card_remote));
		second.findViewById(R.id.card_transfer).performClick();
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancel, the negative button, must close the chooser without transferring; the second
		// wait proves both calls are still Confirmed.
		pick.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(pick.isShowing());
		waitForCards(screen, 2);
		second.findViewById(R.id.card_transfer).performClick();
		pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The chooser lists the other calls as targets; item 0 is the first call's remote URI.
		assertEquals("sip:5550111@127.0.0.1", shadowOf(pick).getItems()[0]);
		shadowOf(pick).clickOnItem(0);
		waitForQuit(screen);
		String referTo = (String) SipServer.start().getRefers().get(0);
		// Picking item 0 must quit the screen and leave a REFER whose target names the first party
		// with a Replaces parameter, that is an attended transfer.
		assertTrue(referTo, referTo.startsWith("sip:5550111@") && referTo.contains("?Replaces="));
	}

	@Test
	public void sasConfirmedWithYes() throws Exception {
		call("5550333");
		// The SAS question appears some time after the call is up, so it is polled for.
		Host.waitFor("the SAS", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestDialog() != null;
			}
		});
		AlertDialog sas = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(sas).getMessage().toString().startsWith("Do you confirm the SAS : "));
		// Yes, the positive button, must mark the SAS confirmed in MediaEngine for this call's id.
		sas.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(MediaEngine.isSasConfirmed(HomeSIP.sipService.getCalls()[0].getCallId()));
	}

	/** Headset broadcasts and the menu item switch Bluetooth audio. */
	@Test
	public void bluetoothFollowsTheHeadset() throws Exception {
		InCallActivity22 screen = call("5550444");
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// A headset connecting must turn Bluetooth SCO on and check the menu item; disconnecting
		// must undo both.
		Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		Host.idle();
		assertTrue(audio.isBluetoothScoOn());
		assertTrue(InCallControls.bluetoothItem.isCheckable());
		assertTrue(InCallControls.bluetoothItem.isChecked());
		Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		Host.idle();
		assertFalse(audio.isBluetoothScoOn());
		assertFalse(InCallControls.bluetoothItem.isChecked());
		((ViewGroup) screen.findViewById(R.id.inCallControls)).getChildAt(0).performClick();
		// Child 0 of the controls opens the popup menu; its listener is called with the Bluetooth
		// item, which must switch SCO back on after the disconnect.
		shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
				.onMenuItemClick(InCallControls.bluetoothItem);
		Host.idle();
		assertTrue(audio.isBluetoothScoOn());
		assertTrue(InCallControls.bluetoothItem.isChecked());
	}

	@Test
	public void cardShowsTheContactsPhoto() throws Exception {
		call("5550201");
		// This number belongs to a contact with a photo 300 pixels wide, which the card must load
		// and show.
		assertEquals(300, ((BitmapDrawable) InCallCard.photoView.getDrawable()).getBitmap().getWidth());
	}
}
