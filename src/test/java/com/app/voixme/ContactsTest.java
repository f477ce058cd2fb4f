/*
 * Robolectric tests of the contacts tab and the contact details screen. Each test logs in through
 * Host, switches HomeSIP to tab 2 and builds that tab's activity, then reads the section list
 * through its adapter. rows renders every row without layout: a header row is a bare TextView and
 * adds its letter with a colon, and a contact row adds its row_title text with a comma. The whole
 * list thus becomes one string to compare. Host.tearDown after each test shuts down the app's
 * database.
 */
package com.app.voixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.voixme.ui.ContactDetails;
import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.contacts.ContactsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The contacts tab and contact details, with the contacts of stubs/contacts.txt. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	HomeSIP home;
	ContactsActivity contacts;
	ListView list;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// A finger is on the screen: touch mode, where a list is scrolled to a header row too.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		home = Host.login("alice", "alice123");
		home.getTabHost().setCurrentTab(2);
		contacts = (ContactsActivity) Host.shown(home);
		list = (ListView) contacts.findViewById(R.id.section_list_view);
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** The rows' texts: header letters and contact names. */
	String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(i);
			s.append(row instanceof TextView ? ((TextView) row).getText() + ":"
					: ((TextView) row.findViewById(R.id.row_title)).getText() + ",");
		}
		return s.toString();
	}

	View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	Bitmap photo(int position) {
		return ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.contact_image)).getDrawable()).getBitmap();
	}

	/** Listed under letter headers (not Clara, who has no phone), index bar, search, tap. */
	@Test
	public void contactsTab() throws Exception {
		String all = "A:Andrew Fox,Anna Lee,B:bea Quinn,Bob Brown,D:Dan Wood,E:Eve Hart,F:Frank Moss,"
				+ "G:Grace Kim,H:Hannah Bell,I:Ivan Petrov,J:Julia Roy,K:Karl Ode,";
		// The lowercase b name sorts under the same B header as the capital one, which shows that
		// initials are upper-cased before grouping; no C header appears because no listed contact
		// has that initial.
		assertEquals(all, rows());
		assertFalse(list.getAdapter().isEnabled(0));
		// getView builds each row afresh, so photo reads the image as bound: the second contact
		// row carries a bitmap and the first has none.
		assertNotNull(photo(2));
		assertNull(photo(1));

		contacts.onWindowFocusChanged(true); // the host gives the shown tab focus
		View index = contacts.findViewById(R.id.list_index);
		// There is no C, so the ten index letters are A, B, D, E, F, G, H, I, J, K in equal slots;
		// 2.5/10 of the height is the middle of the third slot, D.
		float y = index.getHeight() * 2.5f / 10; // D, the third of ten letters
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		Host.idle();
		// D's header is at position 6: A at 0, two contacts, B at 3, two contacts, then D.
		assertEquals(6, list.getFirstVisiblePosition());
		assertEquals("D", ((TextView) list.getChildAt(0)).getText());

		Host.click(contacts, "search_contacts");
		final EditText query = (EditText) contacts.findViewById(R.id.search_query);
		query.setText("an");
		// "an" matches anywhere in a name regardless of case (both the name starting with An and
		// Dan match), and headers appear only for the letters left. Filtering publishes its
		// results later, so the rows are polled through waitFor instead of being read at once.
		waitFor("A:Andrew Fox,Anna Lee,D:Dan Wood,F:Frank Moss,H:Hannah Bell,I:Ivan Petrov,");
		assertEquals(View.GONE, index.getVisibility());
		query.setText("zz");
		final View empty = contacts.findViewById(R.id.contacts);
		Host.waitFor("the empty view", new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE;
			}
		});
		Host.click(contacts, "img_close");
		waitFor(all);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, index.getVisibility());

		// Row 2 is the second contact under A; tapping it starts ContactDetails with the name and
		// the id as string extras.
		list.performItemClick(row(2), 2, 0);
		Intent details = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ContactDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("Anna Lee", details.getStringExtra("contact_name"));
		assertEquals("2", details.getStringExtra("contact_id"));
	}

	/** A contact's numbers; the one tapped goes into the dialer, shown again. */
	@Test
	public void contactDetails() throws Exception {
		// Host.next builds the started ContactDetails so that its views can be read.
		list.performItemClick(row(2), 2, 0);
		Activity details = Host.next();
		assertEquals("Anna Lee", ((TextView) details.findViewById(R.id.details_name)).getText());
		ListView numbers = (ListView) details.findViewById(R.id.details_numbers);
		assertEquals(2, numbers.getCount());
		assertEquals("5550101", numbers.getItemAtPosition(0));
		// Tapping the second number finishes the details screen and starts HomeSIP with CLEAR_TOP;
		// the test itself delivers that intent and the resume to the existing home activity.
		numbers.performItemClick(null, 1, 0);
		assertTrue(details.isFinishing());
		Intent back = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(HomeSIP.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, back);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// The delivered intent switches HomeSIP to tab 1, the dialer, whose number field then
		// carries the tapped number.
		assertEquals(1, home.getTabHost().getCurrentTab());
		Activity dialer = Host.shown(home);
		assertEquals("+1 555 0102222",
				((TextView) dialer.findViewById(R.id.screen_tab_dialer_editText_number)).getText().toString());
	}

	/**
	 * Polls until rows() equals the expected string, within Host.waitFor's time limit.
	 */
	void waitFor(final String rows) throws Exception {
		Host.waitFor(rows, new Callable<Boolean>() {
			public Boolean call() {
				return rows.equals(rows());
			}
		});
	}
}
