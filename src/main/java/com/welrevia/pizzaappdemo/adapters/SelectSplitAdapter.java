/*
 * Supplies list rows for picking contacts to split an order with: one row per entry of the
 * contacts JSON array, then an invite row, then a row showing the given message. getCount sets how
 * many positions exist past the contact list, and each getView call inflates a new row from the
 * same layout.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSplitAdapter extends ArrayAdapter<JSONObject> {
	Context context;
	JSONArray contacts;
	String msg;
    
    public SelectSplitAdapter(Context c, JSONArray contacts, String msg) {
		super(c, R.layout.location_row);
		this.context = c;
		this.contacts = contacts;
		this.msg = msg;
	}
    
    @Override
	public int getCount() {
		// With 3 contacts the count is 5: positions 0 to 2 are contacts, 3 is the invite row and 4
		// is the message row.
		return contacts.length() + 2; //Add one for the button and one for the message
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("klickorder", "Making cell for " + position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = null;
		
		if (position < contacts.length()) {
			JSONObject cur = contacts.optJSONObject(position);
			
			row = inflater.inflate(R.layout.checkout_label_desc_row, parent, false);
			
			TextView textView = (TextView) row.findViewById(R.id.checkout_lt_label);
			textView.setText(cur.optString("name"));
			
			textView = (TextView) row.findViewById(R.id.checkout_lt_text);
			textView.setText(cur.optString("phone"));
			
		} else {
			
			// A position equal to the contact count is the first extra row; the one later position
			// that getCount allows shows the message in the text field and leaves the label empty.
			if ((position - contacts.length()) == 0) {
				row = inflater.inflate(R.layout.checkout_label_desc_row, parent, false);
				
				TextView textView = (TextView) row.findViewById(R.id.checkout_lt_label);
				textView.setText("INVITE TO SPLIT");
				
			} else { //message row
				row = inflater.inflate(R.layout.checkout_label_desc_row, parent, false);
				
				TextView textView = (TextView) row.findViewById(R.id.checkout_lt_text);
				textView.setText(msg);
				
			}
			
		}
		
		return row;
	}

}
