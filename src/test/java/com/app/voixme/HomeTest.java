package com.app.voixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.contacts.ContactsActivity;
import com.app.voixme.utils.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	HomeSIP home;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = Host.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void slideMenuSwitchesTabs() {
		ListView menu = (ListView) home.findViewById(R.id.slide_menu);
		Host.click(Host.shown(home), "slide_btn");
		assertEquals(View.VISIBLE, menu.getVisibility());
		Host.click(Host.shown(home), "slide_btn");
		assertEquals(View.GONE, menu.getVisibility());

		Host.click(Host.shown(home), "slide_btn");
		menu.measure(0, 0);
		menu.layout(0, 0, 200, 800);
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		Activity contacts = Host.shown(home);
		assertTrue(contacts instanceof ContactsActivity);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals("2", new PrefStore(home).getString("list_position", ""));
		TextView row = (TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.name);
		assertEquals(Color.BLACK, row.getCurrentTextColor());

		Host.click(contacts, "slide_btn");
		assertEquals(View.VISIBLE, menu.getVisibility());
	}
}
