/*
 * Robolectric tests of checkout against the stub server, covering a whole pickup order from the
 * restaurant list to the final screen, a delivery with tips, an order below the minimum, splitting
 * with a contact, a declined card, cancelling, and listing contacts. Most tests sign in, seed
 * AppDelegate.order through order(), open CheckoutActivity and wait in priced() for its rows. They
 * then find rows and buttons by the texts they show. Contacts answers the app's contact queries
 * once a test registers it under the com.android.contacts authority.
 */
package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.activities.AppInitializationActivity;
import com.welrevia.pizzaappdemo.activities.CheckoutActivity;
import com.welrevia.pizzaappdemo.activities.ChooseCustomerActivity;
import com.welrevia.pizzaappdemo.activities.FinalScreenActivity;
import com.welrevia.pizzaappdemo.activities.MenuActivity;
import com.welrevia.pizzaappdemo.activities.OptionsActivity;
import com.welrevia.pizzaappdemo.activities.PortalRRInfoActivity;
import com.welrevia.pizzaappdemo.activities.SelectAContactActivity;
import com.welrevia.pizzaappdemo.activities.SelectSplitActivity;
import com.welrevia.pizzaappdemo.activities.YourOrderActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends AppFlow {

	/** The phone's contacts: one person, found by a LIKE on the name as the contacts provider does. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * A query with no selection arguments, or whose first argument with % removed is part of
		 * the one stored name, gets a single row. Any other search gets an empty cursor with the
		 * requested columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			if (args == null || "Ana Diaz".contains(args[0].replace("%", ""))) {
				Object[] row = new Object[projection.length];
				// Each requested column gets a fixed value: _id 1, data1 the phone number, lookup
				// a key, and any other column the name, so the row fits any projection.
				for (int x = 0; x < projection.length; x++) {
					row[x] = projection[x].equals("_id") ? 1 : projection[x].equals("data1") ? "2125550199"
							: projection[x].equals("lookup") ? "ana" : "Ana Diaz";
				}
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The provider is read-only: insert, delete and update change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Requires the newline that texts() puts after each text, so the text must end a line, though
	 * it may still be the tail of a longer line. Only rows already laid out are searched.
	 */
	private static int rowWith(ListView list, String text) {
		for (int x = 0; x < list.getChildCount(); x++) {
			if (texts(list.getChildAt(x)).contains(text + "\n")) {
				return x;
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	private static void tap(ListView list, String text) {
		int x = rowWith(list, text);
		// Passes the row's view and position to performItemClick, which calls the list's item
		// click listener.
		list.performItemClick(list.getChildAt(x), x, 0);
	}

	/** The checkout screen once it has priced the order. */
	private static ListView priced(final CheckoutActivity checkout) throws Exception {
		// The checkout adapter having rows marks pricing as done; the rows are then laid out for
		// searching.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return checkout.getListAdapter() != null && checkout.getListAdapter().getCount() > 0;
			}
		});
		return rows(checkout.getListView());
	}

	/**
	 * Clicks the checkout_button inside the row that shows this text.
	 */
	private static void button(ListView list, String text) {
		((TextView) list.getChildAt(rowWith(list, text)).findViewById(R.id.checkout_button)).performClick();
	}

	private static FinalScreenActivity confirmed(Activity checkout) throws Exception {
		// The final screen is started by hand from checkout's intent and waited on until its order
		// number fills in.
		final FinalScreenActivity done = follow(next(checkout));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) done.findViewById(R.id.finalOrderNumber)).length() > 0;
			}
		});
		return done;
	}

	private static void order(String order, String orderType) throws Exception {
		// Sets the restaurant override and seeds the order with items, a location, a tmpTotal of
		// 15.0 and the order type, standing for what the earlier screens would have left.
		AppDelegate.configurationManager.setCustNameOveride("pizzapalace");
		AppDelegate.order.put("order", new JSONArray(order)).put("locationID", "101").put("tmp_pickupLoc", 101)
				.put("tmpTotal", 15.0).put("orderType", orderType);
	}

	/**
	 * One item at 12.00 with a 3.00 option, 15.00 in all, which matches the tmpTotal that order()
	 * sets.
	 */
	private static final String PIZZA = "[{\"itemID\":1,\"name\":\"Cheese Pizza\",\"price\":\"12.00\",\"quantity\":1,"
			+ "\"requests\":\"\",\"options\":[{\"itemID\":12,\"name\":\"Large\",\"price\":\"3.00\"}]}]";

	@Test
	public void placesAWholePickupOrderFromTheRestaurantList() throws Exception {
		signIn("pat@example.com", "secret1");
		// decideLater makes YourOrderActivity ask pickup or delivery, and the negative button
		// pressed below picks pickup.
		AppDelegate.order.put("zipCode", "10001").put("orderType", "decideLater");
		ChooseCustomerActivity choose = start(ChooseCustomerActivity.class, null);
		tap(rows(choose.getListView()), "Pizza Palace");
		PortalRRInfoActivity rr = follow(next(choose));
		rows(rr.getListView());
		rr.findViewById(R.id.beginOrderButton).performClick();
		MenuActivity menu = follow(next(rr));
		tap(rows(menu.getListView()), "Pizza");
		tap(rows(menu.getListView()), "Cheese Pizza");
		OptionsActivity options = follow(next(menu));
		tap(rows(options.getListView()), "Large");
		// Menu actions run through AppFlow.menuItem, which builds the activity's options menu and
		// clicks the item.
		menuItem(options, R.id.addToOrderAction).click();
		menuItem(menu, R.id.checkoutAction).click();
		YourOrderActivity yours = follow(next(menu));
		menuItem(yours, R.id.checkoutAction).click();
		dialog();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		CheckoutActivity checkout = follow(next(yours));

		ListView list = priced(checkout);
		assertTrue(texts(list).contains("Pickup From:\n250 W 26th St New York, NY 10001\n"));
		assertTrue(texts(list).contains("Cheese Pizza\nLarge\n$15.00\n"));
		assertTrue(texts(list).contains("Card ending in 1111\n"));
		// The total of 16.33 is the 15.00 order plus 1.33 tax.
		assertTrue(texts(list).contains("Total\n$16.33\n"));
		button(list, "Place Order");
		FinalScreenActivity done = confirmed(checkout);
		String shown = texts(done.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Order #1001\nOrder Total: $16.33\nBeing picked up from:\n250 W 26th St\nNew York, NY 10001\nReady in:\n20 minutes\n"));
		// Pizza Palace's first order earns its first loyalty star.
		android.view.ViewGroup stars = (android.view.ViewGroup) done.findViewById(R.id.finalLoyaltyPointsStars);
		// After one order the first star is gold and the second still grey.
		assertEquals(R.drawable.star_gold, shadowOf(((android.widget.ImageView) stars.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star_grey, shadowOf(((android.widget.ImageView) stars.getChildAt(1)).getDrawable()).getCreatedFromResId());

		done.findViewById(R.id.newOrderButton).performClick();
		// New Order starts over at app initialization.
		assertEquals(AppInitializationActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDeliveryOrderAsksForATipFirst() throws Exception {
		signIn("pat@example.com", "secret1");
		order(PIZZA, "delivery");
		AppDelegate.order.put("deliverTo", "250 W 26th St\nNew York, NY 10001").put("zipCode", "10001");
		// Set by hand, as YourOrderActivity's goOn does when delivery is chosen.
		AppDelegate.doDelivery = true;
		org.robolectric.android.controller.ActivityController<CheckoutActivity> c = Robolectric.buildActivity(CheckoutActivity.class).setup();
		CheckoutActivity checkout = c.get();
		ListView list = priced(checkout);
		assertTrue(texts(list).contains("Delivery Fee\n$2.50\n"));
		list.getChildAt(rowWith(list, "Tip")).findViewById(R.id.checkout_tip_button_20).performClick();
		list = priced(checkout);
		// The lambda lays out and re-reads the rows on each pass, since the list redraws after the
		// tip changes.
		until(() -> texts(rows(checkout.getListView())).contains("25%\n$3.00\n"));

		// With the tip row's tip taken back to nothing, placing the order asks for one.
		checkout.setTip(0);
		list = priced(checkout);
		// With a zero tip, Place Order opens the tip dialog instead of placing the order.
		button(list, "Place Order");
		final Dialog tip = ShadowDialog.getLatestDialog();
		tip.findViewById(R.id.fifteenPercentButton).performClick();
		// 15 percent of the 15.00 order is 2.25.
		assertEquals("2.25", ((TextView) tip.findViewById(R.id.tipAmount)).getText().toString());
		tip.findViewById(R.id.addTipButton).performClick();
		FinalScreenActivity done = confirmed(checkout);
		// 15.00 + tax 1.33 + delivery 2.50 + tip 2.25
		assertEquals("Order Total: $21.08", ((TextView) done.findViewById(R.id.finalOrderTotal)).getText().toString());
		assertEquals("Being delivered to:\n250 W 26th St\nNew York, NY 10001", ((TextView) done.findViewById(R.id.finalAddressInfo)).getText().toString());

		// Back on checkout (to change the card), the list is shown again and the order is not placed again.
		Object shown = checkout.getListAdapter();
		// A pause and resume reruns the screen's resume. The wait ends when either a new adapter
		// is set or an activity start is queued, and the assertion then requires that nothing was
		// started.
		c.pause().resume();
		until(() -> checkout.getListAdapter() != shown || shadowOf(checkout).peekNextStartedActivity() != null);
		assertEquals(null, shadowOf(checkout).getNextStartedActivity());
	}

	@Test
	public void anOrderBelowTheMinimumIsNotPlaced() throws Exception {
		signIn("pat@example.com", "secret1");
		order("[{\"itemID\":2,\"name\":\"Garlic Knots\",\"price\":\"4.50\",\"quantity\":1,\"requests\":\"\",\"options\":[]}]", "pickup");
		CheckoutActivity checkout = start(CheckoutActivity.class, null);
		ListView list = priced(checkout);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// The minimum-order alert shows as soon as pricing completes.
		assertEquals("The minimum order here is $12.00.", shadowOf(popup).getMessage().toString());
		button(list, "Place Order");
		// Place Order here only brings up the payment-method toast, and no next screen starts.
		assertEquals("Please select a payment method", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(checkout).getNextStartedActivity());
	}

	@Test
	public void splitsTheOrderWithAContact() throws Exception {
		// Registers Contacts under the contacts authority, so both the picker result and the
		// contact list read from it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		signIn("pat@example.com", "secret1");
		order(PIZZA, "pickup");
		org.robolectric.android.controller.ActivityController<CheckoutActivity> c = Robolectric.buildActivity(CheckoutActivity.class).setup();
		CheckoutActivity checkout = c.get();
		ListView list = priced(checkout);
		tap(list, "Split Payment");
		Intent open = next(checkout);
		assertEquals("Invite friends to split this order: each of you pays an equal share of the total.", open.getStringExtra("splitMessage"));
		SelectSplitActivity split = follow(open);
		ListView people = rows(split.getListView());
		tap(people, "INVITE TO SPLIT");
		// INVITE TO SPLIT asks for a contact with ACTION_PICK, and receiveResult hands back a
		// contacts data URI as a picker would.
		Intent pick = shadowOf(split).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(split).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		// The picked contact is appended to AppDelegate.splitUsers and shows in the split list
		// with its number.
		assertEquals("Ana Diaz", AppDelegate.splitUsers.getJSONObject(0).getString("name"));
		assertTrue(texts(rows(split.getListView())).contains("Ana Diaz\n2125550199\n"));

		final Object before = checkout.getListAdapter();
		c.pause().resume();
		// Resuming checkout rebuilds its list with the split in place before the order is placed.
		until(() -> checkout.getListAdapter() != before);
		button(rows(checkout.getListView()), "Place Order");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Split Payment", shadowOf(notice).getTitle());
		// Only the start of the share, $8.1, is matched, so the last digit's rounding does not
		// matter.
		assertTrue(shadowOf(notice).getMessage().toString().contains("each of the 1 friends you invited is asked for $8.1"));
		press(notice, DialogInterface.BUTTON_POSITIVE);
		confirmed(checkout);
	}

	@Test
	public void aDeclinedCardOffersToChangeItOrCancel() throws Exception {
		// This second stub account's card is declined after the order is sent. The final screen
		// shows the decline, and its positive button finishes that screen.
		signIn("sam@example.com", "secret2");
		order(PIZZA, "pickup");
		CheckoutActivity checkout = start(CheckoutActivity.class, null);
		button(priced(checkout), "Place Order");
		FinalScreenActivity done = follow(next(checkout));
		dialog();
		AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Card Declined", shadowOf(declined).getTitle());
		press(declined, DialogInterface.BUTTON_POSITIVE);
		assertTrue(done.isFinishing());
	}

	@Test
	public void cancellingTheOrderStartsOver() throws Exception {
		signIn("pat@example.com", "secret1");
		order(PIZZA, "pickup");
		CheckoutActivity checkout = start(CheckoutActivity.class, null);
		// Cancel Order empties the order's items and restarts at AppInitializationActivity.
		button(priced(checkout), "Cancel Order");
		assertEquals(0, AppDelegate.order.getJSONArray("order").length());
		Intent restart = shadowOf(checkout).getNextStartedActivity();
		assertEquals(AppInitializationActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void listsThePhonesContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		SelectAContactActivity contacts = start(SelectAContactActivity.class, null);
		// A contact row shows only the name.
		assertEquals("Ana Diaz\n", texts(rows(contacts.getListView()).getChildAt(0)));
	}
}
