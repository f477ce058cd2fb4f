/*
 * Hosts the app's tab screens and keeps the SIP service running and bound. MENU, ICONS and TABS
 * are parallel arrays: index i gives tab i, its slide-menu row and its icon, so a menu row's
 * position is also its tab index. onCreate builds the tabs and menu, opens the dialer tab, then
 * starts and binds the service. onResume applies a tab requested through the "set_tab" pref.
 * instance is set in onCreate and cleared in onDestroy, so getInstance returns null when no home
 * screen exists.
 */
package com.app.voixme.ui;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.app.voixme.R;
import com.app.voixme.api.SipService2;
import com.app.voixme.service.SipService;
import com.app.voixme.ui.contacts.ContactsActivity;
import com.app.voixme.utils.AppLog;
import com.app.voixme.utils.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main screen: tabs 0 Exit_app, 1 Dialerpage, 2 ContactsActivity and 3 Settings_Tab, the
 * slide menu that switches them, and the SIP service it starts and binds.
 */
public class HomeSIP extends TabActivity implements TabHost.OnTabChangeListener,
		AdapterView.OnItemClickListener {

	/**
	 * Static so other screens can call the service. It is not set in this class.
	 */
	public static SipService2 sipService;
	public static boolean callStarted = false, callFromHome = false, inCall = false;
	private static HomeSIP instance;
	private static final String[] MENU = { "EXIT", "DIALER", "CONTACTS", "SETTINGS" };
	private static final int[] ICONS = { R.drawable.recent_normal, R.drawable.numpad_normal,
			R.drawable.contacts_normal, R.drawable.settings_normal };
	/**
	 * Must keep the same length and order as MENU and ICONS, since one loop index is used for all
	 * three.
	 */
	private static final Class[] TABS = { Exit_app.class, Dialerpage.class,
			ContactsActivity.class, Settings_Tab.class };

	PrefStore prefsHelper;
	SlideMenu slideMenu;
	private ListView menuList;
	private final SipServiceConnection connection = new SipServiceConnection(this);

	public static HomeSIP getInstance() {
		return instance;
	}

	/** As Exit_app's: unregisters, stops the service and closes the app. */
	void disconnectAndExit() {
		// Asks the service to change account 1's registration, then broadcasts the unregister
		// action with this screen as "outgoing_activity". A RemoteException is only printed, so
		// the broadcast and finish still run.
		AppLog.info("HomeSIP", "True disconnection...");
		try {
			sipService.setAccountRegistration(1, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		sendBroadcast(new Intent("com.app.voixme.service.ACTION_OUTGOING_UNREGISTER")
				.putExtra("outgoing_activity", new ComponentName(this, HomeSIP.class)));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.home);
		prefsHelper = new PrefStore(this);

		TabHost tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(MENU[i]).setIndicator(MENU[i])
					.setContent(new Intent(this, TABS[i])));
		}

		// Two parallel lists of single-entry maps, keyed "name" and "photo", that are passed to
		// SlideMenuAdapter.
		ArrayList items = new ArrayList();
		ArrayList icons = new ArrayList();
		for (int i = 0; i < MENU.length; i++) {
			HashMap item = new HashMap();
			item.put("name", MENU[i]);
			items.add(item);
			HashMap icon = new HashMap();
			icon.put("photo", ICONS[i]);
			icons.add(icon);
		}
		menuList = (ListView) findViewById(R.id.slide_menu);
		menuList.setAdapter(new SlideMenuAdapter(this, items, icons));
		menuList.setOnItemClickListener(this);
		slideMenu = new SlideMenu(menuList);
		findViewById(R.id.logout).setOnClickListener(new HomeLogoutListener(this));

		tabHost.setOnTabChangedListener(this);
		// Tab 1 is Dialerpage, so the app opens on the dialer.
		tabHost.setCurrentTab(1);

		Intent service = new Intent(this, SipService.class);
		// Started as well as bound, so the service keeps running after onDestroy unbinds it.
		startService(service);
		bindService(service, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty value means no tab was requested. The value is cleared before switching, so the
		// request applies only once. A non-numeric value would make parseInt throw.
		String tab = prefsHelper.getValue("set_tab");
		if (tab.length() > 0) {
			prefsHelper.putValue("set_tab", "");
			getTabHost().setCurrentTab(Integer.parseInt(tab));
		}
	}

	/** Back handed up by a tab shows the exit tab. */
	@Override
	public void onBackPressed() {
		getTabHost().setCurrentTab(0);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Saves the new tab index as "list_position", then redraws the menu rows.
		prefsHelper.putString("list_position", String.valueOf(getTabHost().getCurrentTab()));
		((SlideMenuAdapter) menuList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used as the tab index because of the parallel arrays. The menu is then
		// hidden.
		getTabHost().setCurrentTab(position);
		menuList.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		instance = null;
		super.onDestroy();
	}
}
