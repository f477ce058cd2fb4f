/*
 * Runs the app from the command line: main puts the action string in the start.actions property
 * and runs the nested App class through JUnit, as Robolectric needs its runner to build the
 * Android environment, and App reads the property back. App keeps its own stack of live
 * activities, which follow updates after every step from what Host reports started and what is
 * finishing, and show prints toasts and view trees from that stack. The exit code is 0 only if the
 * run succeeded; failure traces are printed first.
 */
package com.app.voixme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.voixme.ui.HomeSIP;
import com.app.voixme.ui.Splash;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the app from its launcher under Robolectric, with the servers of stubs/, and takes
 * actions from the command line, printing the screen after each: type:ID=TEXT, click:ID,
 * row:ID=N (a list's row), long:ID, back, wait (for the app's background work), png:FILE.
 */
public class Start {

	public static void main(String[] args) {
		// A missing or null argument gives an empty action string, so only the start screen is
		// printed.
		System.setProperty("start.actions", args.length > 0 && args[0] != null ? args[0] : "");
		Result result = JUnitCore.runClasses(App.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class App {

		/**
		 * Activities in start order, the last on top; follow keeps it in step with the app.
		 */
		ArrayList<Activity> screens = new ArrayList<Activity>();
		/**
		 * Toasts already printed, so show prints each new toast only once.
		 */
		int toasts;

		@Test
		public void run() throws Exception {
			Host.setUp();
			Robolectric.buildActivity(Splash.class).setup();
			follow();
			show("start");
			// Actions are separated by whitespace, so typed text cannot hold spaces; an empty
			// property splits into one empty string, which the length check skips.
			for (String action : System.getProperty("start.actions").trim().split("\\s+")) {
				if (action.length() == 0) {
					continue;
				}
				String[] parts = action.split(":", 2);
				// Only the text before = names the view, so type:login_username=x finds
				// login_username and types x; actions with no colon, such as back and wait, get no
				// view.
				View view = parts.length > 1 ? find(parts[1].split("=", 2)[0]) : null;
				if (parts[0].equals("type")) {
					((TextView) view).setText(parts[1].split("=", 2)[1]);
				} else if (parts[0].equals("click")) {
					view.performClick();
				} else if (parts[0].equals("row")) {
					ListView list = (ListView) view;
					int row = Integer.parseInt(parts[1].split("=", 2)[1]);
					list.measure(0, 0);
					// A ListView creates row views only when laid out, so it is measured and laid
					// out at 480 by 800; the child index is the row less the first visible
					// position, so row 5 with row 3 first shown is child 2.
					list.layout(0, 0, 480, 800);
					list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
				} else if (parts[0].equals("long")) {
					view.performLongClick();
				} else if (parts[0].equals("back")) {
					screen().onBackPressed();
				} else if (parts[0].equals("wait")) {
					// 40 rounds of 50 ms give background threads about two seconds, running the
					// main looper and collecting new screens each round.
					for (int i = 0; i < 40; i++) {
						Thread.sleep(50);
						Host.idle();
						follow();
					}
				} else if (parts[0].equals("png")) {
					View root = window();
					Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
							Bitmap.Config.ARGB_8888);
					root.draw(new Canvas(bitmap));
					// PNG is lossless, so the quality 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(parts[1]));
				}
				Host.idle();
				follow();
				// Stops once the last activity finishes, as show needs a top screen.
				if (screens.isEmpty()) {
					System.out.println("== after " + action + ": no screen is left");
					break;
				}
				show(action);
			}
			Host.tearDown();
		}

		/** Builds what the app started; drops what it finished, closing its dialogs; pauses what is
		 * covered and resumes what is uncovered, as Android does. */
		void follow() throws Exception {
			// The stack and its top before this step, to tell afterwards whether the top changed.
			ArrayList<Activity> before = new ArrayList<Activity>(screens);
			Activity top = before.isEmpty() ? null : before.get(before.size() - 1);
			for (Activity next = Host.next(); next != null; next = Host.next()) {
				screens.add(next);
			}
			// Walked from the end so removals do not shift entries still to be checked.
			for (int i = screens.size() - 1; i >= 0; i--) {
				if (screens.get(i).isFinishing()) {
					screens.remove(i);
				}
			}
			for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
				Context owner = dialog.getContext();
				// A dialog's context may be a ContextThemeWrapper around the activity; unwrapping
				// finds the activity that owns it.
				while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
					owner = ((ContextWrapper) owner).getBaseContext();
				}
				if (dialog.isShowing() && owner instanceof Activity && ((Activity) owner).isFinishing()) {
					dialog.dismiss();
				}
			}
			Activity now = screens.isEmpty() ? null : screens.get(screens.size() - 1);
			// If the old top is still there but no longer on top, something covered it and it is
			// paused; if the new top was already there, the screen above it finished and it is
			// resumed.
			if (now != top && screens.contains(top)) {
				Host.cover(top, true);
			} else if (now != top && before.contains(now)) {
				Host.cover(now, false);
			}
		}

		/** The activity shown: the top one, or the current tab of the home screen. */
		Activity screen() {
			Activity top = screens.get(screens.size() - 1);
			// HomeSIP hosts tabs, so what is shown is its current tab's activity, found through
			// Host.shown.
			return top instanceof HomeSIP ? Host.shown((HomeSIP) top) : top;
		}

		/** The open dialog's window, else the screen's. */
		View window() {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog may already be dismissed, hence the isShowing check.
			if (dialog != null && dialog.isShowing()) {
				return dialog.getWindow().getDecorView();
			}
			return screen().getWindow().getDecorView();
		}

		View find(String idName) {
			Activity top = screens.get(screens.size() - 1);
			int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
			if (id == 0) {
				// getIdentifier gives 0 when no such id exists, so the framework's ids are tried
				// next, letting a name such as list resolve.
				id = top.getResources().getIdentifier(idName, "id", "android");
			}
			View view = window().findViewById(id);
			// The dialog's window comes first; the top activity's own tree is searched when the
			// view is not there.
			return view != null ? view : top.findViewById(id);
		}

		void show(String action) {
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
			}
			Activity top = screens.get(screens.size() - 1);
			System.out.println("== after " + action + ": " + screen().getClass().getSimpleName());
			// For HomeSIP the frame is printed first, then the current tab's tree, then any
			// showing dialog.
			if (top != screen()) {
				print(top.getWindow().getDecorView(), "");
			}
			print(screen().getWindow().getDecorView(), "");
			if (window() != screen().getWindow().getDecorView()) {
				print(window(), "");
			}
		}

		void print(View view, String indent) {
			String line = view.getClass().getSimpleName();
			if (view.getId() != View.NO_ID) {
				try {
					// Some ids have no entry name; getResourceEntryName then throws and the view
					// prints without one.
					line += " #" + view.getResources().getResourceEntryName(view.getId());
				} catch (Exception noName) {
				}
			}
			if (view instanceof TextView) {
				line += " \"" + ((TextView) view).getText() + "\"";
			}
			if (!view.isShown()) {
				line += " (hidden)";
			}
			// Only views with a named id or text are printed, but the children of the others are
			// still walked.
			if (line.contains("#") || view instanceof TextView) {
				System.out.println(indent + line);
			}
			// Hidden groups are not descended, so only what is visible is listed.
			if (view instanceof ViewGroup && view.isShown()) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
