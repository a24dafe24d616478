/*
 * Builds a restaurant list from three lists of JSON objects: in-network customers, out-of-network
 * ones offered as phone orders only, and foursquare results. Each section is preceded by a header,
 * with an optional favourites row at the very top. getCount and getView both derive row positions
 * from the three list sizes plus showFavs and isFavsScreen, so a layout change in one must be made
 * in the other. On the favourites screen only the in-network list is counted. Every entry row
 * shows name, description, distance, star rating and price tier; customer rows add fees, delivery
 * time, loyalty points and a status overlay.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.util.ImageViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAdapter extends ArrayAdapter<List<JSONObject>> {
	Context context;
    public List<JSONObject> values;
    public boolean showFavs;
    /**
     * Set false by the constructor; when true, getCount counts only values and the leading section
     * header is not skipped over.
     */
    public boolean isFavsScreen;
    public List<JSONObject> outOfNetwork;
    public List<JSONObject> foursquare;
    
	public CustomerAdapter(Context context, List<JSONObject> data, List<JSONObject> outOfNetwork, List<JSONObject> fsResults, boolean showFavs) {
        super(context, R.layout.location_row);
        this.context = context;
        values = data;
        this.showFavs = showFavs;
        isFavsScreen = false;
        this.outOfNetwork = outOfNetwork;
        this.foursquare = fsResults;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (values == null)
		{
			count = 0;
		}
		else
		{
			// outOfNetwork and foursquare are dereferenced here, so they must be non-null whenever
			// isFavsScreen is false. With 2 customers, 1 out-of-network and 2 foursquare entries
			// and showFavs false, the count is 2 + 1 + 3 + 0 + 2 = 8: three headers plus five
			// entries.
			if (!isFavsScreen)
				count = values.size() + outOfNetwork.size() + 3 + (showFavs ? 1 : 0) + foursquare.size();
			else
				count = values.size();
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// making cell for object
		Log.i("klickorder", "Making cell for " + position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = null;
		if (showFavs && position == 0)
		{
			row = inflater.inflate(R.layout.favs_row, parent, false);
		}
		else 
		{
			// The "Online Orders" header sits at position 0, or at position 1 when the favourites
			// row takes position 0.
			if ((!isFavsScreen && position == 0) || (showFavs && position == 1))
			{
				row = inflater.inflate(R.layout.section_header, parent, false);
				TextView text = (TextView) row.findViewById(R.id.headerText);
				text.setText("Online Orders");
			}
			else 
			{
				// After both shifts, position indexes into values. Continuing the example, list
				// position 1 becomes 0 and position 3 becomes 2, which equals values.size() and
				// selects the phone-orders header.
				if (!isFavsScreen) {position--;}
				if (showFavs) {position--;}
				if (position == values.size())
				{
					row = inflater.inflate(R.layout.section_header, parent, false);
					TextView text = (TextView) row.findViewById(R.id.headerText);
					text.setText("Phone Orders Only (" + outOfNetwork.size() + " available)");
					if (outOfNetwork.size() == 0)
					{
						// Don't show this header if there are no out of network customers to show.
						row = new View(context);
					}
				}
				else if (position < values.size() + 1 + outOfNetwork.size())
				{	
					// customer row
					row = inflater.inflate(R.layout.customer_row, parent, false);
					
					try {
						// Adjusted positions below values.size() read values directly; the rest
						// read outOfNetwork after one header slot. Position 3 in the example reads
						// outOfNetwork[3 - 2 - 1] = outOfNetwork[0]. The branch test reads
						// outOfNetwork.size(), so that list must be non-null even on the
						// favourites screen.
						JSONObject cur = position < values.size() ? values.get(position) : outOfNetwork.get(position - values.size() - 1);
						Log.i("klickorder", "Cur is " + cur);
						TextView name = (TextView) row.findViewById(R.id.customerName);
						name.setText(cur.getString("name"));
						TextView address = (TextView) row.findViewById(R.id.customerDescription);
						address.setText(cur.getString("desc"));
						TextView minOrder = (TextView) row.findViewById(R.id.customerMin);
						minOrder.setText("Min: " + cur.getString("minOrder"));
						TextView delFee = (TextView) row.findViewById(R.id.customerDeliveryFee);
						delFee.setText("Delivery Fee: " + cur.getString("deliveryFee"));
						TextView dist = (TextView) row.findViewById(R.id.customerDist);
						dist.setText("Dist: " + cur.getString("distance") + " mi");
						TextView dtime = (TextView) row.findViewById(R.id.customerDeliveryTime);
						// Delivery time is shown only when the flag is present and true; otherwise
						// the view is removed from the layout.
						if (cur.has("thirdPartyDelivery") && cur.getBoolean("thirdPartyDelivery"))
						{
							dtime.setVisibility(View.VISIBLE);
							dtime.setText("Delivery Time: " + cur.getString("thirdPartyDTime"));
						}
						else 
						{
							dtime.setVisibility(View.GONE);
						}
						// Only the presence of hasLoyalty is checked, not its value; without it
						// both the points text and its icon are hidden.
						if (cur.has("hasLoyalty"))
						{
							TextView loyalPoints = (TextView) row.findViewById(R.id.loyaltyPointValue);
							loyalPoints.setText(cur.getString("loyaltyPoints") + " of 10");
						}
						else
						{
							row.findViewById(R.id.loyaltyPointValue).setVisibility(View.GONE);
							row.findViewById(R.id.loyaltyPointIcon).setVisibility(View.GONE);
						}
						ImageView pic = (ImageView) row.findViewById(R.id.customerImage);
						ImageViewManager.populateImage(pic, cur.getString("imgURL"), cur.getString("custName"));
						ImageView overlay = (ImageView) row.findViewById(R.id.customerOverlay);
						// Overlay precedence is closed, then catering, then phone-only for
						// out-of-network rows. These keys are tested for presence only, and an
						// open in-network row keeps the layout's own overlay.
						if (cur.has("closed"))
						{
							// closed right now
							overlay.setImageResource(R.drawable.closed_overlay);
						}
						else if (cur.has("cateringFlag"))
						{
							// catering only
							overlay.setImageResource(R.drawable.cater_overlay);
						}
						else if (position >= values.size())
						{
							// not on klickorder
							overlay.setImageResource(R.drawable.phone_overlay);
						}
						LinearLayout rating = (LinearLayout) row.findViewById(R.id.ratingStars);
						// The rating counts half-stars: a rating of 7 gives gold stars on tags 0
						// to 2, a half star on tag 3 and grey on the rest. The star tags must be
						// numeric strings.
						int ratingStars = cur.getInt("rating") / 2;
						int ratingHalf = cur.getInt("rating") % 2;
						for (int x=0; x<rating.getChildCount(); x++)
						{
							ImageView curRS = (ImageView) rating.getChildAt(x);
							if (curRS != null)
							{
								if (Integer.parseInt((String) curRS.getTag()) < ratingStars)
								{
									curRS.setImageResource(R.drawable.star_gold);
								}
								else if (ratingHalf != 0 && Integer.parseInt((String) curRS.getTag()) == ratingStars)
								{
									curRS.setImageResource(R.drawable.star_half);
								}
								else
								{
									curRS.setImageResource(R.drawable.star_grey);
								}
							}						
						}
						LinearLayout priceTier = (LinearLayout) row.findViewById(R.id.priceTierDollars);
						for (int x=0; x<priceTier.getChildCount(); x++)
						{
							ImageView curPS = (ImageView) priceTier.getChildAt(x);
							if (curPS != null)
							{
								// Dollar icons whose numeric tag is below priceTier turn green, so
								// priceTier 2 colours tags 0 and 1.
								if (Integer.parseInt((String) curPS.getTag()) < cur.getInt("priceTier"))
								{
									curPS.setImageResource(R.drawable.dollar_green);
								}
								else
								{
									curPS.setImageResource(R.drawable.dollar_black);
								}
							}						
						}
					} catch (JSONException e) {
						Log.e("klickorder", "problem making row", e);
					}
				}
				else if (position == values.size() + outOfNetwork.size() + 1)
				{
					// This header sits right after the last out-of-network row, at adjusted
					// position values.size() + outOfNetwork.size() + 1, which is 4 in the example.
					row = inflater.inflate(R.layout.section_header, parent, false);
					TextView text = (TextView) row.findViewById(R.id.headerText);
					text.setText("No Online Ordering");
					text.setBackgroundColor(Color.BLUE);
				}
				else
				{
					Log.d("KlickOrder", "Position is " + position); 
					// Remaining positions index foursquare after skipping both lists and their two
					// headers. Adjusted position 5 maps to foursquare[5 - (2 + 1 + 2)] =
					// foursquare[0].
					position = position - (values.size() + outOfNetwork.size() + 2);
					Log.d("KlickOrder", "Position is " + position);
					row = inflater.inflate(R.layout.customer_row_foursquare, parent, false);
					// This read is outside the try; List.get throws IndexOutOfBoundsException,
					// which the JSONException catch below does not cover.
					JSONObject cur = foursquare.get(position);
					Log.d("KlickOrder fs integ", "Cur is " + cur + " position is " + position);
					
					// A JSONException from any field here is ignored without logging, and the
					// returned row keeps whatever was filled in before it.
					try {
						TextView name = (TextView) row.findViewById(R.id.customerName);
						name.setText(cur.getString("name"));
						TextView address = (TextView) row.findViewById(R.id.customerDescription);
						address.setText(cur.getString("desc"));
						TextView dist = (TextView) row.findViewById(R.id.customerDist);
						dist.setText("Dist: " + cur.getString("distance") + " mi");
						LinearLayout rating = (LinearLayout) row.findViewById(R.id.ratingStars);
						int ratingStars = cur.getInt("rating") / 2;
						int ratingHalf = cur.getInt("rating") % 2;
						for (int x=0; x<rating.getChildCount(); x++)
						{
							ImageView curRS = (ImageView) rating.getChildAt(x);
							if (curRS != null)
							{
								if (Integer.parseInt((String) curRS.getTag()) < ratingStars)
								{
									curRS.setImageResource(R.drawable.star_gold);
								}
								else if (ratingHalf != 0 && Integer.parseInt((String) curRS.getTag()) == ratingStars)
								{
									curRS.setImageResource(R.drawable.star_half);
								}
								else
								{
									curRS.setImageResource(R.drawable.star_grey);
								}
							}						
						}
						LinearLayout priceTier = (LinearLayout) row.findViewById(R.id.priceTierDollars);
						for (int x=0; x<priceTier.getChildCount(); x++)
						{
							ImageView curPS = (ImageView) priceTier.getChildAt(x);
							if (curPS != null)
							{
								if (Integer.parseInt((String) curPS.getTag()) < cur.getInt("priceTier"))
								{
									curPS.setImageResource(R.drawable.dollar_green);
								}
								else
								{
									curPS.setImageResource(R.drawable.dollar_black);
								}
							}						
						}
						ImageView pic = (ImageView) row.findViewById(R.id.customerImage);
						// Foursquare rows pass their "foursquare" field where customer rows pass
						// "custName" as the second argument to populateImage.
						ImageViewManager.populateImage(pic, cur.getString("imgURL"), cur.getString("foursquare"));
					} catch (JSONException e)
					{
						
					}
					
				}
			}
		}
		return row;
	}
}
