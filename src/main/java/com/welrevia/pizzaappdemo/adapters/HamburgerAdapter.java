/*
 * Supplies a fixed seven-entry navigation menu whose rows each pair an icon with a title, both
 * chosen by position alone.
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

public class HamburgerAdapter extends ArrayAdapter<String> {

	  Context context;
	  
	  public HamburgerAdapter(Context c, String data) {
	    super(c, R.layout.location_row);
	    context = c;
	  }

	  @Override
	  public int getCount() {
		  // Must match the cases in getView, where positions 0 to 6 each have a title and icon;
		  // adding an entry means changing both places.
		  return 7;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("klickorder","Making cell for "+position);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.hamburger_row, parent, false);
	    String title = "";
	    int image = -1;
	    
	    // A new row is inflated on every call, and the position alone picks the label and
	    // drawable. The order of the cases is the order shown in the menu.
	    switch (position) {
	    case 0:
	    	title = "Order Food";
	    	image = R.drawable.icon_hamburger_squared;
	    	break;
	    case 1:
	    	title = "Profile";
	    	image = R.drawable.icon_person_squared;
	    	break;
	    case 2:
	    	title = "Payment";
	    	image = R.drawable.icon_card_squared;
	    	break;
	    case 3:
	    	title = "Promotions";
	    	image = R.drawable.icon_arrow_square;
	    	break;
	    case 4:
	    	title = "Share";
	    	image = R.drawable.icon_share_square;
	    	break;
	    case 5:
	    	title = "Support";
	    	image = R.drawable.icon_question_squared;
	    	break;
	    case 6:
	    	title = "About";
	    	image = R.drawable.icon_info_squared;
	    	break;
	    }

	    TextView name = (TextView) rowView.findViewById(R.id.hamTitle);
	    name.setText(title);
	    ImageView icon = (ImageView)rowView.findViewById(R.id.hamIcon);
	    icon.setImageResource(image);

	    return rowView;
	  }
	}
