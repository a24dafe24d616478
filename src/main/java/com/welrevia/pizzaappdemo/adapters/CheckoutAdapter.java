/*
 * Lays out a checkout screen as one flat list in three sections: order type and destination, one
 * row per order line from a JSON array, then payment actions. getCount computes each section's
 * start position into typeHeader, orderHeader and paymentHeader, and getView branches on those
 * fields. getCount must therefore run before getView for the offsets to be valid. Order type and
 * destination are read from static AppDelegate state, not from the adapter's own data. The tip,
 * place-order and cancel buttons call back into the hosting CheckoutActivity, so the adapter must
 * be built with that activity as its context.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.activities.CheckoutActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutAdapter extends ArrayAdapter<JSONArray> {
	private static NumberFormat format = NumberFormat.getCurrencyInstance();
	private Context context;
	/**
	 * Section start positions; they are recomputed on every getCount call and only read by
	 * getView.
	 */
	public int typeHeader;
	public int orderHeader;
	public int paymentHeader;
	private JSONArray orderValues;
	/**
	 * When cardName is null the method row shows a "Select a Payment Method" prompt; otherwise the
	 * value follows "Card ending in".
	 */
	private String cardName;
	private String splitDisclaimer;

	public CheckoutAdapter(Context context, JSONArray orderValues, String cardName, String splitDisclaim) {
        super(context, R.layout.location_row);
        this.context = context;
        this.orderValues = orderValues;
        this.cardName = cardName;
        this.splitDisclaimer = splitDisclaim;
	}

	@Override
	public int getCount() {
		if (orderValues == null)
		{
			return 0;
		} else 
		{
			// The order-type section always has three rows (header, type, destination), hence the
			// fixed offset of 3 to orderHeader.
			typeHeader = 0;
			orderHeader = typeHeader + 3;
			// The order header is followed by one row per order value. With 4 order values,
			// paymentHeader = 3 + 4 + 1 = 8.
			paymentHeader = orderHeader + orderValues.length() + 1;
			// The payment section has 7 rows: header, method, split, promo, place order, terms,
			// and cancel. With paymentHeader 8 the count is 15.
			return paymentHeader + 7;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// making cell for object
		Log.i("klickorder", "Making cell for " + position);  
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = null;
		// Positions 0 to orderHeader - 1 form the order-type section. Position 1 shows delivery or
		// pickup and position 2 shows where; both are chosen by AppDelegate.doDelivery.
		if (position < orderHeader)
		{
			if (position == typeHeader)
			{
				// section header row
				row = inflater.inflate(R.layout.section_header, parent, false);
				TextView label = (TextView) row.findViewById(R.id.headerText);
				label.setText("Order Type");
			}
			else
			{
				row = inflater.inflate(R.layout.checkout_label_desc_row, parent, false);
				if (position == typeHeader + 1)
				{
					TextView label = (TextView) row.findViewById(R.id.checkout_lt_label);
					label.setText("Order Type:");
					TextView desc = (TextView) row.findViewById(R.id.checkout_lt_text);
					desc.setText(AppDelegate.doDelivery ? "Delivery": "Pickup");
				}
				else 
				{
					TextView label = (TextView) row.findViewById(R.id.checkout_lt_label);
					label.setText(AppDelegate.doDelivery ? "Deliver To:": "Pickup From:");
					TextView desc = (TextView) row.findViewById(R.id.checkout_lt_text);
					// optString yields an empty string when the key is absent, so a missing
					// destination shows a blank description instead of throwing.
					desc.setText(AppDelegate.doDelivery ? AppDelegate.order.optString("deliverTo") : AppDelegate.order.optString("tmp_pickupFrom"));
				}
			}
		}
		else if (position < paymentHeader)
		{
			if (position == orderHeader)
			{
				// section header row
				row = inflater.inflate(R.layout.section_header, parent, false);
				TextView label = (TextView) row.findViewById(R.id.headerText);
				label.setText("Order Summary");
			}
			else
			{
				try {
					// Skips the section header: with orderHeader 3, position 4 maps to
					// orderValues[0] and position 5 to orderValues[1].
					JSONObject cur = orderValues.getJSONObject(position - orderHeader - 1);
					Log.i("klickorder", "Cur is " + cur);
					// The "type" field picks the row layout: ITEM, charge, tip or total. Any other
					// type gets a plain location_row with nothing filled in. getString throws when
					// "type" is absent, which lands in the catch below.
					if (cur.getString("type").equals("ITEM"))
					{
						row = inflater.inflate(R.layout.order_preview_row, parent, false);
						TextView itemView = (TextView) row.findViewById(R.id.itemName);
						String prefix = "";
						// optInt returns 0 for a missing quantity, so only quantities above one
						// get a prefix; quantity 3 of "Pizza" reads "3 x Pizza".
						if (cur.optInt("quantity") > 1)
						{
							prefix = cur.optInt("quantity") + " x ";
						}
						itemView.setText(prefix + cur.getString("name"));
						TextView optionsView = (TextView) row.findViewById(R.id.options);
						optionsView.setText(cur.optString("options"));
						TextView requestsView = (TextView) row.findViewById(R.id.requests);
						requestsView.setText(cur.optString("requests"));
						TextView priceView = (TextView) row.findViewById(R.id.price);
						priceView.setText("$" + cur.optString("price"));
					}
					else if (cur.getString("type").equals("charge"))
					{
						row = inflater.inflate(R.layout.checkout_charge_row, parent, false);
						TextView titleView = (TextView) row.findViewById(R.id.checkout_charge_title);
						titleView.setText(cur.getString("title"));
						TextView valueView = (TextView) row.findViewById(R.id.checkout_charge_value);
						valueView.setText(cur.getString("prefix") + "$" + cur.getString("value"));
					}
					else if (cur.getString("type").equals("tip"))
					{
						row = inflater.inflate(R.layout.checkout_tip_row, parent, false);
						TextView valueView = (TextView) row.findViewById(R.id.checkout_tip_value);
						valueView.setText(cur.getString("prefix") + "$" + cur.getString("value"));
						// This cast throws ClassCastException unless the adapter was built with a
						// CheckoutActivity context.
						final CheckoutActivity del = (CheckoutActivity) context;
						View.OnClickListener listener = new View.OnClickListener() {
							public void onClick(View view) {
								// All three tip buttons share this listener. Each button's own tag
								// string is parsed as an int and passed to setTip, so the tags in
								// checkout_tip_row must be numeric.
								int prec = Integer.parseInt((String) view.getTag());
								del.setTip(prec);
							}
						};
						Button t15 = (Button) row.findViewById(R.id.checkout_tip_button_15);
						t15.setOnClickListener(listener);
						Button t20 = (Button) row.findViewById(R.id.checkout_tip_button_20);
						t20.setOnClickListener(listener);
						Button t25 = (Button) row.findViewById(R.id.checkout_tip_button_25);
						t25.setOnClickListener(listener);
					}
					else if (cur.getString("type").equals("total"))
					{
						row = inflater.inflate(R.layout.checkout_total_row, parent, false);
						TextView totalView = (TextView) row.findViewById(R.id.checkout_total_value);
						totalView.setText("$" + cur.getString("value"));
					} else {
						row = inflater.inflate(R.layout.location_row, parent, false);
					}
				} catch (JSONException e) {
					// A JSONException from any getString is only logged. The returned row keeps
					// whatever was assigned to it before the failing call.
					Log.e("klickorder", "problem making option row", e);
				} 
			}
		}
		else
		{
			if (position == paymentHeader)
			{
				row = inflater.inflate(R.layout.section_header, parent, false);
				TextView label = (TextView) row.findViewById(R.id.headerText);
				label.setText("Payment Options");
			}
			else
			{
				// Payment rows sit at fixed offsets from paymentHeader: +1 method, +2 split, +3
				// promo, +4 place order, +5 terms, +6 cancel.
				if (position == paymentHeader + 1)
				{
					row = inflater.inflate(R.layout.checkout_label_desc_row, parent, false);
					if (this.cardName == null)
					{
						TextView label = (TextView) row.findViewById(R.id.checkout_lt_label);
						label.setText("Select a Payment Method");
						TextView desc = (TextView) row.findViewById(R.id.checkout_lt_text);
						// With no card chosen, the description shows the split disclaimer given to
						// the constructor.
						desc.setText(splitDisclaimer);
					}
					else 
					{
						TextView label = (TextView) row.findViewById(R.id.checkout_lt_label);
						label.setText("Payment Method");
						TextView desc = (TextView) row.findViewById(R.id.checkout_lt_text);
						desc.setText("Card ending in " + cardName);
					}
				}
				else if (position == paymentHeader + 2)
				{
					row = inflater.inflate(R.layout.checkout_label_desc_row, parent, false);
					
					TextView label = (TextView) row.findViewById(R.id.checkout_lt_label);
					label.setText("Split Payment");
					TextView desc = (TextView) row.findViewById(R.id.checkout_lt_text);
					desc.setText("");
				} else if (position == paymentHeader + 3) {
					row = inflater.inflate(R.layout.checkout_label_desc_row, parent, false);
					
					TextView label = (TextView) row.findViewById(R.id.checkout_lt_label);
					label.setText("Redeem Promo Code");
					TextView desc = (TextView) row.findViewById(R.id.checkout_lt_text);
					desc.setText("");
				} else if (position == paymentHeader + 4) {
					// place order
					row = inflater.inflate(R.layout.checkout_button_row, parent, false);
					((Button) row.findViewById(R.id.checkout_button)).setText("Place Order");
					((Button) row.findViewById(R.id.checkout_button)).setTextSize(25);
					// The hosting activity is the callback target, and placeOrder runs on every
					// tap of this button.
					final CheckoutActivity del = (CheckoutActivity) context;
					((Button) row.findViewById(R.id.checkout_button)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// callback
							Log.d("klickorder", "Hit place order");
							del.placeOrder();
						}
					});
				} else if (position == paymentHeader + 5) {
					row = inflater.inflate(R.layout.checkout_label_desc_row, parent, false);
					
					TextView label = (TextView) row.findViewById(R.id.checkout_lt_label);
					// The label is hidden so the terms text fills the row on its own.
					label.setVisibility(View.GONE);
					TextView desc = (TextView) row.findViewById(R.id.checkout_lt_text);
					desc.setText("By ordering above, I acknowledge I am bound by the terms of use agreement of KlickOrder.");
				} else if (position == paymentHeader + 6) {
					row = inflater.inflate(R.layout.checkout_button_row, parent, false);
					((Button) row.findViewById(R.id.checkout_button)).setText("Cancel Order");
					final CheckoutActivity del = (CheckoutActivity) context;
					((Button) row.findViewById(R.id.checkout_button)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// callback
							del.cancelOrder();
						}
					});
				} else {
					// getCount ends at paymentHeader + 6, so this fallback only serves positions
					// past the counted range.
					row = inflater.inflate(R.layout.location_row, parent, false);
				}
			}
		}
		return row;
	}
		
}
