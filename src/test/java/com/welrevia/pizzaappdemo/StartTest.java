package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welrevia.klickorder.hamburger.ProfileFragment;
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
		assertEquals(HamburgerMenuActivity.class.getName(), next.getComponent().getClassName());
		return follow(next);
	}

	@Test
	public void startsFromTheLauncherToTheFirstScreen() throws Exception {
		HamburgerMenuActivity home = launch();
		assertEquals(6, AppDelegate.categories.length());
		assertTrue(home.getFragmentManager().findFragmentById(R.id.mainContent) instanceof PortalFirstScreenActivity);
		assertNotNull(home.findViewById(R.id.findRestaurantsButton));
	}

	@Test
	public void aDrawerRowOpensItsScreen() throws Exception {
		HamburgerMenuActivity home = launch();
		home.onItemClick(null, null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(home.getFragmentManager().findFragmentById(R.id.mainContent) instanceof ProfileFragment);
		TextView signIn = (TextView) home.findViewById(R.id.prof_signOut);
		assertEquals("Sign In or Create Account", signIn.getText().toString());
	}

	@Test
	public void aPushBecomesANotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your order is on its way"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("Your order is on its way", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
	}
}
