/*
 * Static harness shared by the test classes. setUp resets every static field and starts the
 * servers, and login drives Splash and Login through to HomeSIP. next turns each started intent
 * into a built activity, and shown builds or resumes HomeSIP's tab activities by hand with HomeSIP
 * set as their parent. All state lives in static fields, so setUp must run before each test and
 * tearDown after it. The SipService is built only when HomeSIP first starts, and its binder is
 * registered so that later bindService calls reach it.
 */
package com.app.voixme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.app.voixme.api.SipProfile;
import com.app.voixme.service.SipService;
import com.app.voixme.ui.Dialerpage;
import com.app.voixme.ui.Exit_app;
import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.Settings_Tab;
import com.app.voixme.ui.contacts.ContactsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.concurrent.Callable;

import stubs.ContactsStub;
import stubs.OperatorServer;
import stubs.SipServer;

/**
 * The host's part that Robolectric leaves out, for the tests and the start program: the servers
 * of stubs/, the contacts stand-in, the activities and the service the app starts, and the tabs
 * of HomeSIP.
 */
public class Host {

	/**
	 * Indexed like HomeSIP's tabs, so getCurrentTab picks the class: 0 Exit_app, 1 the dialer, 2
	 * contacts, 3 settings.
	 */
	static final Class[] TABS = { Exit_app.class, Dialerpage.class, ContactsActivity.class,
			Settings_Tab.class };
	static ServiceController<SipService> service;
	static ActivityController[] tabs;
	/**
	 * Index of the tab activity currently resumed, or -1 before any tab is shown.
	 */
	static int shownTab;
	/**
	 * Maps each activity built by next to its controller, for cover to pause or resume.
	 */
	static final HashMap controllers = new HashMap();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Call first: servers up, contacts installed, nothing of a previous run left. */
	public static void setUp() {
		OperatorServer.start();
		SipServer.start();
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		// Clears the service, tab and HomeSIP statics that a previous test may have left set.
		service = null;
		tabs = new ActivityController[TABS.length];
		shownTab = -1;
		controllers.clear();
		HomeSIP.sipService = null;
		HomeSIP.inCall = false;
	}

	/** Call last: the service's stack stopped, the app's database closed. */
	public static void tearDown() {
		if (service != null) {
			service.destroy();
		}
		ContentProviderClient db = app().getContentResolver()
				.acquireContentProviderClient(SipProfile.AUTHORITY);
		db.getLocalContentProvider().shutdown();
		db.close();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs posted work until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Two hundred rounds of idle plus a 50 ms sleep make the ten seconds; the condition is
		// checked after each idle, so posted work runs first.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("Timed out waiting for " + what);
	}

	/** Builds the activity that the app started last, with the service it starts and binds. */
	public static Activity next() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// An intent without a component points outside the app; it is logged and skipped, and the
		// next started intent is tried.
		if (intent.getComponent() == null) {
			System.out.println("== started outside the app: " + intent.getAction() + " " + intent.getExtras());
			return next();
		}
		Class cls = Class.forName(intent.getComponent().getClassName());
		// HomeSIP is where the service is first needed, so the service is created here only once
		// and its onBind binder is registered for every later bind.
		if (cls == HomeSIP.class && service == null) {
			service = Robolectric.buildService(SipService.class).create();
			shadowOf(app()).setComponentNameAndServiceForBindService(
					new ComponentName(app(), SipService.class), service.get().onBind(intent));
		}
		ActivityController controller = Robolectric.buildActivity(cls, intent).setup();
		Activity activity = (Activity) controller.get();
		controllers.put(activity, controller);
		// A service start issued during setup is delivered to the service already built; with no
		// service yet it is dropped.
		Intent started = shadowOf(app()).getNextStartedService();
		if (started != null && service != null) {
			service.withIntent(started).startCommand(0, 0);
		}
		idle();
		return activity;
	}

	/** Pauses a screen that another covers, or resumes it when uncovered; for HomeSIP its tab too. */
	public static void cover(Activity screen, boolean covered) {
		// For HomeSIP, the shown tab's controller is paused or resumed along with the screen's own
		// controller.
		ActivityController[] both = { (ActivityController) controllers.get(screen),
				screen instanceof HomeSIP && shownTab >= 0 ? tabs[shownTab] : null };
		for (ActivityController controller : both) {
			if (controller != null && covered) {
				controller.pause();
			} else if (controller != null) {
				controller.resume();
			}
		}
	}

	/** The activity of HomeSIP's current tab, built with HomeSIP as its parent, resumed when shown. */
	public static Activity shown(HomeSIP home) {
		int tab = home.getTabHost().getCurrentTab();
		// Only a change of tab pauses the old tab's activity and then builds the new one on first
		// show, or resumes it on a later show.
		if (tab != shownTab) {
			if (shownTab >= 0) {
				tabs[shownTab].pause();
			}
			if (tabs[tab] == null) {
				tabs[tab] = Robolectric.buildActivity(TABS[tab], new Intent(home, TABS[tab]));
				// The parent is set before setup, so the tab's onCreate already sees HomeSIP as
				// its parent.
				shadowOf((Activity) tabs[tab].get()).setParent(home);
				tabs[tab].setup();
			} else {
				tabs[tab].resume();
			}
			shownTab = tab;
		}
		idle();
		return (Activity) tabs[tab].get();
	}

	/** From the launcher to HomeSIP's dialer, logging in with these credentials. */
	public static HomeSIP login(String username, String password) throws Exception {
		// With no account stored, Splash starts Login, which next builds.
		Robolectric.buildActivity(com.app.voixme.ui.Splash.class).setup();
		Activity login = next();
		((TextView) login.findViewById(R.id.login_username)).setText(username);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		final Intent[] started = new Intent[1];
		// Login starts HomeSIP later, so started activities are peeked without being consumed
		// until one appears, and next then takes it.
		waitFor("the home screen", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(app()).peekNextStartedActivity();
				return started[0] != null;
			}
		});
		return (HomeSIP) next();
	}

	/** Clicks a view of the activity by its id name. */
	public static void click(Activity activity, String idName) {
		// getIdentifier gives 0 for an unknown name and findViewById then returns null, so a
		// mistyped id name fails on performClick.
		View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id",
				activity.getPackageName()));
		view.performClick();
		idle();
	}
}
