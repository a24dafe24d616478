/*
 * Lists a menu as JSON objects, one row each. Objects of type "ITEM" get an item row with name,
 * description, price and an optional picture. Any other type is shown in the location layout with
 * only its name and picture, its address lines blanked. A missing key is logged and stops that row
 * from being filled further.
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

public class MenuAdapter extends ArrayAdapter<JSONArray> {

	  private final Context context;
	  private final JSONArray values;

	  public MenuAdapter(Context context, JSONArray values) {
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
	    View rowView = null;
	    try {
	    	JSONObject cur = values.getJSONObject(position);
	    	Log.i("klickorder","Cur is "+cur);
	    	// A missing "type" throws before any layout is inflated, so rowView stays null in that
	    	// case.
	    	if (cur.getString("type").equals("ITEM")) {
	    		rowView = inflater.inflate(R.layout.menu_row, parent, false);
	        
			    TextView name = (TextView) rowView.findViewById(R.id.itemName);
			    name.setText(cur.getString("name"));
			    TextView address = (TextView) rowView.findViewById(R.id.itemDesc);
			    address.setText(cur.getString("desc"));
			    TextView address1 = (TextView) rowView.findViewById(R.id.itemPrice);
			    // The price string is shown as given after a dollar sign, so "4.50" becomes
			    // "$4.50"; no number formatting is applied.
			    address1.setText("$"+cur.getString("price"));
			    String img = cur.getString("imgURL");
			    ImageView pic = (ImageView) rowView.findViewById(R.id.itemImage);
			    // getString throws rather than returning null when "imgURL" is absent, so only an
			    // empty string reaches the else branch and hides the picture.
			    if (img != null && !img.isEmpty()) {
				    pic.setVisibility(View.VISIBLE);
				    ImageViewManager.populateImage(pic, img);
			    } else {
			    	pic.setVisibility(View.GONE);
			    }
	    	} else {
	    		rowView = inflater.inflate(R.layout.location_row, parent, false);
			    TextView name = (TextView) rowView.findViewById(R.id.locationName);
			    name.setText(cur.getString("name"));
			    TextView address = (TextView) rowView.findViewById(R.id.locationAddress1);
			    // The address lines are cleared because this shared location layout has no address
			    // to show for non-item entries.
			    address.setText("");
			    TextView address1 = (TextView) rowView.findViewById(R.id.locationAddress2);
			    address1.setText("");
			    String img = cur.getString("imgURL");
			    ImageView pic = (ImageView) rowView.findViewById(R.id.locationImage);
			    if (img != null && !img.isEmpty()) {
				    pic.setVisibility(View.VISIBLE);
				    ImageViewManager.populateImage(pic, img);
			    } else {
			    	pic.setVisibility(View.GONE);
			    }
	    	}
	    } catch (JSONException e) {
	    	Log.e("klickorder","problem making row",e);
	    }

	    

	    return rowView;
	  }
	}
