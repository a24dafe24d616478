/*
 * The launch screen: it asks the categories service for the categories of the configured customer,
 * stores them in AppDelegate.categories and moves on to HamburgerMenuActivity.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ErrorHelper;

import org.json.JSONObject;

/**
 * Launch screen: loads the food categories into AppDelegate.categories, then opens the side menu
 * screen.
 */
public class AppInitializationActivity extends Activity implements WebserviceDelegate {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portal_initialization_screen);

		new WebserviceCall(WebserviceCall.Service.CATEGORIES_SERVICE, this,
				AppDelegate.configurationManager.valueForAppProperty("custName")).call();
	}

	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		AppDelegate.categories = response.optJSONArray("categories");
		// Calling finish() after starting the next screen takes the launch screen off the back
		// stack.
		startActivity(new Intent(this, HamburgerMenuActivity.class));
		finish();
	}

	@Override
	public void recieveWebserviceError(JSONObject error) {
		// On an error the launch screen stays open with the error shown, and nothing is retried
		// here.
		ErrorHelper.showError(this, error);
	}

	/**
	 * A version mismatch does nothing on this screen.
	 */
	@Override
	public void recieveWebserviceVersionMismatch(JSONObject mismatch) {
	}
}
