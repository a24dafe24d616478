/*
 * Lists the user's favorite restaurants from AppDelegate.favs and switches the shared order to the
 * one tapped. Tapping a row puts its custName into both the configuration manager override and
 * AppDelegate.order, clears AppDelegate.menuResponse, then opens PortalRRInfoActivity. The action
 * bar back button closes the screen.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.welrevia.pizzaappdemo.adapters.CustomerAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteRestaurantsActivity extends ListActivity{

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBarUtil.setTitle(this, "Favorite Restaurants");
        ActionBarUtil.displayBackButton(this);
        
        // The two empty lists and false are passed as given. isFavsScreen is set on the adapter
        // before it is attached at the end of onCreate.
        CustomerAdapter ca = new CustomerAdapter(this, AppDelegate.favs, new ArrayList<>(), new ArrayList<>(), false);
        ca.isFavsScreen = true;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i("klickorder","choose a fav..");
				// The tapped position is read as an index into AppDelegate.favs, the same list the
				// adapter was built over.
				JSONObject cur = AppDelegate.favs.get(position);
                try {
                	AppDelegate.configurationManager.setCustNameOveride(cur.getString("custName"));
                	AppDelegate.order.put("custName", cur.getString("custName"));
                	// The stored menu response is cleared together with the restaurant switch, so
                	// no response from before the switch stays in AppDelegate.
                	AppDelegate.menuResponse = null;
					
                } catch (JSONException e) {
                    Log.e("klickorder", "Problem setting up pickup order!");
                }
				Intent intent = new Intent(FavoriteRestaurantsActivity.this, PortalRRInfoActivity.class);
				startActivity(intent);
				 
			}
			 
		});

        getListView().setAdapter(ca);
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
	
}
