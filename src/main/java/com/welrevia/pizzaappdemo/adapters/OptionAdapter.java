/*
 * Drives an item-customisation list: two fixed rows for special requests and quantity, followed by
 * the item's option groups flattened so each group header is followed by its options. The
 * constructor builds that flat list, links each option to its header through "parInd" and marks
 * preselected options with a "selected" key, which getView then renders. Requests and quantity are
 * edited through dialogs and held in public fields, and every rebuild of the two fixed rows reads
 * them back.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionAdapter extends ArrayAdapter<JSONArray> {

	  private final Context context;
	  /**
	   * Flat list of group headers and options; a row position minus 2 indexes into it.
	   */
	  public JSONArray values;
	  public int quantity;
	  public String requests;
	  /**
	   * Objects carrying the "itemID" values to mark as selected; may be null.
	   */
	  public JSONArray preselected;

	  public OptionAdapter(Context context, JSONArray values, JSONArray presel) {
	    super(context, R.layout.location_row);
	    this.context = context;
	    this.values = new JSONArray();
	    quantity = 1;
	    requests = "";
	    preselected = presel;
	    int[] preselarr = null;
	    
	    if (preselected != null) {
	    	try {
		    	// If any entry lacks an "itemID", the whole list is dropped and no option's
		    	// selection is changed.
		    	preselarr = new int[preselected.length()];
		    	for (int xc = 0; xc < preselected.length(); xc++) {
		    		preselarr[xc] = preselected.getJSONObject(xc).getInt("itemID");
		    	}
	    	} catch (JSONException e) {
	    		Log.e("KlickOrder","Problem populating preselected options",e);
	    		preselarr = null;
	    	}
	    }
	    
	    int parX = 0;
	    try {
	    	//Each group header is followed by its options; parInd holds the header's index
	    	int parXAdd = 0;
	    	// The option objects added here are the same instances held in the passed-in array, so
	    	// the "parInd" and "selected" keys written below show up there as well. parX tracks
	    	// each header's flat index: for a group with 2 options followed by a group with 1, the
	    	// first header lands at 0, its options get parInd 0, parXAdd climbs to 3, and the
	    	// second header lands at 3.
	    	for (int x = 0; x < values.length(); x++) {
	    		JSONObject cur = values.getJSONObject(x);
	    		this.values.put(cur);
	    		JSONArray opts = cur.getJSONArray("options");
	    		parX += parXAdd;
	    		parXAdd = 1;
	    		for (int y = 0; y < opts.length(); y++) {
	    			this.values.put(opts.get(y));
	    			opts.getJSONObject(y).put("parInd", parX);
	    			parXAdd++;
	    			if (preselarr != null) {
	    				// Any earlier mark is cleared first, so only options whose itemID is in
	    				// the preselected list end up marked. Without a preselected list, existing
	    				// marks are left as they are.
	    				if (opts.getJSONObject(y).has("selected")) {
	    					opts.getJSONObject(y).remove("selected");
	    				}
		    			int itemID = opts.getJSONObject(y).getInt("itemID");
		    			for (int xy = 0; xy < preselarr.length; xy++) {
		    				if (itemID == preselarr[xy]) {
		    					opts.getJSONObject(y).put("selected", "selected");
		    				}
		    			}
	    			}
	    		}
	    		
	    	}
	    }
	    catch (JSONException e) {
	    	// A failure leaves only the groups added so far in the list.
	    	Log.e("klickorder","Problem loading the options in the adapter!",e);
	    }
	  }

	  @Override
	  public int getCount() {
		  // The two extra rows are the requests row at position 0 and the quantity row at position
		  // 1.
		  if (values == null)
			  return 2;
		  else
			  return values.length()+2;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("klickorder","Making option cell for "+position);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = null;
	    
	    if (position == 0) {
	    	//Special Requests
	    	rowView = inflater.inflate(R.layout.requests_cell, parent, false);
			// The button shows the current text and opens a dialog to edit it. "Done" stores the
			// text and updates this button, while dismissing the dialog keeps the old value.
			final Button e = (Button)rowView.findViewById(R.id.requestsText);
			e.setText(requests);
			e.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					final EditText in = new EditText(context);
					in.setText(requests);
					new AlertDialog.Builder(context)
					    .setTitle("Special Instructions")
					    .setMessage("Enter any special requests for this item here:")
					    .setView(in)
					    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	requests = in.getText().toString();
					        	e.setText(requests);
					        }
					    })
					    .show();
				}
			});
	    } else if (position == 1) {
    		rowView = inflater.inflate(R.layout.quantity_row, parent, false);
			final Button b = (Button)rowView.findViewById(R.id.quantityButton);
			b.setText(""+quantity);
			b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					// The picker limits the quantity to 1 through 100 and starts at the current
					// value.
					final NumberPicker input = new NumberPicker(context);
					input.setMinValue(1);
					input.setMaxValue(100);
					input.setValue(quantity);
					new AlertDialog.Builder(context)
					    .setTitle("Quantity")
					    .setMessage("Please enter your quantity")
					    .setView(input)
					    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	quantity = input.getValue();
					        	b.setText(""+quantity);
					        }
					    })
					    .show();
				}
			});
	    } else {
			try {
		    	JSONObject cur = values.getJSONObject(position-2);
		    	Log.i("klickorder","Cur is "+cur);
		    	if (cur.getString("type").equals("OPTGRP") || cur.getString("type").equals("ABCOPTGRP")) {
		    		rowView = inflater.inflate(R.layout.section_header, parent, false);
				    TextView title = (TextView)rowView.findViewById(R.id.headerText);
				    title.setText(cur.getString("title"));
		    	} else {
		    		rowView = inflater.inflate(R.layout.option_row, parent, false);
				    TextView name = (TextView) rowView.findViewById(R.id.optionName);
				    name.setText(cur.getString("name"));
				    TextView price = (TextView) rowView.findViewById(R.id.optionPrice);
				    price.setText("$"+cur.getString("price"));
				    // Only the exact string "0.00" is hidden, and INVISIBLE keeps its space in the
				    // row; "0" or "0.0" would still be shown.
				    if (cur.getString("price").equals("0.00"))
				    	price.setVisibility(View.INVISIBLE);
				    ImageView pic = (ImageView) rowView.findViewById(R.id.optionImage);
			    	pic.setVisibility(View.GONE);
				    // Only options carrying a "selected" key have the check mark made visible.
				    if (cur.has("selected")) {
				    	ImageView check = (ImageView)rowView.findViewById(R.id.optionCheck);
				    	check.setVisibility(View.VISIBLE);
				    }
			    }
		    } catch (JSONException e) {
		    	// Leaves rowView null if the failure came before inflating, or a partly filled row
		    	// otherwise.
		    	Log.e("klickorder","problem making option row",e);
		    }

	    }
	    

	    return rowView;
	  }
	}
