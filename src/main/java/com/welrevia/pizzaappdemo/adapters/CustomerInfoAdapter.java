/*
 * Builds the single detail row of a location screen from a JSON array whose first element holds a
 * "title" and an "info" list of typed entries. getView reads display flags, loyalty points and
 * photos from the hosting PortalRRInfoActivity and picks the store or non-store layout. It then
 * walks the entries, fills whichever views each "type" targets, and can relabel the activity's
 * begin-order button. The address and dial number it finds are kept in public fields. A
 * JSONException stops the walk and leaves the row partly filled.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.activities.PhotoGalleryActivity;
import com.welrevia.pizzaappdemo.activities.PortalRRInfoActivity;
import com.welrevia.pizzaappdemo.util.ImageViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoAdapter extends ArrayAdapter<JSONArray> {

	  Context context;
	  JSONArray values;
	  /**
	   * Image URL loaded into the location image when an "addrPic" entry is seen.
	   */
	  String imgURL;
	  /**
	   * Dial number from the "PHONE" entry; stays empty until getView has processed such an entry.
	   */
	  public String phone;
	  /**
	   * Address built from the "addrPic" entry's two lines joined by a space; null until getView
	   * has seen that entry.
	   */
	  public String addr;
	  
	  public CustomerInfoAdapter(Context c, JSONArray data, String img) {
	    super(c, R.layout.portal_rrinfo_row);
	    context = c;
	    values = data;
	    imgURL = img;
	    phone = "";
	  }
	  
	  @Override
	  public int getCount() {
		  // At most one row is shown, built from element 0, however many elements the array holds;
		  // a null or empty array shows no rows.
		  if (values != null && values.length() > 0)
			  return 1;
		  else
			  return 0;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("klickorder","Making cell for "+position);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The context must be a PortalRRInfoActivity, or these casts throw. The flags are read on
	    // every call, so each rebuild uses the activity's current values.
	    boolean isStore = ((PortalRRInfoActivity)context).isStore;
	    boolean hasLoyalty = ((PortalRRInfoActivity)context).hasLoyalty;
	    int loyaltyPoints = ((PortalRRInfoActivity)context).loyaltyPoints;
	    final JSONArray photos = ((PortalRRInfoActivity)context).photos;
	    View rowView = null;
	    if (isStore)
	    	rowView = inflater.inflate(R.layout.portal_rrinfo_row_store, parent, false);
	    else
	    	rowView = inflater.inflate(R.layout.portal_rrinfo_row, parent, false);
	    if (isStore) {
	    	// The order button lives in the activity's own layout, not in the row, so it is looked
	    	// up through the activity.
	    	Button but = (Button)((PortalRRInfoActivity)context).findViewById(R.id.beginOrderButton);
	    	but.setText("View Items or Begin Order");
	    }
	    
		if (!isStore) {
			// Without photos the gallery button is hidden; with them, the array is handed to the
			// gallery screen as a string extra.
			if (photos == null) {
				Button but = (Button)rowView.findViewById(R.id.photos_button);
				but.setVisibility(View.GONE);
			} else {
				Button but = (Button)rowView.findViewById(R.id.photos_button);
				but.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(context,PhotoGalleryActivity.class);
						i.putExtra("photos", photos.toString());
						context.startActivity(i);
					}

				});
			}
		}

	    try {
	    	JSONArray cur = values.getJSONObject(position).getJSONArray("info");
		    TextView title = (TextView)rowView.findViewById(R.id.location_name_row);
		    title.setText(values.getJSONObject(position).optString("title"));
		    
		    LinearLayout loyal = (LinearLayout)rowView.findViewById(R.id.loyaltyPointsStars);
		    if (hasLoyalty) {
			    for (int x = 0; x < loyal.getChildCount(); x++) {
			    	View curL = loyal.getChildAt(x);
			    	// Each star's tag holds its zero-based index, and a star is checked when its
			    	// index is below the point count, so 3 points checks the stars tagged 0, 1 and
			    	// 2.
			    	if (Integer.parseInt((String)curL.getTag()) < loyaltyPoints) {
			    		((ImageView)curL).setImageResource(R.drawable.loyalty_checked);
			    	}
			    }
		    } else {
		    	loyal.setVisibility(View.GONE);
		    	rowView.findViewById(R.id.loyaltyPointsLabel).setVisibility(View.GONE);
		    }

	    	// Each entry's "type" decides what it fills, and entries of other types are skipped. A
	    	// missing "type" throws and ends the loop.
	    	for (int x = 0; x < cur.length(); x++) {
	    		JSONObject curD = cur.getJSONObject(x);
	    		if (curD.getString("type").equals("addrPic")) {
	    			ImageViewManager.populateImage((ImageView)rowView.findViewById(R.id.location_image), imgURL);
	    			if (!isStore) {
	    				TextView addrA = (TextView)rowView.findViewById(R.id.location_addr_1);
	    				addrA.setText(curD.optString("oneLine"));
	    				TextView addrB = (TextView)rowView.findViewById(R.id.location_addr_2);
	    				addrB.setText(curD.optString("twoLine"));
	  	    		}
	    			// Set for stores too, even though their layout skips the two address lines.
	    			addr = curD.optString("oneLine")+" "+curD.optString("twoLine");
	    		} else if (curD.getString("type").equals("PHONE")) {
	    			Button phoneBut = (Button)rowView.findViewById(R.id.location_phone);
	    			phoneBut.setText(curD.optString("phone"));
	    			// The local copy is final so the click listener can capture it. It shadows the
	    			// field, so the field is assigned through this.phone below. The button shows
	    			// the "phone" text but dials "phoneNo".
	    			final String phone = curD.optString("phoneNo");
	    			phoneBut.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
						      Intent i = new Intent(Intent.ACTION_DIAL);
						      i.setData(Uri.parse("tel:"+phone));
						      context.startActivity(i);
						}

					});
	    			this.phone = phone;
	    		} else if (curD.getString("type").equals("deliveryFee")) {
	    			TextView cfee = (TextView)rowView.findViewById(R.id.location_delivery_fee);
	    			cfee.setText(curD.optString("oneLine"));
	    			TextView ctime = (TextView)rowView.findViewById(R.id.location_delivery_time);
	    			// Without third-party delivery there is no "thirdPartyDTime", and the time stays
	    			// empty.
	    			ctime.setText(curD.optString("thirdPartyDTime"));
	    		} else if (curD.getString("type").equals("minumOrder")) {
	    			Log.d("Klickorder","Found min order");
	    			TextView mord = (TextView)rowView.findViewById(R.id.location_minimum_order);
	    			mord.setText(curD.optString("oneLine"));
	    		} else if (curD.getString("type").equals("pickupHours")) {
	    			Log.d("klickorder","Got the hours");
		    		LinearLayout l = (LinearLayout)rowView.findViewById(R.id.hoursLayout);
		    		// Each child of the hours layout is a TextView tagged 0 to 6 for Sunday to
		    		// Saturday, and the tag also builds the keys: tag 2 reads "2Open" and "2Close"
		    		// and shows "Tue: <open> - <close>". A missing key throws and ends the whole
		    		// entry loop.
		    		for (int t = 0; t < l.getChildCount(); t++) {
		    			Log.d("klickorder","Found a child");
		    			TextView curVT = (TextView)l.getChildAt(t);
		    			if (curVT != null) {
			    			Log.d("klickorder","Found a text view");
			    			int cTag = Integer.parseInt((String)curVT.getTag());
			    			String pref = "";
			    			switch (cTag) {
			    			case 0:
			    				pref = "Sun: ";
			    				break;
			    			case 1:
			    				pref = "Mon: ";
			    				break;
			    			case 2:
			    				pref = "Tue: ";
			    				break;
			    			case 3:
			    				pref = "Wed: ";
			    				break;
			    			case 4:
			    				pref = "Thu: ";
			    				break;
			    			case 5:
			    				pref = "Fri: ";
			    				break;
			    			case 6:
			    				pref = "Sat: ";
			    				break;
			    			}
			    			curVT.setText(pref+curD.getString(""+cTag+"Open") +" - "+curD.getString(""+cTag+"Close"));
		    			}
		    		}
	    		} else if (curD.getString("type").equals("deliveryHours")) {
		    		// delivery hours are not displayed
	    		} else if (!isStore && curD.getString("type").equals("MAP")) {
	    			// Only non-store layouts take this branch. getMap can return null while the
	    			// map is not ready, and then nothing is drawn.
	    			Fragment f = ((PortalRRInfoActivity)context).getFragmentManager().findFragmentById(R.id.locationMap);
	    			GoogleMap map = ((MapFragment)f).getMap();
	    			if (map != null) {
	    				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    				map.setMyLocationEnabled(true);
	    				MarkerOptions marker = new MarkerOptions();
	    				marker.position(new LatLng(curD.getDouble("latitude"), curD.getDouble("longitude")));
	    				marker.draggable(false);
	    				marker.title(curD.getString("title"));
	    				marker.visible(true);
	    				map.addMarker(marker);
	    				LatLng point = marker.getPosition();
	    				// Centres the camera on the marker at zoom level 15.
	    				map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
	    			}
	    		} else if (curD.getString("type").equals("curOpenStatus")) {
	    			TextView pickupOpen = (TextView)rowView.findViewById(R.id.location_pickup_open);
	    			pickupOpen.setText((curD.optBoolean("pickupOpen")?"Open for Pickup":"Pickup Closed"));
	    			TextView deliOpen = (TextView)rowView.findViewById(R.id.location_delivery_open);
	    			deliOpen.setText((curD.optBoolean("deliveryOpen")?"Open for Delivery":"Delivery Closed"));
	    			// When neither pickup nor delivery is open, the begin-order button is
	    			// relabeled to offer browsing only; otherwise its label is left as it is.
	    			if (!curD.optBoolean("pickupOpen") && !curD.optBoolean("deliveryOpen")) {
		    			if (isStore) {
		    				final Button orderBtn = (Button)((PortalRRInfoActivity)context).findViewById(R.id.beginOrderButton);
		    				orderBtn.setText("View Items");
		    			} else {
		    				final Button orderBtn = (Button)((PortalRRInfoActivity)context).findViewById(R.id.beginOrderButton);
		    				orderBtn.setText("View Menu");	    				
		    			}
	    			}
	    		}
	    	}
	    } catch (JSONException e) {
	    	// The error is only logged; the row is still returned with whatever was filled before
	    	// the failure.
	    	Log.e("klickorder","problem making row",e);
	    }

	    return rowView;
	  }
	}
