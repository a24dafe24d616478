package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.AutoLoginWorker;
import com.welrevia.pizzaappdemo.util.LoadingUtil;
import com.welrevia.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric against the stub server, which is started (or reloaded from its
 * data) before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// AppDelegate's statics outlive a test in the same JVM, so every test starts from a fresh
		// order, signed out, with every mode off.
		AppDelegate.resetOrder();
		AppDelegate.token = null;
		AppDelegate.menuResponse = null;
		AppDelegate.viewMode = false;
		AppDelegate.callMode = false;
		AppDelegate.loginOnlyMode = false;
		AppDelegate.doDelivery = false;
	}

	@After
	public void stopLoader() {
		// A loader left showing would be found by the next test's dialog checks.
		LoadingUtil.stopLoader();
	}

	/** Lets the main thread run until the condition holds, as answers come back from the server. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass runs whatever the server's answers posted to the main thread, then sleeps
			// 10 ms so background threads can go on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Starts an activity through onCreate, onStart and onResume. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the given one starts, waiting for it. */
	public static Intent next(final Activity from) throws Exception {
		final Intent[] found = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so it is kept in found for
				// the caller.
				found[0] = shadowOf(from).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Starts the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) throws Exception {
		assertNotNull(intent);
		// The intent must name an explicit component, because the class is loaded from it.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Waits for a dialog other than the loader to show and returns it. */
	public static android.app.Dialog dialog() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				android.app.Dialog d = ShadowDialog.getLatestDialog();
				// A ProgressDialog is the loader, so it is skipped.
				return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for an alert to show and returns it. */
	public static AlertDialog alert() throws Exception {
		dialog();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog's button; the dialog hands the press on through the main looper. */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling lets the button's listener run before press returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the list has rows, and lays them out. */
	public static ListView rows(final ListView list) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// A 1080 by 20000 layout gives every row a child view; getChildAt only sees rows that have
		// been laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list;
	}

	/** All the texts the view shows, one a line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		// A hidden view adds nothing, including its children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The activity's options menu item with this id, or null; click() runs it as a tap would. */
	public static RoboMenuItem menuItem(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return (RoboMenuItem) menu.findItem(id);
	}

	/** Signs the user in with saved credentials, as the automatic sign-in at start does. */
	public static void signIn(String email, String password) throws Exception {
		AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
		app.saveUser(email, password);
		// The token is cleared so the wait below ends on the new sign-in, not on an earlier token.
		AppDelegate.token = null;
		AutoLoginWorker.findToken(app);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return AppDelegate.token != null;
			}
		});
	}
}
