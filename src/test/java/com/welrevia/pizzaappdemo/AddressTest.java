/*
 * Robolectric tests of saved delivery addresses: adding, editing and deleting through
 * PreviousAddressActivity and NewAddressActivity, refusing an incomplete address, picking one to
 * search with, and searching from the phone's location on the first screen. Addresses live in the
 * DeliveryAddressOpenHelper database, which saved() counts directly. The list screen is driven
 * through its ActivityController, so a pause, stop, restart and resume reloads it. Context menus
 * are built by hand with ContextMenuBuilder rather than by a simulated long press.
 */
package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.welrevia.pizzaappdemo.activities.ChooseCustomerActivity;
import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.activities.NewAddressActivity;
import com.welrevia.pizzaappdemo.activities.PreviousAddressActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.dao.DeliveryAddressOpenHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppFlow {

	/**
	 * values must hold six strings in the order of fields: name, street, apartment, city, state,
	 * zip. Fewer throws ArrayIndexOutOfBoundsException. With a null intent the screen adds a new
	 * address, as the rising count later shows.
	 */
	private static NewAddressActivity fill(Intent intent, String... values) throws Exception {
		NewAddressActivity add = start(NewAddressActivity.class, intent);
		int[] fields = { R.id.locationName, R.id.streetAddress, R.id.aptNo, R.id.city, R.id.state, R.id.zip };
		for (int x = 0; x < fields.length; x++) {
			((EditText) add.findViewById(fields[x])).setText(values[x]);
		}
		add.saveAddress(null);
		return add;
	}

	/**
	 * Counts rows through a fresh helper, reading the database rather than the screen.
	 */
	private static int saved() {
		return new DeliveryAddressOpenHelper(RuntimeEnvironment.getApplication()).getAddresses().getCount();
	}

	/**
	 * Needs the rows laid out first through rows() in AppFlow, since getChildAt only returns rows
	 * that have been drawn.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** The context menu of a row, as a long press opens it. */
	private static ContextMenu menu(PreviousAddressActivity screen, ListView list, int position) {
		// The menu info carries the row's position, which the screen reads when an item is chosen.
		// The test uses item 0 as edit and item 1 as delete.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, 0);
		menu.setCurrentMenuInfo(info);
		screen.onCreateContextMenu(menu, list, info);
		return menu;
	}

	@Test
	public void addsEditsAndDeletesAnAddress() throws Exception {
		// With no addresses saved, opening the list goes straight to NewAddressActivity.
		ActivityController<PreviousAddressActivity> c = Robolectric.buildActivity(PreviousAddressActivity.class).setup();
		Intent add = next(c.get());
		assertEquals(NewAddressActivity.class.getName(), add.getComponent().getClassName());
		// Saving a complete address finishes the add screen.
		assertTrue(fill(add, "Home", "250 W 26th St", "4B", "New York", "NY", "10001").isFinishing());

		// Cycling the controller through restart reruns onStart and onResume, so the list shows
		// the newly saved row.
		c.pause().stop().restart().start().resume();
		ListView list = rows(c.get().getListView());
		assertEquals("Home", row(list, 0, R.id.addressName));
		// Street and apartment share the row's first line, joined by a space.
		assertEquals("250 W 26th St 4B", row(list, 0, R.id.address1));

		c.get().onContextItemSelected(menu(c.get(), list, 0).getItem(0));
		Intent edit = next(c.get());
		// The edit intent carries the current values as extras, such as addrName.
		assertEquals("Home", edit.getStringExtra("addrName"));
		fill(edit, "Work", "30 W 31st St", "", "New York", "NY", "10001");

		c.pause().stop().restart().start().resume();
		list = rows(c.get().getListView());
		// Editing replaces the row instead of adding one, so the count stays at 1.
		assertEquals(1, saved());
		assertEquals("Work", row(list, 0, R.id.addressName));

		// The list draws its second row between the long press on the first and the delete.
		fill(null, "Gym", "7 W 27th St", "", "New York", "NY", "10001");
		c.pause().stop().restart().start().resume();
		list = rows(c.get().getListView());
		ContextMenu menu = menu(c.get(), list, 0);
		// Drawing row 1 between opening the menu and choosing delete checks that the delete uses
		// the menu's position 0 rather than the row drawn last. Work goes and Gym stays.
		list.getAdapter().getView(1, null, list);
		c.get().onContextItemSelected(menu.getItem(1));
		assertEquals(1, saved());
		assertEquals("Gym", row(rows(c.get().getListView()), 0, R.id.addressName));
	}

	@Test
	public void anEmptyRequiredFieldIsRefused() throws Exception {
		// City is left empty; the apartment is empty too, but that field is optional in the other
		// tests.
		NewAddressActivity add = fill(null, "Home", "250 W 26th St", "", "", "NY", "10001");
		dialog();
		assertEquals("Please fill in the name, street, city, state and zip.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Nothing is stored and the screen stays open for correction.
		assertEquals(0, saved());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void pickingAnAddressSearchesWithIt() throws Exception {
		// Inserted straight into the database, so the list has a row without going through the add
		// screen.
		new DeliveryAddressOpenHelper(RuntimeEnvironment.getApplication()).insertRow("Home", "250 W 26th St", "", "New York", "NY", "10011");
		// A phone location is set first to check that choosing an address removes lat from the
		// order.
		AppDelegate.order.put("lat", 61.2).put("lon", -149.9);
		PreviousAddressActivity pick = start(PreviousAddressActivity.class, null);
		ListView list = rows(pick.getListView());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(ChooseCustomerActivity.class.getName(), next(pick).getComponent().getClassName());
		assertEquals("10011", AppDelegate.order.getString("zipCode"));
		// deliverTo is the street, a space for the empty apartment, a newline, then city, state
		// and zip.
		assertEquals("250 W 26th St \nNew York, NY 10011", AppDelegate.order.getString("deliverTo"));
		assertTrue(!AppDelegate.order.has("lat"));
	}

	private HamburgerMenuActivity firstScreen() throws Exception {
		// Location permission is granted, and the categories emptied, before the first screen
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		AppDelegate.categories = new org.json.JSONArray();
		return start(HamburgerMenuActivity.class, null);
	}

	@Test
	public void searchesFromThePhonesLocationInTheChosenMode() throws Exception {
		HamburgerMenuActivity home = firstScreen();
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(40.7506);
		loc.setLongitude(-73.9972);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// The shadow LocationManager returns this fix as the network provider's last known
		// location.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);

		// Pressing delivery first sets orderType, which stays in the order after the location
		// search.
		home.findViewById(R.id.deliveryButton).performClick();
		home.findViewById(R.id.locationButton).performClick();
		assertEquals(ChooseCustomerActivity.class.getName(), next(home).getComponent().getClassName());
		assertEquals(40.7506, AppDelegate.order.getDouble("lat"), 1e-9);
		assertEquals("delivery", AppDelegate.order.getString("orderType"));
	}

	@Test
	public void noLocationFoundStaysOnTheFirstScreen() throws Exception {
		HamburgerMenuActivity home = firstScreen();
		// No last known location is set in this test, so the search shows a toast and starts
		// nothing.
		home.findViewById(R.id.locationButton).performClick();
		assertEquals("Could not find location.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		// The address box opens the saved addresses instead.
		home.findViewById(R.id.locationBox).performClick();
		assertEquals(PreviousAddressActivity.class.getName(), next(home).getComponent().getClassName());
	}
}
