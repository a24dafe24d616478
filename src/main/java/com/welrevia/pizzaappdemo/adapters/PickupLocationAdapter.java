/*
 * Turns a JSON array of pickup locations into rows, each showing the location's name and two
 * address lines plus a picture loaded from its URL.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.util.ImageViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupLocationAdapter extends ArrayAdapter<JSONArray> {

	  private final Context context;
	  private final JSONArray values;

	  public PickupLocationAdapter(Context context, JSONArray values) {
	    super(context, R.layout.location_row);
	    this.context = context;
	    this.values = values;
	  }

	  @Override
	  public int getCount() {
		  // A null array shows an empty list.
		  if (values == null)
			  return 0;
		  else
			  return values.length();
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("klickorder","Making cell for "+position);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.location_row, parent, false);
	    try {
	    	// Keys are read in order, so a missing key logs the error and leaves that field and
	    	// all later fields of the row as inflated.
	    	JSONObject cur = values.getJSONObject(position);
		    TextView name = (TextView) rowView.findViewById(R.id.locationName);
		    name.setText(cur.getString("locationName"));
		    TextView address = (TextView) rowView.findViewById(R.id.locationAddress1);
		    address.setText(cur.getString("addr_1"));
		    TextView address1 = (TextView) rowView.findViewById(R.id.locationAddress2);
		    address1.setText(cur.getString("addr_2"));
		    ImageView pic = (ImageView) rowView.findViewById(R.id.locationImage);
		    ImageViewManager.populateImage(pic, cur.getString("imgURL"));
	    } catch (JSONException e) {
	    	Log.e("klickorder","problem making row",e);
	    }

	    return rowView;
	  }
	}
