/*
 * Fetches the pickup locations for the configured customer, lists them, and turns a tap into a
 * pickup order. onCreate shows the loader and starts the location service call with this activity
 * as delegate. recieveWebserviceResponse keeps the response in locations, fills the list from its
 * "locations" array and stops the loader. A tap copies the chosen location's ID and two address
 * lines into the shared AppDelegate.order, marks it as a pickup, and opens MenuActivity.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.adapters.PickupLocationAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLocationActivity extends ListActivity implements WebserviceDelegate{

	/**
	 * Latest location service response. The item click listener reads the tapped row from it by
	 * position, so rows map one-to-one onto its "locations" array.
	 */
	private JSONObject locations;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoadingUtil.startLoader(this);

        WebserviceCall locationService = new WebserviceCall(WebserviceCall.Service.LOCATION_SERVICE, this, AppDelegate.configurationManager.valueForAppProperty("custName"));
        locationService.call();
        
    	// The list has no adapter until a response supplies one.
    	setListAdapter(null);

        ActionBarUtil.setTitle(this, "Choose a Location");
        ActionBarUtil.displayBackButton(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void recieveWebserviceVersionMismatch(JSONObject response) {


	}

	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		Log.i("klickorder", "Got response, setting up adapter");
		locations = response;
		try {
			PickupLocationAdapter adapter = new PickupLocationAdapter(this, response.getJSONArray("locations"));
			setListAdapter(adapter);
			getListView().invalidateViews();
		} catch (JSONException e) {
			Log.e("klickorder", "Problem setting up adapter!", e);
		}

		// The listener is attached here, not in onCreate, because it reads locations, which is set
		// only when a response arrives.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i("klickorder","chose a location..");
                try {
                    AppDelegate.order.put("pickupFrom", locations.getJSONArray("locations").getJSONObject(position).getInt("locationID"));
                    JSONObject sel = locations.getJSONArray("locations").getJSONObject(position);
                    // Stored as display text. For example, addr_1 "12 Main St" and addr_2
                    // "Springfield" become "12 Main St\nSpringfield".
                    AppDelegate.order.put("pickupFromStr", sel.getString("addr_1") + "\n" + sel.getString("addr_2"));
                    // FinalScreenActivity checks for this "pickup" value to choose between pickup
                    // and delivery wording.
                    AppDelegate.order.put("orderType", "pickup");
                } catch (JSONException e) {
                    Log.e("klickorder", "Problem setting up pickup order!");
                }
				Intent intent = new Intent(ChooseLocationActivity.this, MenuActivity.class);
				startActivity(intent);
				 
			}
			 
		});

		LoadingUtil.stopLoader();

		Log.i("klickorder", "Done");
	}
	
	@Override
	public void recieveWebserviceError(JSONObject response) {
		ErrorHelper.showError(this, response);
	}
}
