/*
 * Renders each entry of a JSON array of cart items as a row with quantity and name, a
 * comma-separated list of chosen options, any special requests, and a price formatted as currency.
 * The price shown is the item's own price plus the prices of all its options.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourOrderAdapter extends ArrayAdapter<JSONArray> {
	private final Context context;
	private final JSONArray values;
	/**
	 * One formatter is shared by every instance. It uses the device's default locale for the
	 * currency symbol and the decimals.
	 */
	private static NumberFormat format = NumberFormat.getCurrencyInstance();
	
	public YourOrderAdapter(Context context, JSONArray values) {
		super(context, R.layout.location_row);
		this.context = context;
		this.values = values;
	}
	
	@Override
	public int getCount() {
		if (values == null) {
			return 0;
		} else {
			return values.length();
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("klickorder", "Making option cell for " + position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.order_preview_row, parent, false);
		try {
			JSONObject cur = values.getJSONObject(position);
			Log.i("klickorder", "Cur is " + cur);
			TextView text = (TextView) rowView.findViewById(R.id.itemName);
			String prefix = "";
			// The quantity only adds a prefix such as "3 x " when it is above 1. It has no effect
			// on the price shown.
			if (cur.optInt("quantity") > 1) {
				prefix = cur.optInt("quantity") + " x ";
			}
			text.setText(prefix + cur.getString("name"));
			
			text = (TextView) rowView.findViewById(R.id.options);
			
			String options = "";
			double price = 0;
			JSONArray jOptions = cur.optJSONArray("options");
			if (jOptions != null) {
				for (int i = 0; i < jOptions.length(); i++) {
					JSONObject jOption = jOptions.getJSONObject(i);
					
					options += ", " + jOption.optString("name");
					price += jOption.getDouble("price");
					
				}
				// Each option adds a leading ", ", so the first two characters are dropped:
				// options Cheese and Olives build ", Cheese, Olives", and the row shows "Cheese,
				// Olives".
				if (options.length() > 2) {
					options = options.substring(2);
				}
			}
			
			text.setText(options);
			
			text = (TextView) rowView.findViewById(R.id.requests);
			text.setText(cur.optString("requests"));
			
			text = (TextView) rowView.findViewById(R.id.price);
			
			// With options priced 1.5 and 0.5 and an item price of 10, the row shows 12.0
			// formatted, for example $12.00 in a US locale. A missing price throws, and the row
			// keeps only the fields set before it.
			price += cur.getDouble("price");
			
			text.setText(format.format(price));
			
		} catch (JSONException e) {
			Log.e("klickorder", "problem making option row", e);
		}
		return rowView;
	}
}
