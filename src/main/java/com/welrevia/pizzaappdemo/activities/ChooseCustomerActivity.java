/*
 * Lists stores for the current order. onCreate sends the customer service the order's position,
 * zip code, delivery flag, search categories and previous user, with the delivery address as body.
 * The reply fills the network, out-of-network, optional favorites and sp lists, sorts them through
 * sortBy and installs the click handler. A tap maps the list position back to one of those lists,
 * writes the chosen store into AppDelegate.order and the configuration manager, then opens the
 * store info, favorites or sp info screen. Error code 32 offers going back or changing location.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.CustomerAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCustomerActivity extends ListActivity implements WebserviceDelegate {

	/**
	 * Store lists from the last reply, kept as fields because sortBy re-sorts them in place and
	 * wraps them in a new adapter each time a sort button is pressed.
	 */
	List<JSONObject> custs;
	List<JSONObject> outOfNetwork;
	List<JSONObject> favs;
	List<JSONObject> foursquare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// We have only one screen, so we load that screen
		setContentView(R.layout.portal_choose_customer_screen);
		// Starts empty so sortBy can sort it even when a reply has no sp array. favs stays null
		// until a reply carries favorites, and a null favs hides the favorites row.
		foursquare = new ArrayList<JSONObject>();
		favs = null;
		// Set up the action bar
		ActionBarUtil.setTitle(this, "Choose a Stores");
		ActionBarUtil.displayBackButton(this);

		// A preference is a nice place to store an open count
		SharedPreferences prefs = getSharedPreferences("KLICKORDER_PREFS",
				MODE_PRIVATE);

		// If it's the users first or second time searching, we give
		// them extra guidance usability wise
		int timesOpen = prefs.getInt("timesOpen", 0);
		// Below two opens, the loader text gains a hint about Change Location.
		LoadingUtil.startLoader(
				this,
				"Searching for Store"
						+ (timesOpen < 2 ? "\n\nNot where you're eating?  Press Change Location at the top!"
								: ""));

		// Coordinates are sent as strings by concatenation; optDouble gives NaN for an absent key,
		// so the string would read NaN. A delivery order type is sent as YES, anything else as NO.
		new WebserviceCall(WebserviceCall.Service.CUSTOMER_SERVICE, this,
				AppDelegate.order.optDouble("lat") + "",
				AppDelegate.order.optDouble("lon") + "",
				AppDelegate.order.optString("zipCode"),
				AppDelegate.order.optString("orderType").equals("delivery") ? "YES" : "NO",
				AppDelegate.searchCategories, AppDelegate.previousUser)
				.setBody(AppDelegate.order.optString("deliverTo")).call();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void recieveWebserviceResponse(JSONObject response) {

		// Parse out all of the data from the response, and store it in member
		// variables and lists for later use
		JSONArray customers = response.optJSONArray("restaurants");
		custs = new ArrayList<JSONObject>(customers.length());
		int x = 0;
		for (; x < customers.length(); x++) {
			custs.add(customers.optJSONObject(x));
		}

		// A missing outOfNetwork array becomes an empty one, so the list exists for sorting and
		// tap mapping.
		JSONArray oon = response.optJSONArray("outOfNetwork");
		if (oon == null)
			oon = new JSONArray();
		outOfNetwork = new ArrayList<JSONObject>(oon.length());
		for (int y = 0; y < oon.length(); y++) {
			outOfNetwork.add(oon.optJSONObject(y));
		}
		Log.d("klickorder", "OON Size: " + oon.length());

		// The favs and sp lists are replaced only when their arrays are present; otherwise the
		// earlier values stay.
		if (response.optJSONArray("favs") != null) {
			JSONArray far = response.optJSONArray("favs");
			favs = new ArrayList<JSONObject>(far.length());
			for (int j = 0; j < far.length(); j++) {
				favs.add(far.optJSONObject(j));
			}
		}
		if (response.optJSONArray("sp") != null) {
			JSONArray sp = response.optJSONArray("sp");
			foursquare = new ArrayList<JSONObject>(sp.length());
			for (x = 0; x < sp.length(); x++) {
				foursquare.add(sp.optJSONObject(x));
			}
		}

		// A little bit of hackiness to set up the inital view with a default
		// sort
		sortBy(null);
		// A final copy, so the listener reads the favorites as they were when this reply arrived.
		final List<JSONObject> favsD = favs;

		// This listener figures out what the user chose, and starts the correct
		// activity based on their choice
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean proceede = true;
				Log.i("klickorder", "chose a location..");
				List<JSONObject> vals = ((CustomerAdapter) parent.getAdapter()).values;
				List<JSONObject> oon = ((CustomerAdapter) parent.getAdapter()).outOfNetwork;
				boolean hasFavs = ((CustomerAdapter) parent.getAdapter()).showFavs;
				// Position 0 is the favorites row only when the adapter shows favorites.
				if (hasFavs && position == 0) {
					// The user tapped favorites
					AppDelegate.favs = favsD;
					Intent favIntent = new Intent(ChooseCustomerActivity.this,
							FavoriteRestaurantsActivity.class);
					startActivity(favIntent);
				} else {
					// One leading row, plus the favorites row when shown, is removed to get a list
					// index. Example with favorites, 3 network and 2 out-of-network stores: tap 2
					// becomes 0 (first network store), tap 5 becomes 3 (the row between the lists,
					// ignored), and tap 6 becomes 4 (out-of-network index 0).
					position -= 1;
					if (hasFavs)
						position--;
					if (position < 0)
						return;
					final JSONObject cur;
					// Indices below vals.size() + 1 + oon.size() cover the network stores, one
					// separating row and the out-of-network stores.
					if (position < vals.size() + 1 + oon.size()) {
						if (position < vals.size()) {
							cur = vals.get(position);
						} else {

							if ((position - vals.size() - 1) < 0)
								return;
							cur = oon.get(position - vals.size() - 1);
						}
						try {
							AppDelegate.configurationManager
									.setCustNameOveride(cur.getString("custName"));
							AppDelegate.order.put("custName",
									cur.getString("custName"));
							AppDelegate.order.put("locationID",
									cur.getString("locationID"));
							AppDelegate.order.put("custID", cur.getInt("custID"));
							// The first character of minOrder is dropped before parsing. Above 50
							// the store is treated as catering, and proceede blocks the second
							// launch, so the info screen opens only from the dialog's Okay. The
							// store has already been written into the order by then.
							if(cur.has("minOrder") && Double.parseDouble(cur.getString("minOrder").substring(1))>50){
								proceede = false;
								new AlertDialog.Builder(ChooseCustomerActivity.this)
							        .setTitle("Catering Service")
							        .setMessage(String.format("This restaurant exclusively offers catering services.  Orders must exceed %s, and the delivery time is a minimum of %s.", cur.optString("minOrder"),cur.optString("cateringTime")))
							        .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(ChooseCustomerActivity.this, PortalRRInfoActivity.class);
											startActivity(intent);
										}
									})
							        .show();
							}
							AppDelegate.menuResponse = null;
						} catch (JSONException e) {
							Log.e("klickorder",
									"Problem setting up pickup order!");
						}

						if (proceede) {
							Intent rrIntent = new Intent(
									ChooseCustomerActivity.this,
									PortalRRInfoActivity.class);
							startActivity(rrIntent);
						}

					}

					else {
						// An index equal to the size sum is the row between the out-of-network
						// stores and the sp entries, and it does nothing. Continuing the example,
						// tap 8 becomes 6 and is ignored, while tap 9 becomes 7 and maps to
						// foursquare index 0.
						if (position - (vals.size() + 1 + oon.size()) == 0) {
						} else {
							position -= (vals.size() + 1 + oon.size() + 1);
							cur = foursquare.get(position);
							Log.d("KlickOrder", "Ended up with " + position
									+ " and " + cur);
							try {
								// Only the configuration manager gets the custName here; the order
								// is left unchanged, and a missing custName is ignored.
								AppDelegate.configurationManager
										.setCustNameOveride(cur
												.getString("custName"));
							} catch (JSONException e) {
							}
							Intent foursquareIntent = new Intent(
									ChooseCustomerActivity.this,
									PortalFourSquareInfoActivity.class);
							startActivity(foursquareIntent);
						}

					}
				}

			}
		});

		// We're done loading
		LoadingUtil.stopLoader();
	}

	public void recieveWebserviceError(JSONObject error) {
		//Error code 32 lets the user go back or change location; anything else goes to the generic handler
		if(error!=null && error.optInt("errorCode")==32){
			new AlertDialog.Builder(this)
	        .setTitle(error.optString("errorTitle"))
	        .setMessage(error.optString("errorMessage"))
	        .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ChooseCustomerActivity.this.finish();
				}
			})
	        .setPositiveButton("Change Location", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//Take them to the location screen
					Intent intent = new Intent(ChooseCustomerActivity.this, PreviousAddressActivity.class );
					// This activity stays in place under the location screen, unlike
					// htiChangeLocation, which finishes it.
					intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					startActivity(intent);
				}
			}).show();
		}
		else{
			ErrorHelper.showError(this, error);
		}
		
	}
	
	public void recieveWebserviceVersionMismatch(
			JSONObject versionMismatchDetails) {
		
	}

	/*
	 * This is where we handle the user wanting to sort different ways.  Open stores always
	 * come first; after that the lists are ranked by rating, distance or price tier, depending
	 * on the tag of the chosen radio button.
	 */
	public void sortBy(View v) {

		int tag = 0;
		if (v != null)
			tag = Integer.parseInt((String) ((RadioButton) v).getTag());
		// Tag 0 (or no view) ranks by rating, tag 1 by distance, and any other tag by price tier.
		if (tag == 0) {
			Comparator<JSONObject> sorter = new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					// The two closed terms cancel when both stores agree. When only lhs is open
					// the result is -1000 and lhs sorts first; when only rhs is open it is +1000.
					// Rating then adds rhs minus lhs, so higher ratings come first.
					return ((rhs.opt("closed") == null ? 1000 : 0)
							- (lhs.opt("closed") != null ? 0 : 1000) + rhs
								.optInt("rating") - lhs.optInt("rating"));
				}
			};
			Collections.sort(custs, sorter);
			Collections.sort(outOfNetwork, sorter);
			Collections.sort(foursquare, sorter);
		} else if (tag == 1) {
			Comparator<JSONObject> sorter = new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					// The distance difference is scaled by 100, rating is added, and the sum is
					// floored. Example: lhs 1.2 and rhs 0.5 with equal ratings give floor(70.0) =
					// 70, so the nearer rhs comes first. One rating point weighs as much as 0.01
					// of distance.
					return ((rhs.opt("closed") == null ? 1000 : 0)
							- (lhs.opt("closed") != null ? 0 : 1000) + (int) Math
							.floor((lhs.optDouble("distance") - rhs
									.optDouble("distance")) * 100
									+ (rhs.optInt("rating") - lhs
											.optInt("rating"))));
				}
			};
			Collections.sort(custs, sorter);
			Collections.sort(outOfNetwork, sorter);
			Collections.sort(foursquare, sorter);
		} else {
			Comparator<JSONObject> sorter = new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					// Each price tier step is worth 100, so the lower tier leads and rating breaks
					// ties within a tier.
					return ((rhs.opt("closed") == null ? 1000 : 0)
							- (lhs.opt("closed") != null ? 0 : 1000)
							+ 100
							* (lhs.optInt("priceTier") - rhs
									.optInt("priceTier")) + (rhs
								.optInt("rating") - lhs.optInt("rating")));
				}
			};
			Collections.sort(custs, sorter);
			Collections.sort(outOfNetwork, sorter);
			Collections.sort(foursquare, sorter);

		}
		// A new adapter wraps the re-sorted lists each time; favorites show only when favs is
		// non-null.
		setListAdapter(new CustomerAdapter(this, custs, outOfNetwork,
				foursquare, favs == null ? false : true));
		getListView().invalidateViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_location, menu);
		return true;
	}
	
	//Launch an explicit intent to go to the change location screen
	public void htiChangeLocation(MenuItem item){
		// This screen is finished after the launch, so leaving the location screen does not return
		// here.
		Intent intent = new Intent(this, PreviousAddressActivity.class );
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		startActivity(intent);
	    finish();
	}
}
