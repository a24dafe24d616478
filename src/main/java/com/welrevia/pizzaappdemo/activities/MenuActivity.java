/*
 * Shows the restaurant's menu as a list with two levels: the top-level entries from the "menu"
 * array, and the "items" array of a clicked entry. The menu answer is fetched once per order
 * location and cached in AppDelegate.menuResponse, so later visits skip the request. Clicking an
 * entry of type "ITEM" opens OptionsActivity with the item's JSON, unless viewMode or callMode is
 * on. Back from an items list returns to the top level instead of closing the screen.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.MenuAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The restaurant's menu: its categories first, then a category's items; an item opens its options.
 * In view mode (closed) and call mode (phone orders only) the menu can only be browsed.
 */
public class MenuActivity extends ListActivity implements WebserviceDelegate {

	/**
	 * The array behind the current list, so that a click position can be mapped back to its JSON
	 * entry.
	 */
	private JSONArray shown;
	/**
	 * True while a category's items are shown; onBackPressed uses it to decide between going up a
	 * level and leaving.
	 */
	private boolean showingItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		ActionBarUtil.setTitle(this, "Menu");
		ActionBarUtil.displayBackButton(this);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject cur = shown.optJSONObject(position);
				// Any entry whose type is not "ITEM" is treated as a category and drilled into.
				if (!cur.optString("type").equals("ITEM")) {
					show(cur.optJSONArray("items"), true);
				} else if (AppDelegate.viewMode || AppDelegate.callMode) {
					Toast.makeText(MenuActivity.this, "Items can not be ordered here from this restaurant.", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(MenuActivity.this, OptionsActivity.class);
					i.putExtra("item", cur.toString());
					startActivity(i);
				}
			}
		});

		// menuResponse is set before any items list can be shown, so onBackPressed can always read
		// the top-level menu from it.
		if (AppDelegate.menuResponse == null) {
			LoadingUtil.startLoader(this, "Loading Menu..");
			// Two parameters fill the template in order: the customer name, then the locationID of
			// the current order.
			new WebserviceCall(WebserviceCall.Service.MENU_SERVICE, this,
					AppDelegate.configurationManager.valueForAppProperty("custName"),
					AppDelegate.order.optString("locationID")).call();
		} else {
			show(AppDelegate.menuResponse.optJSONArray("menu"), false);
		}
	}

	private void show(JSONArray entries, boolean items) {
		shown = entries;
		showingItems = items;
		setListAdapter(new MenuAdapter(this, entries));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// callMode gets the call menu, a normal visit gets the checkout menu, and viewMode gets no
		// menu items at all.
		if (AppDelegate.callMode) {
			getMenuInflater().inflate(R.menu.menu_call_mode_menu, menu);
		} else if (!AppDelegate.viewMode) {
			getMenuInflater().inflate(R.menu.menu_checkout, menu);
		}
		return true;
	}

	/**
	 * callNow and viewOrder take a MenuItem, which is the signature a menu item's onClick
	 * attribute needs.
	 */
	public void callNow(MenuItem item) {
		Intent i = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL only fills in the dialer with the number; the user still has to place the
		// call.
		i.setData(Uri.parse("tel:" + AppDelegate.callNowPhone));
		startActivity(i);
	}

	public void viewOrder(MenuItem item) {
		startActivity(new Intent(this, YourOrderActivity.class));
	}

	@Override
	public void onBackPressed() {
		if (showingItems) {
			show(AppDelegate.menuResponse.optJSONArray("menu"), false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		AppDelegate.menuResponse = response;
		show(response.optJSONArray("menu"), false);
		LoadingUtil.stopLoader();
	}

	@Override
	public void recieveWebserviceError(JSONObject error) {
		ErrorHelper.showError(this, error);
	}

	@Override
	public void recieveWebserviceVersionMismatch(JSONObject mismatch) {
	}
}
