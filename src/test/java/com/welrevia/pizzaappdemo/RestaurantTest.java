/*
 * Covers finding a restaurant and its info screen. ChooseCustomerActivity lists results for the
 * zip code or coordinates and order type placed in AppDelegate.order, under header rows; a tap
 * opens PortalRRInfoActivity, a notice dialog first, or PortalFourSquareInfoActivity for a place
 * outside the network. info sets the customer override and location before starting the info
 * screen, whose begin button starts an order, a view-only menu or call mode by setting
 * AppDelegate.viewMode, callMode and the pickup location. The last tests cover the photo screens
 * and ImageViewManager fetching an image only once over two loads.
 */
package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.welrevia.pizzaappdemo.activities.ChooseCustomerActivity;
import com.welrevia.pizzaappdemo.activities.ChooseLocationActivity;
import com.welrevia.pizzaappdemo.activities.FavoriteRestaurantsActivity;
import com.welrevia.pizzaappdemo.activities.MenuActivity;
import com.welrevia.pizzaappdemo.activities.PhotoGalleryActivity;
import com.welrevia.pizzaappdemo.activities.PhotoSliderActivity;
import com.welrevia.pizzaappdemo.activities.PortalFourSquareInfoActivity;
import com.welrevia.pizzaappdemo.activities.PortalRRInfoActivity;
import com.welrevia.pizzaappdemo.activities.PreviousAddressActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ImageViewManager;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RestaurantTest extends AppFlow {

	private static String name(ListView list, int position) {
		// Header rows lack this view, so position must be a restaurant row.
		return ((TextView) list.getChildAt(position).findViewById(R.id.customerName)).getText().toString();
	}

	private static ChooseCustomerActivity search() throws Exception {
		return start(ChooseCustomerActivity.class, null);
	}

	@Test
	public void searchesByAddressAndByLocationWithEachSort() throws Exception {
		// Row 0 is the Online Orders header, a bare TextView, and restaurants follow it.
		AppDelegate.order.put("zipCode", "10011").put("orderType", "decideLater");
		ListView list = rows(search().getListView());
		assertEquals("Online Orders", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Pizza Palace", name(list, 1));
		// Sushi Night rates highest but is closed, so it comes last of the online ones.
		assertEquals("Sushi Night", name(list, 5));
		assertEquals("Dragon Wok", name(list, 7));

		// A fresh order object replaces the zip search, so every earlier key is gone and only
		// coordinates and pickup remain.
		AppDelegate.order = new org.json.JSONObject().put("lat", 40.7450).put("lon", -73.9890).put("orderType", "pickup");
		ChooseCustomerActivity near = search();
		list = rows(near.getListView());
		near.findViewById(R.id.closest).performClick();
		// Rows are fetched again after each sort because the adapter contents change.
		assertEquals("Corner Store", name(rows(near.getListView()), 1));
		((View) near.findViewById(R.id.sortBar)).findViewWithTag("2").performClick();
		assertEquals("Burger Barn", name(rows(near.getListView()), 1));
		near.findViewById(R.id.popular).performClick();
		assertEquals("Pizza Palace", name(rows(near.getListView()), 1));
		// The coordinate search must have requested the /customer path.
		assertTrue(server.requests.contains("/customer"));
	}

	@Test
	public void deliveryListsOnlyWhoDeliversThere() throws Exception {
		AppDelegate.order.put("zipCode", "10024").put("orderType", "delivery");
		ListView list = rows(search().getListView());
		// Only Pizza Palace and Grand Catering reach 10024; the three headers stay.
		assertEquals("Pizza Palace", name(list, 1));
		// Distance shows in miles with one decimal place.
		assertEquals("Dist: 1.8 mi", ((TextView) list.getChildAt(1).findViewById(R.id.customerDist)).getText().toString());
		assertEquals("Grand Catering", name(list, 2));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void favouritesOpenTheRestaurantsOfPastOrders() throws Exception {
		signIn("pat@example.com", "secret1");
		AppDelegate.order.put("zipCode", "10001").put("orderType", "decideLater");
		ChooseCustomerActivity choose = search();
		ListView list = rows(choose.getListView());
		// Signed in, row 0 opens the favourites screen instead of a restaurant.
		list.performItemClick(list.getChildAt(0), 0, 0);
		FavoriteRestaurantsActivity favs = follow(next(choose));
		list = rows(favs.getListView());
		assertEquals("Burger Barn", name(list, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(PortalRRInfoActivity.class.getName(), next(favs).getComponent().getClassName());
		// Picking a favourite switches the app's customer to that restaurant before its info
		// screen opens.
		assertEquals("burgerbarn", AppDelegate.configurationManager.valueForAppProperty("custName"));
	}

	@Test
	public void aCateringRestaurantShowsItsNoticeFirst() throws Exception {
		AppDelegate.order.put("zipCode", "10001").put("orderType", "decideLater");
		ChooseCustomerActivity choose = search();
		ListView list = rows(choose.getListView());
		assertEquals("Grand Catering", name(list, 2));
		// Grand Catering at row 2 raises a notice and starts nothing; only the neutral button
		// continues, storing its location 301.
		list.performItemClick(list.getChildAt(2), 2, 0);
		AlertDialog notice = alert();
		assertEquals(null, shadowOf(choose).getNextStartedActivity());
		assertTrue(shadowOf(notice).getMessage().toString().contains("Orders must exceed $75.00"));
		notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(PortalRRInfoActivity.class.getName(), next(choose).getComponent().getClassName());
		assertEquals("301", AppDelegate.order.getString("locationID"));
	}

	@Test
	public void nothingInRangeOffersToChangeTheLocation() throws Exception {
		// No restaurant serves 99501, so the search raises an error whose positive button leads to
		// choosing another address.
		AppDelegate.order.put("zipCode", "99501").put("orderType", "decideLater");
		ChooseCustomerActivity choose = search();
		AlertDialog error = alert();
		assertEquals("No restaurants are near this location yet.", shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(PreviousAddressActivity.class.getName(), next(choose).getComponent().getClassName());
	}

	private static PortalRRInfoActivity info(String custName, String locationID) throws Exception {
		// Both must be in place before the screen starts, since the information shown follows
		// them.
		AppDelegate.configurationManager.setCustNameOveride(custName);
		AppDelegate.order.put("locationID", locationID);
		return start(PortalRRInfoActivity.class, null);
	}

	@Test
	public void showsAnOpenRestaurantAndBeginsAnOrder() throws Exception {
		PortalRRInfoActivity rr = info("pizzapalace", "101");
		ListView list = rows(rr.getListView());
		// Each expected string is matched with a newline after it, so it must end a text piece
		// rather than merely begin a longer one.
		String shown = texts(list.getChildAt(0));
		for (String s : new String[] { "Pizza Palace Chelsea", "250 W 26th St", "New York, NY 10001", "(212) 555-0101",
				"Delivery Fee: $2.50", "Delivery Time: 45 minutes", "Minimum Order: $12.00", "Open for Pickup",
				"Open for Delivery", "Sun: 12:00 AM - 12:00 AM", "Sat: 12:00 AM - 12:00 AM" }) {
			assertTrue(s + " in " + shown, shown.contains(s + "\n"));
		}
		MapFragment map = (MapFragment) rr.getFragmentManager().findFragmentById(R.id.locationMap);
		// The first map marker is titled with the location name.
		assertEquals("Pizza Palace Chelsea", map.getMap().markers.get(0).getTitle());

		// The phone view dials the digits-only number, while the photos button opens the gallery.
		list.getChildAt(0).findViewById(R.id.location_phone).performClick();
		Intent dial = shadowOf(rr).getNextStartedActivity();
		assertEquals("tel:2125550101", dial.getDataString());
		list.getChildAt(0).findViewById(R.id.photos_button).performClick();
		assertEquals(PhotoGalleryActivity.class.getName(), shadowOf(rr).getNextStartedActivity().getComponent().getClassName());

		// Beginning from an open restaurant clears both modes and records location 101 as
		// tmp_pickupLoc.
		rr.findViewById(R.id.beginOrderButton).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(rr).getNextStartedActivity().getComponent().getClassName());
		assertEquals(false, AppDelegate.viewMode);
		assertEquals(false, AppDelegate.callMode);
		assertEquals(101, AppDelegate.order.getInt("tmp_pickupLoc"));
	}

	@Test
	public void aClosedRestaurantOffersItsMenuToView() throws Exception {
		PortalRRInfoActivity rr = info("sushinight", "401");
		// A closed restaurant raises an alert at start; its positive button opens the menu with
		// viewMode set.
		AlertDialog closed = alert();
		assertEquals("Restaurant Closed", shadowOf(closed).getTitle());
		closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MenuActivity.class.getName(), next(rr).getComponent().getClassName());
		assertTrue(AppDelegate.viewMode);
	}

	@Test
	public void anOutOfNetworkRestaurantIsCallOnly() throws Exception {
		PortalRRInfoActivity rr = info("dragonwok", "501");
		rows(rr.getListView());
		// Out of network, the button reads View Menu and turns on call mode with the location's
		// phone.
		assertEquals("View Menu", ((TextView) rr.findViewById(R.id.beginOrderButton)).getText().toString());
		rr.findViewById(R.id.beginOrderButton).performClick();
		assertTrue(AppDelegate.callMode);
		assertEquals("2125550501", AppDelegate.callNowPhone);
		assertEquals(MenuActivity.class.getName(), next(rr).getComponent().getClassName());
	}

	@Test
	public void aLocationWithoutThirdPartyDeliveryStillShowsItsPhoneAndIsPickedUpFrom() throws Exception {
		PortalRRInfoActivity rr = info("nosuchplace", "101");
		// An unknown customer makes the screen raise an alert at start; the reply is then fed
		// directly to the screen.
		alert();
		// A fee with no third-party time, then a section that is not a location.
		rr.recieveWebserviceResponse(new JSONObject("{info:[{title:'Pizza Palace Chelsea',locationID:101,info:["
				+ "{type:'deliveryFee',oneLine:'Delivery Fee: $2.50'},{type:'PHONE',phone:'(212) 555-0101',phoneNo:'2125550101'}]},"
				+ "{title:'Catering',info:[]}]}"));
		ListView list = rows(rr.getListView());
		assertTrue(texts(list.getChildAt(0)).contains("(212) 555-0101\n"));
		// The Catering section has no locationID, yet the pickup location still resolves to 101
		// from the first section.
		rr.findViewById(R.id.beginOrderButton).performClick();
		assertEquals(101, AppDelegate.order.getInt("tmp_pickupLoc"));
	}

	@Test
	public void checksThePickedAddressForDelivery() throws Exception {
		PortalRRInfoActivity rr = info("pizzapalace", "101");
		rows(rr.getListView());
		AppDelegate.order.put("deliverTo", "800 8th Ave\nNew York, NY 10019").put("zipCode", "10019");
		// Result code 1 is passed as if the address screen returned; zip 10019 is served by
		// location 102, which becomes the order's location.
		rr.onActivityResult(0, 1, null);
		assertEquals(MenuActivity.class.getName(), next(rr).getComponent().getClassName());
		assertEquals(102, AppDelegate.order.getInt("locationID"));

		AppDelegate.order.put("deliverTo", "1 Main St\nAnchorage, AK 99501").put("zipCode", "99501");
		// A 99501 address is outside delivery, so the same call raises an alert instead.
		rr.onActivityResult(0, 1, null);
		assertEquals("This restaurant does not deliver to that address.", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void showsAPlaceOutsideTheNetwork() throws Exception {
		AppDelegate.order.put("zipCode", "10001").put("orderType", "decideLater");
		ChooseCustomerActivity choose = search();
		ListView list = rows(choose.getListView());
		int count = list.getAdapter().getCount();
		// Cafe Luna is second to last, so its position is taken from the adapter count.
		assertEquals("Cafe Luna", name(list, count - 2));
		list.performItemClick(list.getChildAt(count - 2), count - 2, 0);
		PortalFourSquareInfoActivity place = follow(next(choose));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The place's details fill in after the screen starts, and the third review
				// turning visible marks that they are shown.
				return place.findViewById(R.id.review_3).getVisibility() == View.VISIBLE;
			}
		});
		String shown = texts(place.getWindow().getDecorView());
		for (String s : new String[] { "55 W 26th St, New York, NY 10001", "Coffee and pastries", "Rating: 8 / 10",
				"Every day 7:00 AM - 7:00 PM", "Friendly staff.", "and 1 more reviews" }) {
			assertTrue(s + " in " + shown, shown.contains(s + "\n"));
		}
		MapFragment map = (MapFragment) place.getFragmentManager().findFragmentById(R.id.foursquare_map);
		// The marker sits at the place's latitude.
		assertEquals(40.7445, map.getMap().markers.get(0).getPosition().latitude, 1e-9);
		place.findViewById(R.id.foursquare_phone).performClick();
		assertEquals("tel:2125550701", shadowOf(place).getNextStartedActivity().getDataString());
	}

	@Test
	public void pickingAPickupLocationStartsAPickupOrder() throws Exception {
		AppDelegate.configurationManager.setCustNameOveride("pizzapalace");
		ChooseLocationActivity choose = start(ChooseLocationActivity.class, null);
		ListView list = rows(choose.getListView());
		// Two rows are listed; tapping row 1 sets a pickup order from location 102 with its
		// address text.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(MenuActivity.class.getName(), next(choose).getComponent().getClassName());
		assertEquals("pickup", AppDelegate.order.getString("orderType"));
		assertEquals(102, AppDelegate.order.getInt("pickupFrom"));
		assertEquals("800 8th Ave\nNew York, NY 10019", AppDelegate.order.getString("pickupFromStr"));
	}

	@Test
	public void showsThePhotosInTheGalleryAndTheSlider() throws Exception {
		// Both screens read the same "photos" extra of prefix and suffix pairs.
		String photos = "[{\"prefix\":\"p1_\",\"suffix\":\".png\"},{\"prefix\":\"p2_\",\"suffix\":\".png\"}]";
		PhotoGalleryActivity gallery = start(PhotoGalleryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class).putExtra("photos", photos));
		assertEquals(2, ((android.widget.GridView) gallery.findViewById(R.id.photo_grid)).getAdapter().getCount());

		PhotoSliderActivity slider = start(PhotoSliderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoSliderActivity.class).putExtra("photos", photos));
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) slider.findViewById(R.id.photo_slide);
		assertEquals(2, pager.getChildCount());
		final ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.photo_photo);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page.getDrawable() != null;
			}
		});
		// The slider builds each URL as prefix, size and suffix: "p1_" + "700x450" + ".png" gives
		// p1_700x450.png.
		assertTrue(server.requests.contains("/static/foursquare/p1_700x450.png"));
	}

	@Test
	public void anImageLoadedTwiceIsReadFromTheLocalCopy() throws Exception {
		final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(view);
		for (int x = 0; x < 2; x++) {
			// Clearing the drawable first means the condition below can hold only once this load
			// has set it.
			view.setImageDrawable(null);
			ImageViewManager.populateImage(view, "logo.png");
			until(new Callable<Boolean>() {
				public Boolean call() {
					return view.getDrawable() != null;
				}
			});
		}
		// Two loads but one request for the logo: the second is read from the local copy.
		assertEquals(1, Collections.frequency(server.requests, "/static/pizzapalace/logo.png"));
	}
}
