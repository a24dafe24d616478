/*
 * Shows saved addresses from a database Cursor, one row per cursor row, by moving the shared
 * cursor to each position and reading its columns by index.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;

public class PreviousAddressAdapter extends ArrayAdapter<Cursor> {

	  Context context;
	  public Cursor values;
	  
	  public PreviousAddressAdapter(Context c, Cursor data) {
	    super(c, R.layout.previous_address_row);
	    context = c;
	    values = data;
	  }
	  
	  @Override
	  public int getCount() {
		  // The cursor must be non-null and open, since the count comes straight from it.
		  return values.getCount();
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("klickorder","Making cell for "+position);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.previous_address_row, parent, false);
		// Moves the shared cursor, so any other reader finds it at the last rendered position.
		// Columns 1 to 6 with values a, b, c, d, e, f give the lines "a", "b c" and "d, e f".
		values.moveToPosition(position);
		TextView cur = (TextView) rowView.findViewById(R.id.addressName);
		cur.setText(values.getString(1));
		cur = (TextView) rowView.findViewById(R.id.address1);
		cur.setText(values.getString(2)+" "+values.getString(3));
		cur = (TextView) rowView.findViewById(R.id.address2);
		cur.setText(values.getString(4)+", "+values.getString(5)+" "+values.getString(6));

	    return rowView;
	  }
	}
