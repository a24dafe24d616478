/*
 * Lets the user choose options for one menu item, passed as JSON in the "item" extra, and writes
 * the result into AppDelegate.order's "order" array. OptionAdapter gets the item's "options"
 * groups and an optional "preselected" array. The click handler toggles a "selected" key on
 * entries of adapter.values. addToOrder gathers every selected entry and stores the line,
 * appending it or, when "index" is given, replacing the line at that position. quantity and
 * requests are read from the adapter, so edits made in its rows reach the saved line.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.OptionAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options of one menu item (the "item" extra): special requests, quantity and its option groups.
 * Add to Order appends the item to the order; opened with "preselected" options and the "index" of
 * an item in the order, it edits that item in place.
 */
public class OptionsActivity extends ListActivity {

	private JSONObject item;
	private OptionAdapter adapter;
	/**
	 * The position of the order line being edited, or -1 when a new line will be appended.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);
		ActionBarUtil.setTitle(this, "Options");
		ActionBarUtil.displayBackButton(this);

		index = getIntent().getIntExtra("index", -1);
		try {
			item = new JSONObject(getIntent().getStringExtra("item"));
			JSONArray presel = getIntent().hasExtra("preselected") ? new JSONArray(getIntent().getStringExtra("preselected")) : null;
			JSONArray groups = item.optJSONArray("options");
			adapter = new OptionAdapter(this, groups == null ? new JSONArray() : groups, presel);
			// When editing, the old line's quantity (1 if missing) and requests are loaded into
			// the adapter.
			if (index >= 0) {
				JSONObject old = AppDelegate.order.getJSONArray("order").getJSONObject(index);
				adapter.quantity = old.optInt("quantity", 1);
				adapter.requests = old.optString("requests");
			}
		} catch (JSONException e) {
			Log.e("klickorder", "Problem reading the item's options", e);
		}
		((TextView) findViewById(R.id.options_name)).setText(item.optString("name"));
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position is offset by two from adapter.values. Positions 0 and 1 give
				// indexes -2 and -1, optJSONObject returns null for them, and the click is
				// ignored.
				JSONObject cur = adapter.values.optJSONObject(position - 2);
				// Only entries with "parInd" can be selected; that value is used as the index of
				// their group within adapter.values.
				if (cur == null || !cur.has("parInd")) {
					return;
				}
				if (cur.has("selected")) {
					cur.remove("selected");
				} else {
					JSONObject group = adapter.values.optJSONObject(cur.optInt("parInd"));
					// For a group of type "ABCOPTGRP", "selected" is first removed from every
					// entry of the group's options, so the click leaves only one option chosen
					// there.
					if (group.optString("type").equals("ABCOPTGRP")) {
						JSONArray opts = group.optJSONArray("options");
						for (int x = 0; x < opts.length(); x++) {
							opts.optJSONObject(x).remove("selected");
						}
					}
					try {
						cur.put("selected", "selected");
					} catch (JSONException e) {
						Log.e("klickorder", "Problem selecting option", e);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	public void addToOrder(MenuItem menuItem) {
		try {
			JSONArray chosen = new JSONArray();
			for (int x = 0; x < adapter.values.length(); x++) {
				JSONObject cur = adapter.values.getJSONObject(x);
				if (cur.has("selected")) {
					// Only itemID, name and price of each chosen option are copied into the order
					// line.
					chosen.put(new JSONObject().put("itemID", cur.getInt("itemID")).put("name", cur.getString("name"))
							.put("price", cur.getString("price")));
				}
			}
			JSONObject line = new JSONObject().put("itemID", item.getInt("itemID")).put("name", item.getString("name"))
					.put("price", item.getString("price")).put("quantity", adapter.quantity)
					.put("requests", adapter.requests).put("options", chosen);
			JSONArray order = AppDelegate.order.getJSONArray("order");
			// JSONArray.put(int, value) replaces the element at index. For a new line, index is
			// -1, so order.length() is used and the line is appended; with 2 lines already present
			// it goes to position 2.
			order.put(index >= 0 ? index : order.length(), line);
		} catch (JSONException e) {
			Log.e("klickorder", "Problem adding the item to the order", e);
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
