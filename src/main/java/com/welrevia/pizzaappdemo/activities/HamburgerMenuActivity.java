/*
 * Hosts the app's main drawer-navigation shell. onCreate initializes AppDelegate, hands a
 * GoogleCloudMessaging instance to the application, and builds the fixed list of hamburger
 * fragments. It calls init on each fragment, shows the first in mainContent, then wires the
 * drawer, its list, and a custom action bar whose hamburger button opens the drawer. Tapping a
 * drawer row swaps in the fragment at that position and calls its update, while back always
 * returns to the first fragment. onResume sends the user to AppInitializationActivity in a fresh
 * task whenever AppDelegate.categories is null.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welrevia.klickorder.hamburger.AboutFragment;
import com.welrevia.klickorder.hamburger.HamburgerFragment;
import com.welrevia.klickorder.hamburger.PaymentFragment;
import com.welrevia.klickorder.hamburger.ProfileFragment;
import com.welrevia.klickorder.hamburger.PromotionsFragment;
import com.welrevia.klickorder.hamburger.ShareFragment;
import com.welrevia.klickorder.hamburger.SupportFragment;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.HamburgerAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;

import java.util.ArrayList;

public class HamburgerMenuActivity extends Activity implements AdapterView.OnItemClickListener{

	DrawerLayout hamburger;
	ListView hamburgerList;
	ActionBarDrawerToggle toggleButton;
	
	/**
	 * Drawer pages in row order. Drawer row positions index straight into this list, and index 0
	 * is the page shown at start and on back.
	 */
	ArrayList<HamburgerFragment> frags;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        // No saved fragments are restored: they are built and given this activity below.
        super.onCreate(null);
        setContentView(R.layout.portal_hamburger_layout);
        
        // Force the app delegate to instantiate
        AppDelegate app = (AppDelegate)getApplication();
        AppDelegate.init();
        
        // Logs true when the Play services check returns 0, its success code.
        Log.d("KlickOrder Push", "" + (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0));
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        app.getRegId(gcm, this);
    	    	
    	frags = new ArrayList<HamburgerFragment>();
    	frags.add(new PortalFirstScreenActivity());
    	frags.add(new ProfileFragment());
    	frags.add(new PaymentFragment());
    	frags.add(new PromotionsFragment());
    	frags.add(new ShareFragment());
    	frags.add(new SupportFragment());
    	frags.add(new AboutFragment());
    	Log.d("KlickOrder", "This is " + this);
    	// init(this) runs on every fragment before the first one is committed below.
    	for(HamburgerFragment frag:frags){
    		frag.init(this);
    	}
    	getFragmentManager().beginTransaction().replace(R.id.mainContent, frags.get(0)).commit();
        
        hamburger = (DrawerLayout)findViewById(R.id.hamburgerMenu);
        // While locked closed, the drawer cannot be opened by swiping; it is opened through
        // showDrawer from the action bar button.
        hamburger.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        hamburgerList = (ListView)findViewById(R.id.hamburger_menu);
        hamburgerList.setAdapter(new HamburgerAdapter(this, null));
        hamburgerList.setOnItemClickListener(this);
        // Both drawer description strings use app_name, and onDrawerClosed is left empty.
        toggleButton = new ActionBarDrawerToggle(this, hamburger, R.drawable.ic_drawer, R.string.app_name, R.string.app_name){
        	@Override public void onDrawerClosed(View view) {}

            /** Called when a drawer has settled in a completely open state. */
            @Override public void onDrawerOpened(View drawerView) {
                // Hide the keyboard when the drawer is opened
                InputMethodManager imm =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }
        };
        hamburger.setDrawerListener(toggleButton);
        
        final HamburgerMenuActivity activity = this;

        
        // Allow the action bar home button to trigger the hamburger drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        // Inflated without a parent and installed below as the action bar's custom view.
        View abv = this.getLayoutInflater().inflate(R.layout.portal_action_bar, null);
        
        abv.findViewById(R.id.hamburger_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.showDrawer(null);
				return;
			}
			
		});
        
        getActionBar().setCustomView(abv);
        
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// A row past the end of frags changes no page but still closes the drawer.
    	if(position < frags.size()){
    		getFragmentManager().beginTransaction().replace(R.id.mainContent, frags.get(position)).commit();
    		frags.get(position).update();
    	}
        
    	hamburger.closeDrawer(hamburgerList);
    	return;
 
    }
    
    /**
     * Callers in this class pass null for menuItem.
     */
    public void showDrawer(MenuItem menuItem){
    	this.hamburger.openDrawer(this.hamburgerList);
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        toggleButton.syncState();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        toggleButton.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(toggleButton.onOptionsItemSelected(item)){
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding any items to the menu.
		return true;

	}
	
	/**
	 * Reattaches the hamburger button listener to whatever custom view the action bar holds now. A
	 * view without a hamburger_button is left untouched.
	 */
	public void relinkActionBar(){
		View abv = getActionBar().getCustomView();

		if(abv.findViewById(R.id.hamburger_button)!=null){
			final HamburgerMenuActivity activity = this;
			
	        abv.findViewById(R.id.hamburger_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					activity.showDrawer(null);
					return;
				}
				
			});
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back never finishes this activity. It reroutes to row 0, which shows the first page and
		// closes the drawer.
		this.onItemClick(null,null,0,0);
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		
		if(AppDelegate.categories == null){
			Intent intent = new Intent(this, AppInitializationActivity.class);
			// CLEAR_TASK combined with NEW_TASK drops this task and starts the initialization
			// screen in a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

}
