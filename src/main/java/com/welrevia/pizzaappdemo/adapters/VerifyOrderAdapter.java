/*
 * Lays out an order-verification screen from one JSON response: a "Your Order" header, one row per
 * entry of its "order" array, a "Tax & Total" header, the money lines, and last a pickup or
 * delivery address row. The constructor builds the money lines once. getCount and getView both
 * rely on this row order, so a change to one needs the same change in the other.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOrderAdapter extends ArrayAdapter<JSONObject> {
	private final Context context;
	private final JSONObject values;
	private ArrayList<String> totals;
	
	public VerifyOrderAdapter(Context context, JSONObject values) {
		super(context, R.layout.location_row);
		this.context = context;
		this.values = values;
		// Subtotal, tax and total are always listed, while tip, delivery fee, discount and service
		// fee appear only when their keys exist, so the list holds 3 to 7 lines. optString gives
		// an empty string for a missing subtotal, tax or total.
		this.totals = new ArrayList<String>();
		totals.add("Subtotal: $" + values.optString("subtotal"));
		totals.add("Tax: $" + values.optString("tax"));
		if (values.has("tip")) {
			totals.add("Tip: $" + values.optString("tip"));
		}
		if (values.has("deliveryFee")) {
			totals.add("Delivery Fee: $" + values.optString("deliveryFee"));
		}
		if (values.has("loyaltyDiscount")) {
			totals.add("Discount: $" + values.optString("loyaltyDiscount"));
		}
		if (values.has("serviceFee")) {
			totals.add("Service Fee: $" + values.optString("serviceFee"));
		}
		totals.add("Total: $" + values.optString("total"));
	}
	
	@Override
	public int getCount() {
		if (values == null) {
			return 0;
		} else {
			int size = 3; //two section headers and the location row
			try {
				// If "order" is missing or is not an array, the exception is logged and the count
				// leaves out the item rows.
				JSONArray orders = values.getJSONArray("order");
				size += orders.length();
			} catch (JSONException e) {
				Log.e("klickorder", "Somehow the verified order response didn't work");
			}
			
			size += totals.size();
			
			Log.d("klickorder", "Size is " + size + " totals are: " + totals + " and json is " + values);
			
			return size;
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("klickorder", "Making cell for " + position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = null;
		try {
			JSONArray cart = values.getJSONArray("order");
			// With 2 items and 4 money lines the count is 9: position 0 is the first header, 1 and
			// 2 are items, 3 is the second header because position minus one equals the item
			// count, 4 to 7 are money lines and 8 is the address row.
			if (position == 0 || (position-1) == cart.length()) {
				
				rowView = inflater.inflate(R.layout.section_header, parent, false);
				TextView header = (TextView) rowView.findViewById(R.id.headerText);
				if (position == 0) {
					header.setText("Your Order");
				} else {
					header.setText("Tax & Total");
				}
				
			} else if ((position - 1) < cart.length()) {
				rowView = inflater.inflate(R.layout.order_preview_row, parent, false);
				JSONObject cartItem = cart.getJSONObject(position-1);
				TextView view = (TextView) rowView.findViewById(R.id.itemName);
				view.setText(cartItem.getString("quantity") + " x " + cartItem.getString("name"));
				
				view = (TextView) rowView.findViewById(R.id.options);
				view.setText(cartItem.getString("options"));
				
				view = (TextView) rowView.findViewById(R.id.requests);
				
				view = (TextView) rowView.findViewById(R.id.price);
				view.setText("$" + cartItem.getString("price"));
				
			} else {
				
				// In the example above, position 8 gives 8 - 2 - 2 = 4, which equals the number of
				// money lines and so selects the address row.
				int index = position-2-cart.length(); //0 bases but it is one off for the section header.
				if (index == totals.size()) {
					rowView = inflater.inflate(R.layout.confirm_order_location_row, parent, false);
					
					// A "pickupFrom" key selects the pickup wording. Otherwise the "deliverTo"
					// value is shown, and it is empty if that key is absent.
					if (values.has("pickupFrom")) {
						TextView view = (TextView) rowView.findViewById(R.id.pickupOrDeliveryText);
						view.setText("Pickup From:");
						
						view = (TextView) rowView.findViewById(R.id.addressTextSpace);
						view.setText(values.optString("pickupFrom"));
					} else {
						TextView view = (TextView) rowView.findViewById(R.id.pickupOrDeliveryText);
						view.setText("Being Delivered To:");
						
						view = (TextView) rowView.findViewById(R.id.addressTextSpace);
						view.setText(values.optString("deliverTo"));
					}
					
					
				} else {
					rowView = inflater.inflate(R.layout.verify_total_row, parent, false);
					TextView text = (TextView) rowView.findViewById(R.id.verifyOrderTotalTextRow);
					text.setText(totals.get(index));
				}
			}
			
		} catch (JSONException e) {
			// If "order" cannot be read, rowView stays null. If a later call fails after a row was
			// inflated, that row is returned with the remaining fields unset.
			Log.e("klickorder", "problem making row", e);
		}
		
		return rowView;
	}
}
