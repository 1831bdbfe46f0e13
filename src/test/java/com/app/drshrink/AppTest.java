/*
 * Base for the Robolectric tests. It starts screens through ActivityController, records them so
 * closeScreens can tear them down newest first, and follows the intent a screen leaves to start
 * the next one. Requests run on real worker threads, so waitUntil alternates between draining the
 * main looper and sleeping briefly. Dialog helpers find the top alert dialog and press its buttons
 * or items. api and report talk to the local backend directly to set up server state, and
 * serverReport and serverDevice read that state back.
 */
package com.app.drshrink;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.app.drshrink.Util.WebServiceRequest;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as it joins its screens: each screen starts from the intent the previous one sent,
 * against the backend replacement that TestApplicationClass starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Every controller launched, oldest first; closeScreens walks the list backwards.
	 */
	final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		// Newest first, so a screen is destroyed before the one that opened it. A screen that is
		// already finished may throw, and that is ignored.
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
	}

	/** The screen goes behind the next one, as on a device. */
	void pause(Activity screen) {
		// Compares by identity and pauses every controller that holds this activity.
		for (ActivityController<?> c : started) {
			if (c.get() == screen) {
				c.pause();
			}
		}
	}

	<T extends Activity> T launch(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		started.add(controller);
		// setup runs create, start, post-create, resume and visible; idle then runs what those
		// steps posted.
		T activity = controller.setup().get();
		idle();
		return activity;
	}

	/** HomeActivity as the launcher starts it. */
	HomeActivity launchHome() {
		return launch(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** A later start from the launcher: the first one initialised the device and answered the language popup. */
	HomeActivity home() {
		try {
			// Registers the device with the server directly and stores its id with the language
			// flag set, so this start skips the first-start flow.
			DSConfig.pref.edit().putBoolean("prefLanguageStatus", true).putString("device_id",
					api("application_initialize&device_id=" + DSConfig.DEVICE_IMEI).getString("applicaion_id"))
					.commit();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		HomeActivity home = launchHome();
		// Home counts as ready once credits are stored and at least one advertisement has been
		// downloaded.
		waitUntil(() -> DSConfig.pref.contains("credits") && DSConfig.adv != null
				&& DSConfig.adv.getImage().size() > 0);
		return home;
	}

	static String deviceId() {
		// "0" means no id has been stored yet.
		return DSConfig.pref.getString("device_id", "0");
	}

	/** Clicks a view of the screen and starts the screen it asked for. */
	Activity open(Activity from, int button) {
		// performClick runs the listeners synchronously; idle runs what they posted before the
		// started intent is read.
		from.findViewById(button).performClick();
		idle();
		return follow(from);
	}

	@SuppressWarnings("unchecked")
	Activity follow(Activity from) {
		// getNextStartedActivity consumes the intent, so each started screen is followed once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		// The old screen is paused, not stopped; it stays in started, and closeScreens destroys
		// it.
		pause(from);
		try {
			// The class is loaded by the name in the intent's component, so the intent must be
			// explicit.
			return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		// Runs the main looper's tasks that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the workers' requests come back and their messages run, until the condition holds. */
	static void waitUntil(Callable<Boolean> condition) {
		// 400 rounds with 25 ms of sleep give up after about 10 seconds, plus the time the checks
		// take.
		for (int i = 0; i < 400; i++) {
			idle();
			try {
				// An exception from the condition, such as a view or adapter that is not there
				// yet, counts as false.
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The dialog on top, leaving out progress dialogs. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest shown first; ProgressDialog extends AlertDialog, hence the second check.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog
					&& !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	static String message() {
		// null when no alert dialog shows, so waitForMessage keeps waiting instead of failing.
		return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
	}

	static void waitForMessage(String text) {
		waitUntil(() -> text.equals(message()));
	}

	static void press(int button) {
		// Throws when no alert dialog shows; button is a DialogInterface BUTTON_ constant.
		dialog().getButton(button).performClick();
		idle();
	}

	static void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void waitForList(Activity a, int list, int rows) {
		// Waits for exactly this row count, not for at least that many.
		waitUntil(() -> ((ListView) a.findViewById(list)).getAdapter() != null
				&& ((ListView) a.findViewById(list)).getAdapter().getCount() == rows);
	}

	static void select(Activity a, int list, int row) {
		ListView lv = (ListView) a.findViewById(list);
		// Lays out the rows so the list accepts an item click; the clicked view is a fresh one
		// from the adapter.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		idle();
	}

	/** A request straight to the backend replacement, as the app would send it. */
	static JSONObject api(String query) throws Exception {
		// Builds the URL from the same property WebServiceRequest rewrites against; with the
		// property unset, the URL is malformed and this throws.
		InputStream in = new URL(System.getProperty(WebServiceRequest.SERVER_PROPERTY)
				+ "/facebook/webservice/point.php?data=" + query).openStream();
		try (Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next return the whole reply as one token.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/**
	 * A report made on the server by this device, answered through seq_no upTo (52 completes it),
	 * every answer 1 (strongly agree); returns its id.
	 */
	static String report(String first, String gender, String facebookId, String phone, int upTo)
			throws Exception {
		// Values go into the query as they are, without encoding.
		String id = api("start&device_id=" + deviceId() + "&first_name=" + first + "&last_name=Doe&age=30"
				+ "&gender=" + gender + "&facebook_id=" + facebookId + "&phone_no=" + phone)
				.getString("report_id");
		for (int seq = 1; seq <= upTo; seq++) {
			// Example: upTo 20 sends seq_no 1 to 20 with question ids 101 to 120; upTo 0 sends
			// nothing.
			api("answer&report_id=" + id + "&question_id=" + (100 + seq) + "&answer=1&seq_no=" + seq);
		}
		return id;
	}

	static Backend.Report serverReport(String id) {
		// Reads the backend's state directly rather than through a request.
		return Backend.current.reports.get(id);
	}

	static Backend.Device serverDevice() {
		return Backend.current.devices.get(deviceId());
	}
}
