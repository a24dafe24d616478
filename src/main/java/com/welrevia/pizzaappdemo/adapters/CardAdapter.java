/*
 * Builds a payment-options list with a header and one row per stored card from a JSON array. After
 * the cards come an account-credit row, a loyalty-checkmark row and, when showPromo is set, a
 * promo-code row. getCount and getView share one position layout, so a change to one must be
 * mirrored in the other. Each getView call inflates a fresh row and ignores convertView.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardAdapter extends ArrayAdapter<JSONArray> {
	Context context;
	public int loyaltyPoints;
	public JSONArray values;
	public String accountCredit;
	public boolean showPromo;

	public CardAdapter(Context context, JSONArray data, String credit, boolean showPromo, int portal_loyalty_points) {
		super(context, R.layout.location_row);
		this.context = context;
		this.values = data;
		this.accountCredit = credit;
		this.showPromo = showPromo;
		this.loyaltyPoints = portal_loyalty_points;
	}

	@Override
	public int getCount() {
		if (values == null) {
			return 0;
		} else {
			// The header, credit and loyalty rows give the fixed 3, and the promo row adds one
			// more. With 2 cards and showPromo true the count is 2 + 3 + 1 = 6.
			return values.length() + 3 + (showPromo ? 1: 0);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// making cell for object
		Log.i("klickorder", "Making cell for " + position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = null;
		if (position == 0) {
			row = inflater.inflate(R.layout.section_header, parent, false);
			TextView label = (TextView) row.findViewById(R.id.headerText);
			Log.d("KlickOrder", "Row is " + row + " and label is " + label);
			label.setText("Electronic Payment");
		} else {
			// Shifts past the header so position now indexes the card array. With 2 cards, list
			// position 3 becomes 2, which equals values.length() and selects the credit row.
			position--;
			if (position == values.length()) {
				row = inflater.inflate(R.layout.card_row, parent, false);
				TextView name = (TextView) row.findViewById(R.id.cardRowText);
				name.setText("Current Credit: $" + this.accountCredit);
			} else if (position > values.length()) {
				// Adjusted position length()+1 is the loyalty row and length()+2 is the promo row.
				// The promo row is reachable only when showPromo added it to the count.
				if (position > values.length() + 1)
				{
					row = inflater.inflate(R.layout.card_row, parent, false);
					TextView name = (TextView) row.findViewById(R.id.cardRowText);
					name.setText("Redeem Promo Code");
				}
				else
				{
					row = inflater.inflate(R.layout.portal_loyalty_row, parent, false);
					LinearLayout loyal = (LinearLayout) row.findViewById(R.id.portal_loyalty_checks);
					for (int x=0; x<loyal.getChildCount(); x++)
					{
						View curL = loyal.getChildAt(x);
						// Each child's tag must be a numeric string. A child is checked when its
						// tag is below loyaltyPoints, so with 3 points the children tagged 0, 1
						// and 2 are checked and the rest keep their layout image.
						if (Integer.parseInt((String) curL.getTag()) < this.loyaltyPoints)
						{
							((ImageView) curL).setImageResource(R.drawable.portal_loyalty_checked);
						}
					}
				}
			} else {
				Log.i("klickorder", "Position is " + position);
				try {
					row = inflater.inflate(R.layout.card_row, parent, false);
					JSONObject cur = values.getJSONObject(position);
					Log.i("klickorder", "Cur is " + cur);
					TextView name = (TextView) row.findViewById(R.id.cardRowText);
					// Every card except the last gets a "CARD " prefix; the last entry shows its
					// masked value alone.
					if (position < values.length() - 1) {
						name.setText("CARD " + cur.getString("masked"));
					} else {
						name.setText(cur.getString("masked"));
					}
				} catch (JSONException e) {
					Log.e("klickorder", "problem making row", e);
				}
			}
		}
		return row;
	}
}
