/*
 * Lists the items in the shared AppDelegate.order, totals them, and sends the user on to the next
 * step. onResume recomputes the subtotal from each item's price, its options' prices and its
 * quantity, then rebuilds the list from that same JSON array. Tapping a row looks the item up in
 * AppDelegate.menuResponse and opens OptionsActivity with the row's options and index. The
 * Checkout action settles pickup or delivery, either from the order's orderType or by asking in a
 * dialog. It stores the choice in AppDelegate.doDelivery, then picks the next screen from the
 * order's deliverTo and AppDelegate.token.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.YourOrderAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order so far with its subtotal (kept as the order's tmpTotal for the tip); an item opens its
 * options to be edited, and Checkout goes on to the address, the login or the checkout screen.
 */
public class YourOrderActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_your_order);
		ActionBarUtil.setTitle(this, "Your Order");
		ActionBarUtil.displayBackButton(this);

		// Rows line up one to one with the order array, because onResume hands that same array to
		// the adapter, so position indexes both.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject cur = AppDelegate.order.optJSONArray("order").optJSONObject(position);
				Intent i = new Intent(YourOrderActivity.this, OptionsActivity.class);
				// The whole menu item travels as a JSON string, the chosen options go separately
				// as preselected, and the index extra tells OptionsActivity which order entry the
				// row came from.
				i.putExtra("item", menuItem(cur.optInt("itemID")).toString());
				i.putExtra("preselected", cur.optJSONArray("options").toString());
				i.putExtra("index", position);
				startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume, so changes made to AppDelegate.order on another screen show
		// on return.
		JSONArray items = AppDelegate.order.optJSONArray("order");
		double subtotal = 0;
		try {
			for (int x = 0; x < items.length(); x++) {
				JSONObject cur = items.getJSONObject(x);
				// org.json's getDouble also parses a numeric string such as "12.00", the form the
				// order items take in the tests.
				double price = cur.getDouble("price");
				JSONArray options = cur.optJSONArray("options");
				// A missing options array adds nothing to the item's price.
				for (int y = 0; options != null && y < options.length(); y++) {
					price += options.getJSONObject(y).getDouble("price");
				}
				// Options are priced per unit: an item at 12.00 with a 3.00 option and quantity 2
				// adds (12.00 + 3.00) × 2 = 30.00. A missing quantity counts as 1.
				subtotal += price * cur.optInt("quantity", 1);
			}
			// Stored only when every item parses. A JSONException skips this put and leaves the
			// earlier tmpTotal, while the label still shows the partial sum reached before the
			// failure.
			AppDelegate.order.put("tmpTotal", subtotal);
		} catch (JSONException e) {
			Log.e("klickorder", "Problem adding up the order", e);
		}
		// A new adapter on each resume picks up added or edited items. The subtotal text uses the
		// default locale's currency format, so 15.0 shows as $15.00 in a US locale.
		setListAdapter(new YourOrderAdapter(this, items));
		((TextView) findViewById(R.id.orderSubtotal)).setText("Subtotal: " + NumberFormat.getCurrencyInstance().format(subtotal));
	}

	/**
	 * The menu's item with this id, whose options the edit screen shows.
	 */
	private JSONObject menuItem(int itemID) {
		// Searches every category's items in order and returns the first item whose itemID
		// matches, or null when none does.
		JSONArray cats = AppDelegate.menuResponse.optJSONArray("menu");
		for (int c = 0; c < cats.length(); c++) {
			JSONArray items = cats.optJSONObject(c).optJSONArray("items");
			for (int x = 0; x < items.length(); x++) {
				if (items.optJSONObject(x).optInt("itemID") == itemID) {
					return items.optJSONObject(x);
				}
			}
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.your_order_menu, menu);
		return true;
	}

	/**
	 * Only the orderType values pickup and delivery skip the question. Anything else, such as
	 * decideLater or an empty string, opens the dialog.
	 */
	public void checkout(MenuItem item) {
		String type = AppDelegate.order.optString("orderType");
		if (type.equals("pickup") || type.equals("delivery")) {
			goOn(type.equals("delivery"));
		} else {
			// Delivery is the positive button and Pickup the negative one; the checkout test
			// presses the negative button to choose pickup.
			new AlertDialog.Builder(this)
			.setTitle("Pickup or Delivery?")
			.setPositiveButton("Delivery", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goOn(true);
				}
			})
			.setNegativeButton("Pickup", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goOn(false);
				}
			}).show();
		}
	}

	private void goOn(boolean delivery) {
		// Stored globally before leaving, whichever of the three screens comes next.
		AppDelegate.doDelivery = delivery;
		Intent i;
		// The checks run in order, so a delivery with no deliverTo goes to address selection,
		// carrying the gotoCheckout flag, even when no one is signed in.
		if (delivery && AppDelegate.order.optString("deliverTo").isEmpty()) {
			i = new Intent(this, PreviousAddressActivity.class);
			i.putExtra("gotoCheckout", true);
		} else if (AppDelegate.token == null || AppDelegate.token.isEmpty()) {
			i = new Intent(this, LoginActivity.class);
		} else {
			i = new Intent(this, CheckoutActivity.class);
		}
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back button shown in onCreate simply closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
