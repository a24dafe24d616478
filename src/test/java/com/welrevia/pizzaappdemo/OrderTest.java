/*
 * Drives the ordering screens end to end: cheesePizza opens Pizza Palace's menu at location 101
 * and taps the first category and its first item, and addPizzas then works the options screen that
 * tap started, so the two are called in that order. Results are read back from the shared
 * AppDelegate.order JSON, whose "order" array, "tmpTotal" and "doDelivery" flag the screens write.
 * Other tests set AppDelegate.viewMode or callMode before opening the menu, and checkoutGoesTo
 * sets orderType and deliverTo to see which screen the checkout action opens.
 */
package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.activities.CheckoutActivity;
import com.welrevia.pizzaappdemo.activities.LoginActivity;
import com.welrevia.pizzaappdemo.activities.MenuActivity;
import com.welrevia.pizzaappdemo.activities.OptionsActivity;
import com.welrevia.pizzaappdemo.activities.PreviousAddressActivity;
import com.welrevia.pizzaappdemo.activities.YourOrderActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppFlow {

	/**
	 * Passes the row's own child view with its position, as a real tap would; position must be
	 * among the laid-out children, since getChildAt gives null past them.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	/** Opens the menu of Pizza Palace and taps the Pizza category's Cheese Pizza. */
	private static MenuActivity cheesePizza() throws Exception {
		// Customer and location go in before the menu starts, because the menu shown follows them.
		AppDelegate.configurationManager.setCustNameOveride("pizzapalace");
		AppDelegate.order.put("locationID", "101");
		MenuActivity menu = start(MenuActivity.class, null);
		ListView list = rows(menu.getListView());
		assertEquals("Pizza", ((TextView) list.getChildAt(0).findViewById(R.id.locationName)).getText().toString());
		click(list, 0);
		// After the category tap the same ListView holds that category's items, so its rows are
		// fetched again.
		list = rows(menu.getListView());
		assertEquals("Cheese Pizza", ((TextView) list.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
		click(list, 0);
		return menu;
	}

	/** Adds two large pepperoni pizzas with a request, through the options screen. */
	private static OptionsActivity addPizzas(MenuActivity menu) throws Exception {
		OptionsActivity options = follow(shadowOf(menu).getNextStartedActivity());
		ListView list = rows(options.getListView());
		// Row 1 holds the quantity button; its dialog's view is a NumberPicker, set to 2 before
		// the positive button confirms it.
		list.getChildAt(1).findViewById(R.id.quantityButton).performClick();
		AlertDialog quantity = alert();
		((NumberPicker) shadowOf(quantity).getView()).setValue(2);
		press(quantity, DialogInterface.BUTTON_POSITIVE);
		// Row 0 holds the requests field, whose dialog wraps an EditText.
		list.getChildAt(0).findViewById(R.id.requestsText).performClick();
		AlertDialog requests = alert();
		((EditText) shadowOf(requests).getView()).setText("Well done");
		press(requests, DialogInterface.BUTTON_POSITIVE);
		click(list, 3);
		click(list, 4);
		click(list, 6);
		// The action item stores the item in AppDelegate.order, which the first test reads back.
		menuItem(options, R.id.addToOrderAction).click();
		return options;
	}

	@Test
	public void addsAnItemWithOptionsQuantityAndRequests() throws Exception {
		MenuActivity menu = cheesePizza();
		addPizzas(menu);
		menuItem(menu, R.id.checkoutAction).click();
		assertEquals(YourOrderActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		JSONArray order = AppDelegate.order.getJSONArray("order");
		assertEquals(1, order.length());
		JSONObject pizza = order.getJSONObject(0);
		assertEquals(1, pizza.getInt("itemID"));
		assertEquals(2, pizza.getInt("quantity"));
		assertEquals("Well done", pizza.getString("requests"));
		// Medium and Large are one choice: Large replaced Medium.
		assertEquals(2, pizza.getJSONArray("options").length());
		assertEquals("Large", pizza.getJSONArray("options").getJSONObject(0).getString("name"));
		assertEquals("Pepperoni", pizza.getJSONArray("options").getJSONObject(1).getString("name"));
	}

	@Test
	public void theOrderScreenAddsUpAndEditsAnItem() throws Exception {
		addPizzas(cheesePizza());
		// Built directly rather than followed from the menu; on setup it totals whatever
		// AppDelegate.order already holds and writes the same figure back as tmpTotal.
		ActivityController<YourOrderActivity> c = Robolectric.buildActivity(YourOrderActivity.class).setup();
		assertEquals("Subtotal: $33.00", ((TextView) c.get().findViewById(R.id.orderSubtotal)).getText().toString());
		assertEquals(33.0, AppDelegate.order.getDouble("tmpTotal"), 1e-9);

		ListView list = rows(c.get().getListView());
		assertEquals("2 x Cheese Pizza", ((TextView) list.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
		// Tapping the order row reopens the options screen for that item, preset with its quantity
		// of 2.
		click(list, 0);
		OptionsActivity edit = follow(next(c.get()));
		ListView opts = rows(edit.getListView());
		assertEquals("2", ((TextView) opts.getChildAt(1).findViewById(R.id.quantityButton)).getText().toString());
		// Tapping row 6 again clears that option: the subtotal falls from $33.00 to $30.00, so at
		// quantity 2 it cost $1.50 a pizza.
		click(opts, 6);
		// Called directly with null; the order still has one entry afterwards, so an edit replaces
		// the item rather than appending a second.
		edit.addToOrder(null);

		// Pausing and resuming makes the order screen redraw from the changed order.
		c.pause().resume();
		assertEquals(1, AppDelegate.order.getJSONArray("order").length());
		assertEquals("Subtotal: $30.00", ((TextView) c.get().findViewById(R.id.orderSubtotal)).getText().toString());
	}

	@Test
	public void viewModeOnlyBrowses() throws Exception {
		// Must be set before the menu opens; the item tap then only shows a toast, and no checkout
		// action is offered.
		AppDelegate.viewMode = true;
		MenuActivity menu = cheesePizza();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("Items can not be ordered here from this restaurant.", ShadowToast.getTextOfLatestToast());
		assertNull(menuItem(menu, R.id.checkoutAction));
	}

	@Test
	public void callModeDials() throws Exception {
		// In call mode the item tap starts nothing, and the call action dials callNowPhone as a
		// tel: URI.
		AppDelegate.callMode = true;
		AppDelegate.callNowPhone = "2125550501";
		MenuActivity menu = cheesePizza();
		assertNull(shadowOf(menu).getNextStartedActivity());
		menuItem(menu, R.id.callNowAction).click();
		Intent dial = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:2125550501", dial.getDataString());
	}

	/**
	 * Returns the class name of the screen checkout started, or null when it started none, as when
	 * a dialog asks first.
	 */
	private static String checkoutGoesTo(String orderType, String deliverTo) throws Exception {
		AppDelegate.order.put("orderType", orderType).put("deliverTo", deliverTo);
		YourOrderActivity order = start(YourOrderActivity.class, null);
		menuItem(order, R.id.checkoutAction).click();
		Intent next = shadowOf(order).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void checkoutGoesWhereTheOrderNeeds() throws Exception {
		// Signed out, pickup goes to login; once signed in, pickup goes to checkout, while
		// delivery with an empty address goes to address selection first and sets doDelivery.
		assertEquals(LoginActivity.class.getName(), checkoutGoesTo("pickup", ""));
		assertFalse(AppDelegate.doDelivery);
		signIn("pat@example.com", "secret1");
		assertEquals(CheckoutActivity.class.getName(), checkoutGoesTo("pickup", ""));
		assertEquals(PreviousAddressActivity.class.getName(), checkoutGoesTo("delivery", ""));
		assertTrue(AppDelegate.doDelivery);
		assertEquals(CheckoutActivity.class.getName(), checkoutGoesTo("delivery", "800 8th Ave\nNew York, NY 10019"));

		// An undecided order type opens a dialog instead of a screen, and its negative button
		// leaves doDelivery false.
		assertNull(checkoutGoesTo("decideLater", ""));
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(AppDelegate.doDelivery);
	}
}
