/*
 * Starts the app as the launcher would and checks the screens reachable from its drawer. launch
 * starts AppInitializationActivity, asserts it hands off to HamburgerMenuActivity and follows that
 * intent, after which the categories, the first screen fragment and the saved push id are checked.
 * Drawer rows are opened by calling onItemClick with a row number and idling the main looper, so
 * the fragment change completes before mainContent is read. Other tests cover restarting when
 * AppDelegate.categories is lost, the share intent carrying the signed-in user's promo code, and a
 * push broadcast becoming one notification.
 */
package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welrevia.klickorder.hamburger.AboutFragment;
import com.welrevia.klickorder.hamburger.PaymentFragment;
import com.welrevia.klickorder.hamburger.ProfileFragment;
import com.welrevia.klickorder.hamburger.PromotionsFragment;
import com.welrevia.klickorder.hamburger.ShareFragment;
import com.welrevia.klickorder.hamburger.SupportFragment;
import com.welrevia.pizzaappdemo.activities.AppInitializationActivity;
import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.activities.PortalFirstScreenActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppFlow {

	private HamburgerMenuActivity launch() throws Exception {
		AppInitializationActivity init = start(AppInitializationActivity.class, null);
		Intent next = next(init);
		// Fails unless initialization hands off to the home screen, which follow then starts from
		// that intent.
		assertEquals(HamburgerMenuActivity.class.getName(), next.getComponent().getClassName());
		return follow(next);
	}

	@Test
	public void startsFromTheLauncherToTheFirstScreen() throws Exception {
		HamburgerMenuActivity home = launch();
		// Initialization fills AppDelegate.categories before the home screen shows.
		assertEquals(6, AppDelegate.categories.length());
		assertTrue(home.getFragmentManager().findFragmentById(R.id.mainContent) instanceof PortalFirstScreenActivity);
		assertNotNull(home.findViewById(R.id.findRestaurantsButton));
		// The push registration at start saves its id.
		until(() -> home.getSharedPreferences("KLICKORDER_PREFS", Context.MODE_PRIVATE).getString("regID", null) != null);
		assertTrue(AppDelegate.pushID.startsWith("com.welrevia.pizzaappdemo:"));
	}

	@Test
	public void lostStateStartsTheAppAgainInAFreshTask() throws Exception {
		AppDelegate.categories = new org.json.JSONArray();
		org.robolectric.android.controller.ActivityController<HamburgerMenuActivity> c = org.robolectric.Robolectric
				.buildActivity(HamburgerMenuActivity.class).setup();
		// The process is restarted while the first screen shows.
		AppDelegate.categories = null;
		// Recreating with categories null makes the home screen start initialization again with
		// CLEAR_TASK and NEW_TASK, so the old task is dropped.
		c.recreate();
		Intent again = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(AppInitializationActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, again.getFlags());
	}

	@Test
	public void eachDrawerRowOpensItsScreen() throws Exception {
		HamburgerMenuActivity home = launch();
		Class<?>[] screens = { PortalFirstScreenActivity.class, ProfileFragment.class, PaymentFragment.class,
				PromotionsFragment.class, ShareFragment.class, SupportFragment.class, AboutFragment.class };
		// Counting down means the first click, row 6, differs from the first screen already shown,
		// and row 0 is checked last, after leaving it.
		for (int row = screens.length - 1; row >= 0; row--) {
			home.onItemClick(null, null, row, row);
			// Idling the main looper lets the pending fragment transaction run before mainContent
			// is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(screens[row], home.getFragmentManager().findFragmentById(R.id.mainContent).getClass());
		}
		// Row 6 is About, whose terms link opens the terms page on the local server; row 5 is
		// Support, whose button starts an ACTION_VIEW intent.
		home.onItemClick(null, null, 6, 6);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		home.findViewById(R.id.about_terms).performClick();
		assertEquals("http://localhost:8765/static/terms.html", shadowOf(home).getNextStartedActivity().getDataString());
		home.onItemClick(null, null, 5, 5);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		home.findViewById(R.id.supportButton).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
		// A screen that nothing in the app opens still starts.
		start(com.example.pagercontainer.PagerActivity.class, null);
	}

	@Test
	public void theShareScreenSharesThePromoCode() throws Exception {
		signIn("pat@example.com", "secret1");
		HamburgerMenuActivity home = launch();
		// Row 4 is the share screen; it shows the signed-in user's code and sends it in the
		// ACTION_SEND text.
		home.onItemClick(null, null, 4, 4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("PAT100", ((TextView) home.findViewById(R.id.yourPromoCode)).getText().toString());
		home.findViewById(R.id.shareText).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("PAT100"));
	}

	@Test
	public void aPushBecomesANotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// After the receive broadcast and an idle, exactly one notification exists, with the
		// message as its content text.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your order is on its way"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("Your order is on its way", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
	}
}
