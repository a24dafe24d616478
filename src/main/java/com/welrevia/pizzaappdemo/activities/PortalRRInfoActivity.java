/*
 * Shows one restaurant's details and starts an order from them. onCreate shows a loader and asks
 * the customer-info service for the restaurant. recieveWebserviceResponse reads the reply into the
 * network, catering, store and loyalty flags, the photos and a single pickup location ID, then
 * fills the list with a CustomerInfoAdapter. beginOrder uses those flags to set the order-mode
 * flags on AppDelegate and opens MenuActivity. When a returning activity reports result 1,
 * onActivityResult asks the delivery-location service about the entered address, and that reply
 * arrives through the same response method, which tells the two replies apart by responseType.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.CustomerInfoAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalRRInfoActivity extends ListActivity implements WebserviceDelegate {
    /**
     * Starts true and changes only when the customer-info reply has a Restaurant Info section;
     * false sends beginOrder down the phone-only path.
     */
    private boolean isInNetwork;
    private boolean isCatering;
    private String locAddr;

    public boolean hasLoyalty;
    public boolean isStore;
    public int loyaltyPoints;
    public JSONArray photos;

    /**
     * -1 means no section has carried a locationID yet, a positive value is the only location seen
     * so far, and -2 means at least two sections carried one; beginOrder stores whichever value it
     * holds as the pickup location.
     */
    private int soleLocID;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.portal_rrinfo_screen);
        setListAdapter(null);

        isInNetwork = true;
        isCatering = false;
        isStore = false;

        AppDelegate.nagMode = false;

        soleLocID = -1;

        ActionBarUtil.setTitle(this, AppDelegate.configurationManager.valueForAppProperty("custName"));
        ActionBarUtil.displayBackButton(this);

        // The loader stays up until recieveWebserviceResponse stops it or an error with code 24
        // arrives.
        LoadingUtil.startLoader(this);

        //Get the info for the resturant, and grab the logo from it
        new WebserviceCall( WebserviceCall.Service.CUSTOMER_INFO_SERVICE,
                this,
                AppDelegate.configurationManager.valueForAppProperty("custName"),
                AppDelegate.previousUser != null ? AppDelegate.previousUser : "",
                AppDelegate.order.optString("locationID")
        ).call();
        
    }

    /**
     * Chooses one of three ways into the menu: phone-only when out of network, view-only when the
     * order button reads View Menu, otherwise a pickup order. The first and third paths read the
     * CustomerInfoAdapter that is installed once the customer-info reply has been handled.
     */
    public void beginOrder(View view) {
    	// callMode is set on every path and is true only for an out-of-network restaurant.
    	AppDelegate.callMode = !isInNetwork;
    	Intent i;
    	
    	if (!isInNetwork) {
            AppDelegate.viewMode = false;
            AppDelegate.callNowPhone = ((CustomerInfoAdapter)getListAdapter()).phone;

            Toast.makeText(this, "KlickOrder can not offer discounts orders placed from Phone-Only restaurants", Toast.LENGTH_LONG).show();

            i = new Intent(this, MenuActivity.class);
            startActivity(i);

    	} else if (((Button)findViewById(R.id.beginOrderButton)).getText().equals("View Menu")){
    	    AppDelegate.viewMode = true;

            Toast.makeText(this, "This restaurant is closed.  You may not place an order from it at this time. You may still view the menu.", Toast.LENGTH_LONG).show();

            i = new Intent(this, MenuActivity.class);
    	    startActivity(i);

    	} else {
            AppDelegate.viewMode = false;

            //Set to pickup
            try {
                // soleLocID may still be -1 or -2 here when the reply had no location or several;
                // the value is stored unchanged.
                AppDelegate.order.put("tmp_pickupLoc", soleLocID);
                AppDelegate.order.put("tmp_pickupFrom", ((CustomerInfoAdapter)getListAdapter()).addr);
            } catch (JSONException e) {
                Log.e("klickorder", "Problem setting up pickup order", e);
            }

            i = new Intent(this, MenuActivity.class);
            startActivity(i);
    	}
    	
    }

    private void doPickup() {
        try {
            AppDelegate.order.put("pickupFrom", soleLocID);
            AppDelegate.order.put("pickupFromStr", ((CustomerInfoAdapter) getListAdapter()).addr);
            AppDelegate.order.put("orderType", "pickup");

            Intent i = new Intent(this, MenuActivity.class);
            startActivity(i);

        } catch (JSONException e) {
            Log.e("klickorder", "Problem setting up pickup order", e);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles both replies this screen requests. Loyalty points and photos are read from every
     * reply before it is known which service answered.
     */
    public void recieveWebserviceResponse(JSONObject response) {
        String imgURL = "";

        //Save loyalty info
        loyaltyPoints = response.optInt("loyaltyPoints");

        //Save photos
        photos = response.optJSONArray("photos");
        Log.d("KlickOrder", "Got photos: "+photos);

        // The reply is the delivery-location one when its responseType equals the value configured
        // under the DELIVERY_LOCATION_SERVICE name plus ResponseType. In that case the returned
        // location ID goes into the order and the menu opens without rebuilding the list.
        if (AppDelegate.configurationManager.valueForConnectionProperty(WebserviceCall.Service.DELIVERY_LOCATION_SERVICE.toString()+"ResponseType").equals(response.optString("responseType"))) {
            try {
                AppDelegate.order.put("locationID", response.getInt("locationID"));
                Intent i = new Intent(this, MenuActivity.class);
                startActivity(i);
            } catch (JSONException e) {
                Log.e("klickorder", "Problem putting/getting delivery locaitonID!" );
            }

        } else {

            JSONArray data = new JSONArray();

            try {
                // A missing info array throws here, so the list is built from whatever was
                // collected (nothing in that case), and the loader is still stopped below.
                JSONArray info = response.getJSONArray("info");
                for (int x = 0; x < info.length(); x++) {
                    JSONObject cur = info.getJSONObject(x);

                    // Only the section titled Restaurant Info sets the flags and logo, taken from
                    // its first inner entry, and that section is never added as a list row.
                    if (cur.optString("title").equals("Restaurant Info")) {
                        JSONObject curInfo = cur.getJSONArray("info").getJSONObject(0);
                        imgURL = curInfo.optString("imgURL");
                        // optBoolean yields false when the key is absent, so a Restaurant Info
                        // entry without inNetwork marks the restaurant out of network.
                        isInNetwork = curInfo.optBoolean("inNetwork");
                        isCatering = curInfo.optBoolean("cateringFlag");
                        isStore = curInfo.optBoolean("isStore");
                        hasLoyalty = curInfo.optBoolean("hasLoyalty");
                    } else {
                        //See if the individual store info has the locationID in it
                        if (soleLocID == -1 && cur.has("locationID")) {
                            soleLocID = cur.optInt("locationID");

                        } else if (soleLocID > 0 && cur.has("locationID")) {
                            //More than one location, so there is no sole location
                            soleLocID = -2;

                        }

                        Log.d("klickorder", "Sole loc id is " + soleLocID);

                        data.put(cur);
                    }
                }
            } catch (JSONException e) {
                Log.e("klickorder", "JSON Exception building info", e);
            }

            if (!isInNetwork) {
                ((Button)findViewById(R.id.beginOrderButton)).setText("View Menu");
            }
            // Rows are the sections other than Restaurant Info, in reply order. imgURL stays empty
            // when no Restaurant Info section came.
            setListAdapter(new CustomerInfoAdapter(this, data, imgURL ));
        }

        LoadingUtil.stopLoader();
    }

    /**
     * Error code 24 gets its own dialog, whose View Menu button opens MenuActivity in view mode.
     * All other codes go to ErrorHelper.
     */
    public void recieveWebserviceError(JSONObject error) {

    	//Handle the error
        if (error.optInt("errorCode") == 24) {
            LoadingUtil.stopLoader();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(error.optString("errorTitle"))
                    .setMessage(error.optString("errorMessage"))
                    .setPositiveButton("View Menu", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppDelegate.viewMode = true;
                            Intent i = new Intent(PortalRRInfoActivity.this, MenuActivity.class);
                            PortalRRInfoActivity.this.startActivity(i);
                        }
                    })
                    .setNegativeButton("Dismiss", null).show();
        } else {
            ErrorHelper.showError(this, error);
        }
    }

    public void recieveWebserviceVersionMismatch(JSONObject mismatch) {
    	//Don't care.
    }

    /**
     * Result code 1 means a delivery address is now in the order, the same code
     * PreviousAddressActivity returns when started with finishOnSelection. Any other result marks
     * the order type to be decided later.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == 1) {
    		
    		//Check if this is good to go
    		LoadingUtil.startLoader(this, "Checking delivery address..");
    		
    		String addr = AppDelegate.order.optString("deliverTo");
    		if (addr == null) addr = "";
    		// Spaces and newlines become plus signs before the address is sent as the request
    		// body; for example "12 Main St\nSpringfield" becomes "12+Main+St+Springfield".
    		addr = addr.replace(" ", "+").replace("\n", "+"); 
    		
    		// The reply comes back to recieveWebserviceResponse, which recognises it by its
    		// responseType.
    		new WebserviceCall(WebserviceCall.Service.DELIVERY_LOCATION_SERVICE,
    				this,
    				AppDelegate.configurationManager.valueForAppProperty("custName"),
    				AppDelegate.order.optString("zipCode"),
    				AppDelegate.order.optString("locationID"),
                    AppDelegate.order.optString("lat"),
                    AppDelegate.order.optString("lon")
    		).setBody(addr).call();
    	} else {
            try {
                // A JSONException from put is ignored, leaving orderType as it was.
                AppDelegate.order.put("orderType", "decidedLater");
            } catch (JSONException e) {}
        }
    }
}
